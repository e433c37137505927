/*
 * Receives the alarm broadcasts scheduled by MyNotifier and turns each one into a visible
 * notification that opens the app's launch activity when tapped. The channel name, sound choice,
 * title, message and notification id are all read from the intent's extras. Any exception is
 * printed, and no notification is shown.
 */
package org.qtproject.qt.android.bindings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

public class MyNotifierReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // If the package has no launch intent this returns null, so addCategory throws and the
            // catch drops the notification.
            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage("com.gsoftteam.wordtangle");
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pi;
            // Request code 0 is shared by every notification, so with FLAG_UPDATE_CURRENT they all
            // reuse one tap PendingIntent.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pi = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            else
                pi = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder notificationBuilder = null;

            NotificationChannel notificationChannel = null;

                // soundOn defaults to true when the extra is missing. The channel id is the
                // notification id as text, so id 7 uses channel "7", and a missing id becomes
                // channel "0".
                if (intent.getBooleanExtra("soundOn", true)) {
                    notificationChannel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_DEFAULT);

                    AudioAttributes att = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build();

                    notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), att);
                } else
                    notificationChannel = new NotificationChannel(Integer.toString(intent.getIntExtra("notificationId", 0)), intent.getStringExtra("channelName"), NotificationManager.IMPORTANCE_LOW);

                // A channel's importance and sound are fixed once its id exists, so later
                // notifications with the same id keep the first channel's settings even if soundOn
                // changed.
                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder = new Notification.Builder(context, notificationChannel.getId());

                // The same app icon serves as both the large and the small icon. setAutoCancel
                // removes the notification when it is tapped, and the tap opens the launch
                // activity through pi.
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon)).setSmallIcon(R.drawable.icon).setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("message")).setColor(Color.GREEN).setContentIntent(pi).setAutoCancel(true);

            Log.d("WordTangle: Android", "onReceive() " + intent.getStringExtra("message") + " "+intent.getStringExtra("title"));

            // A new notification replaces only the one shown with the same id.
            notificationManager.notify(intent.getIntExtra("notificationId", 0), notificationBuilder.build());

        } catch (Exception e) {
                e.printStackTrace();
        }
    }
}
