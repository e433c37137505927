/*
 * A CountDownTimer that does nothing on each tick and vibrates for 150 ms when it finishes; it
 * needs MyQtActivity.mVibrator to be set first.
 */
package org.qtproject.qt.android.bindings;

import android.os.CountDownTimer;

class Vibrate150CountDownTimer extends CountDownTimer {

    Vibrate150CountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        MyQtActivity.mVibrator.vibrate(150);
    }
}
