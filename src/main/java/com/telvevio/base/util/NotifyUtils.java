/*
 * setNotify packs the title, text, hide flag and payload into a broadcast intent and schedules it
 * under a request code equal to the id. cancelNotify rebuilds a bare intent with that code to find
 * and cancel the alarm, then removes any shown notification with that id. When the alarm fires,
 * the receiver reads the extras back and decides whether to post. The same id serves as the
 * alarm's request code, the notification id and the tap intent's request code, so one id names one
 * notification end to end.
 */
package com.telvevio.base.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Local notifications: an alarm fires NotifyReceiver, which posts the notification.
 */
public class NotifyUtils {
    private static final String TAG = "NotifyUtils";
    private static final String CHANNEL_ID = "telvevio_notify";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_DES = "des";
    private static final String EXTRA_HIDE = "isForegroundHiden";
    private static final String EXTRA_INFO = "notifyInfo";

    /**
     * Scheduling again with the same id replaces the earlier alarm: the PendingIntent matches by
     * request code and target, FLAG_UPDATE_CURRENT swaps in the new extras, and AlarmManager
     * cancels an alarm already set for an equal PendingIntent.
     */
    public static void setNotify(Context context, boolean isForegroundHiden, int id, String title, String des,
                                 long triggerAtMillis, long intervalTime, String notifyInfo) {
        try {
            Intent intent = new Intent(context, NotifyReceiver.class);
            intent.putExtra(EXTRA_ID, id);
            intent.putExtra(EXTRA_TITLE, title);
            intent.putExtra(EXTRA_DES, des);
            intent.putExtra(EXTRA_HIDE, isForegroundHiden);
            intent.putExtra(EXTRA_INFO, notifyInfo);
            // FLAG_IMMUTABLE is enough because nothing fills in the intent later; apps targeting
            // Android 12 or later must state a mutability flag or PendingIntent creation fails.
            PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // A positive interval repeats from triggerAtMillis every intervalTime ms, while zero
            // or negative gives a single shot; both use wall-clock time and wake the device, and
            // on API 19 and later repeating alarms are inexact.
            if (intervalTime > 0) {
                am.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalTime, pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pi);
            }
            CMLog.d(TAG, "set notify " + id + " at " + triggerAtMillis + " every " + intervalTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelNotify(Context context, int id) {
        try {
            // Extras take no part in PendingIntent matching, so a bare intent with the same id
            // finds the scheduled one; FLAG_NO_CREATE returns null instead of creating one when
            // nothing was set.
            PendingIntent pi = PendingIntent.getBroadcast(context, id, new Intent(context, NotifyReceiver.class),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pi != null) {
                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pi);
                // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups for this
                // id return null.
                pi.cancel();
            }
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds this process in the running-process list by pid and treats only IMPORTANCE_FOREGROUND
     * as in front; a null list or no matching pid gives false, so the notification is then shown.
     */
    private static boolean isAppInFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** Declared in the manifest; the alarm's target. */
    public static class NotifyReceiver extends BroadcastReceiver {
        /**
         * Runs on each alarm: it may skip the notification, then builds it with a channel on newer
         * Android and attaches a tap action that opens the app.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing id reads as 0, so such a notification shares id 0 with any other that
                // lacks one.
                int id = intent.getIntExtra(EXTRA_ID, 0);
                // The hide flag only matters together with foreground state: with the flag set and
                // the app in front, nothing is posted; otherwise the notification always shows.
                if (intent.getBooleanExtra(EXTRA_HIDE, false) && isAppInFront(context)) {
                    CMLog.d(TAG, "app in front, notify " + id + " skipped");
                    return;
                }
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder;
                // Android O and later need a channel before posting; re-creating an existing
                // channel with the same id does not reset the importance the user chose.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                            NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(context, CHANNEL_ID);
                } else {
                    builder = new Notification.Builder(context);
                }
                // applicationInfo.icon is 0 when the manifest sets no icon, and a notification
                // needs a small icon, so the platform default icon is used then.
                int icon = context.getApplicationInfo().icon;
                builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                        .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                        .setContentText(intent.getStringExtra(EXTRA_DES))
                        .setAutoCancel(true);
                // The launch intent carries notifyInfo back to the app; using the id as request
                // code keeps each notification's extras apart, and FLAG_UPDATE_CURRENT refreshes
                // them when the id repeats.
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    launch.putExtra(EXTRA_INFO, intent.getStringExtra(EXTRA_INFO));
                    builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                // Posting again with an existing id replaces the shown notification rather than
                // adding a second one.
                nm.notify(id, builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
