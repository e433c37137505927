/*
 * Tests MyNotifier.notify and cancelNotification. notify sets a wall-clock alarm the given delay
 * ahead. When that alarm's operation is sent, it posts the notification on a channel named by the
 * third argument and identified by the id. The tests send the operation by hand instead of moving
 * the clock, then read the posted notification and its channel from the notification manager.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

public class MyNotifierTest extends AppTestBase {
    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    /**
     * Arguments in order are context, id, channel name, title, text, sound on, and delay in ms.
     * The helper returns the first posted notification, so it needs none to have been posted
     * earlier.
     */
    private Notification fired(int id, boolean soundOn) throws PendingIntent.CanceledException {
        MyNotifier.notify(activity, id, "Daily puzzle", "New puzzle", "Today's puzzle is ready", soundOn, 60000);
        alarms().peekNextScheduledAlarm().operation.send();
        idle();
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    @Test
    public void notifySetsAnAlarmDelayAheadThatPostsTheNotification() throws PendingIntent.CanceledException {
        long now = ShadowSystem.currentTimeMillis();
        Notification notification = fired(7, true);
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // RTC counts from the wall clock, so a 60000 ms delay triggers one minute after the time
        // read before the call.
        assertEquals(now + 60000, alarm.getTriggerAtMs());

        assertEquals("New puzzle", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today's puzzle is ready", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        // The channel id is the notification id as text, so id 7 uses channel "7".
        assertEquals("7", notification.getChannelId());
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("7");
        assertEquals("Daily puzzle", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        // The content intent targets the splash screen activity.
        assertEquals(MySplashScreenActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutSoundTheChannelIsQuiet() throws PendingIntent.CanceledException {
        fired(8, false);
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("8");
        // Sound off gives a low-importance channel, while sound on gives the default importance.
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
    }

    @Test
    public void sameIdReplacesTheAlarmAndCancelRemovesIt() {
        MyNotifier.notify(activity, 7, "Daily puzzle", "First", "first", true, 1000);
        MyNotifier.notify(activity, 7, "Daily puzzle", "Second", "second", true, 2000);
        // Reusing id 7 replaces the pending alarm rather than adding a second one, and cancelling
        // by id removes it.
        assertEquals(1, alarms().getScheduledAlarms().size());
        MyNotifier.cancelNotification(activity, 7);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
