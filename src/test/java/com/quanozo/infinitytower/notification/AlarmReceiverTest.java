/*
 * Checks AlarmReceiver through Robolectric's shadow AlarmManager and NotificationManager. An alarm
 * set by hour and minute falls later today, or tomorrow once that time has passed. Firing it posts
 * a notification that opens UnityPlayerProxyActivity. Repeating alarms keep one entry per request
 * code and show the newest text. cancelAllAlarm clears alarms and notifications, including on SDK
 * levels below 34. Each test first starts the game activity. startAlarmIn schedules an alarm and
 * reports how long until it goes off; fire triggers an alarm by its PendingIntent request code and
 * returns the newest notification.
 */
package com.quanozo.infinitytower.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayerProxyActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * One minute in milliseconds; it sets the tolerance for trigger times, which lose their
     * seconds.
     */
    private static final long MINUTE = 60_000;

    private Activity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void startGame() {
        activity = Robolectric.buildActivity(UnityPlayerProxyActivity.class).setup().get();
        // Robolectric's SystemClock is simulated. Setting it to the wall clock keeps it in step
        // with the Calendar and System.currentTimeMillis used below.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = activity.getSystemService(NotificationManager.class);
    }

    /** Schedules an alarm for now plus minutes, returns when it goes off. */
    private long startAlarmIn(int minutes, String title, boolean repeat, int requestCode) {
        // Only the hour and minute reach startAlarm, so seconds are dropped. At 10:15:40, plus 2
        // minutes gives an alarm at 10:17, about 1m20s away; minus 2 gives 10:13, which has
        // passed, so the alarm lands about 24h minus 2m40s away.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutes);
        AlarmReceiver.startAlarm("Tower", title, "Come back", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), repeat, requestCode);
        // peekNextScheduledAlarm returns the earliest pending alarm, not necessarily the one just
        // set. The second call in the first test only sees the day-later time because the test
        // expects the new alarm to replace the one with the same request code.
        return alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
    }

    /**
     * Fires the first scheduled alarm whose PendingIntent carries requestCode and returns the most
     * recently posted notification. If none matches, nothing fires. In that case the last earlier
     * notification is returned, or get throws if none was ever posted.
     */
    private Notification fire(int requestCode) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) {
                alarms.fireAlarm(alarm);
                break;
            }
        }
        // The receiver's work is queued on the main looper, so it must run before notifications
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    @Test
    public void alarmIsForTodayOrTomorrowOnceItsTimeHasPassed() {
        long untilLater = startAlarmIn(2, "Energy full", false, 1);
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // A wall-clock alarm that wakes the device, and an interval of 0, which marks it one-shot.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(0, alarm.getIntervalMs());
        assertTrue(untilLater > 0 && untilLater <= 2 * MINUTE);

        long untilPassed = startAlarmIn(-2, "Energy full", false, 1);
        // Passing -2 minutes lands the alarm the next day. It must be at most a full day away and
        // more than a day minus three minutes, which covers the dropped seconds.
        assertTrue(untilPassed > AlarmManager.INTERVAL_DAY - 3 * MINUTE && untilPassed <= AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void firedAlarmPostsNotificationThatOpensTheGame() {
        startAlarmIn(1, "Energy full", false, 1);
        Notification n = fire(1);

        assertEquals("Tower", n.tickerText);
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));
        // The notification icon must be the app's own launcher icon from ApplicationInfo, and it
        // must be set (nonzero).
        assertEquals(activity.getApplicationInfo().icon, n.icon);
        assertTrue(n.icon != 0);
        // Tapping the notification must open the game's proxy activity.
        assertEquals(UnityPlayerProxyActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void repeatingAlarmIsOnePerRequestCodeWithTheLatestText() {
        // Request code 1 is set twice, so three calls leave two alarms. Each repeats daily, and
        // firing 1 must show the second call's title.
        startAlarmIn(1, "Old title", true, 1);
        startAlarmIn(1, "Other", true, 2);
        startAlarmIn(1, "New title", true, 1);

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        for (ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        }
        assertEquals("New title", fire(1).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void cancelAllAlarmCancelsAlarmsAndClearsNotifications() {
        startAlarmIn(1, "Energy full", false, 1);
        startAlarmIn(1, "Energy full", true, 2);
        // Firing one alarm first leaves a posted notification, so the test can show that
        // cancelAllAlarm clears it too.
        fire(1);

        AlarmReceiver.cancelAllAlarm();

        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // Before SDK 34 there is no AlarmManager.cancelAll().
        startAlarmIn(1, "Energy full", false, 3);
        startAlarmIn(1, "Energy full", true, 4);
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 33 sends cancelAllAlarm down its pre-34 path. The finally block
        // restores the real level so other tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        try {
            AlarmReceiver.cancelAllAlarm();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
