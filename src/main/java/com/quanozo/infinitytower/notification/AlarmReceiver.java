/*
 * Schedules local notifications for a Unity game through AlarmManager and posts them when the
 * alarm broadcast arrives. startAlarm puts name, title and label extras on a broadcast intent
 * aimed at this receiver, records the request code in a private preferences store, and sets a
 * one-shot or daily RTC_WAKEUP alarm for the next time the given hour and minute come round. When
 * the alarm fires, onReceive turns those extras into a notification that opens the Unity proxy
 * activity. cancelAllAlarm removes the alarms and the app's posted notifications. Both static
 * methods read UnityPlayer.currentActivity, so an activity must be running when they are called.
 */
package com.quanozo.infinitytower.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * From SDK 34 on, AlarmManager.cancelAll drops every alarm the app has set, not only those
     * made by startAlarm.
     */
    public static void cancelAllAlarm() {
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            alarmManager.cancelAll();
        } else {
            // Before SDK 34 each alarm is cancelled by its own PendingIntent, made again from the
            // request codes that startAlarm kept.
            SharedPreferences requestCodes = activity.getSharedPreferences("AlarmReceiver", Activity.MODE_PRIVATE);
            for (String requestCode : requestCodes.getAll().keySet()) {
                // The keys parse as ints because startAlarm stores String.valueOf(requestCode).
                // The rebuilt intent has the same component and request code as the scheduled one,
                // which is what PendingIntent matching compares.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, Integer.parseInt(requestCode), new Intent(activity, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pendingIntent);
            }
            // Once the alarms are cancelled their codes are no longer needed, so the store is
            // emptied.
            requestCodes.edit().clear().apply();
        }

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        Log.i("Unity", "cancel All Alarm...");
    }

    // hour, min 用于运行提示信息的推送
    public static void startAlarm(String name, String reason, String message, int hour, int min,
                                  boolean repeat, int requestCode) {
        Activity activity = UnityPlayer.currentActivity;

        Log.i("Unity", "startAlarm...");
        Log.i("Unity", "alarm time " + hour + " : " + min + " is repeat " + repeat + " requestCode " + requestCode);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
        // Kept for cancelAllAlarm, which needs the request code again before SDK 34.
        activity.getSharedPreferences("AlarmReceiver", Activity.MODE_PRIVATE).edit().putBoolean(String.valueOf(requestCode), true).apply();

        Intent intent = new Intent(activity, AlarmReceiver.class);
        intent.putExtra("name", name);
        intent.putExtra("title", reason);
        intent.putExtra("label", message);

        // The calendar keeps today's date and the current seconds and milliseconds; only hour and
        // minute are replaced. For example, at 14:30:12 with hour 9 and min 0 it becomes today at
        // 09:00:12.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);

        Time alarmTime = new Time();
        alarmTime.setToNow();
        alarmTime.hour = hour;
        alarmTime.minute = min;

        // 如果今天的闹钟已经过了，定于明天的
        Time time = new Time();
        time.setToNow();

        // Both Time values carry the current seconds, so only hour and minute decide. Called at
        // 14:30, a 9:00 alarm is moved to tomorrow at 09:00, while a 20:00 alarm stays today.
        if (time.after(alarmTime)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Log.i("Unity", "add one day to calendar!");
        }

        // requestCode不同才能做出多个闹钟
        if (repeat) {
            // Extras are not compared when matching PendingIntents. Reusing a requestCode replaces
            // that alarm, and FLAG_UPDATE_CURRENT gives it the new extras.
            PendingIntent pi = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The first trigger is the computed time, and the alarm then repeats every
            // INTERVAL_DAY after it.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
        } else {
            PendingIntent pi = PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Unity", "Alarm Recieved!");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle bundle = intent.getExtras();
        Class<?> c = null;

        try {
            // The activity class is looked up by name at run time. If it is absent, the alarm ends
            // without a notification.
            c = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerProxyActivity");
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
            return;
        }

        //图标
        int icon = 0;

        try {
            // The app's own launcher icon becomes the notification icon. If the lookup fails,
            // nothing is posted.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            icon = appInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        Notification n = new Notification(icon, (String) bundle.get("name"), System.currentTimeMillis());
        Intent notificationIntent = new Intent(context, c);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        //不同notification
        int requestCode = (int) (Math.random() * 10000) + 1;
        // FLAG_ONE_SHOT allows this PendingIntent to be sent only once.
        PendingIntent pit = PendingIntent.getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        n.setLatestEventInfo(context, (String) bundle.get("title"), (String) bundle.get("label"), pit);
        Log.i("Unity", "notify(" + requestCode + ") with " + bundle.get("title") + ", " + bundle.get("label"));
        notificationManager.notify(requestCode, n);
    }

}
