/*
 * Schedules and cancels delayed local notifications. notify stores the notification's details as
 * extras on a broadcast intent for MyNotifierReceiver and sets a one-shot wall-clock alarm delay
 * milliseconds from now. cancelNotification rebuilds a matching PendingIntent from the id to
 * remove that alarm, because the id serves as the PendingIntent request code in both methods.
 */
package org.qtproject.qt.android.bindings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class MyNotifier {

public static void notify(Context context, int id, String channelName, String title, String message, boolean soundOn, int delay) {
    long when = 0;
    try {
        Intent notificationIntent = new Intent(context, MyNotifierReceiver.class);
        notificationIntent.putExtra("notificationId", id);
        notificationIntent.putExtra("channelName", channelName);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("message", message);
        notificationIntent.putExtra("soundOn", soundOn);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Log.d("WordTangle: Android", "MyNotifier-notify-setUpAlarm" + title + " " + message + " " + delay);
        // when is the current wall-clock time. With delay 60000 the RTC alarm is due one minute
        // later, and an RTC alarm does not wake a sleeping device.
        when = System.currentTimeMillis();

        // From Android 12 a PendingIntent needs an explicit mutability flag, so FLAG_IMMUTABLE is
        // added there. FLAG_UPDATE_CURRENT lets a repeat notify with the same id replace the
        // stored extras, and the new alarm replaces the earlier one for that id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            alarmManager.set(AlarmManager.RTC, when + delay, PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        else
            alarmManager.set(AlarmManager.RTC, when + delay, PendingIntent.getBroadcast(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

    } catch (Exception e) {
        e.printStackTrace();
    }
}
//----------------------------------------------------------------------
public static void cancelNotification(Context context, int notificationId) {

AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
// No extras are set, because PendingIntent matching ignores extras; the request code alone selects
// the alarm that notify created with this id.
Intent notificationIntent = new Intent(context, MyNotifierReceiver.class);

PendingIntent alarmIntent;
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
    alarmIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
else
    alarmIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
alarmIntent.cancel();
alarmManager.cancel(alarmIntent);
}


//----------------------------------------------------------------------
}
