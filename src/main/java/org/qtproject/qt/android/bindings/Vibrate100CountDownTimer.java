/*
 * A CountDownTimer that does nothing on each tick and vibrates for 100 ms when it finishes; it
 * needs MyQtActivity.mVibrator to be set first.
 */
package org.qtproject.qt.android.bindings;

import android.os.CountDownTimer;

class Vibrate100CountDownTimer extends CountDownTimer {

    Vibrate100CountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        MyQtActivity.mVibrator.vibrate(100);
    }
}
