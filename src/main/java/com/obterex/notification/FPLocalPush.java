/*
 * Schedules local notifications as broadcast alarms aimed at LocalPushNotify, cancels them, draws
 * the notification once the receiver fires, and answers whether notifications may be shown. Each
 * scheduling method reads the request-code counter it shares with NotificationServiceBridge out of
 * preferences, uses it for its PendingIntent, and writes back the incremented value.
 * cancelAllNotice walks that range downward and resets it to 0. The alarm intent carries name,
 * title, message, data and sound name extras, and the receiver later calls showNotification with
 * the title and message. The scheduling, cancelling and showing methods catch and log their own
 * exceptions instead of throwing.
 */
package com.obterex.notification;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.VTools;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class FPLocalPush {

    public static final String _TAG = "sdk-log-push";

    static {
        Log.d("CI_Version", "DW SDK lib:com.obterex.sdk.notification,Version:local-build,commitId:d0c16d3058170e4f1d89511ad17d5e5962d6fb49,buildTime:2023.07.24-15:38:34");
    }

    // 增加延时消息提醒
    public static void sendDelayNotification(String _name, String _title, String _body, String _data, String _soundName, long _delaySecond, boolean _repeat) {
        // The delay is in seconds and is measured from the wall clock at call time. With _repeat
        // the same span is also the repeat interval, so a _delaySecond of 60 fires one minute from
        // now and then every minute.
        try {
            Activity context = KGTools.getActivity();

            Intent alarmIntent = new Intent(LocalPushNotify.ACTION_LOCAL_PUSH);
            alarmIntent.putExtra("package", context.getApplicationInfo().packageName);
            alarmIntent.putExtra("name", _name);
            alarmIntent.putExtra("title", _title);
            alarmIntent.putExtra("message", _body);
            alarmIntent.putExtra("data", _data);
            alarmIntent.putExtra("soundName", _soundName);
            alarmIntent.setComponent(new ComponentName(context.getApplicationInfo().packageName, LocalPushNotify.class.getName()));

            // FLAG_UPDATE_CURRENT lets a reused request code refresh the extras. FLAG_IMMUTABLE is
            // added from API 23 on because newer Android versions require a PendingIntent to state
            // its mutability.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The shared counter gives each alarm its own request code so FLAG_UPDATE_CURRENT does
            // not overwrite an earlier alarm; cancelAllNotice depends on codes running from 0
            // upward. The counter is read back from preferences, so a restarted app does not reuse
            // the code of an alarm still pending.
            NotificationServiceBridge.REQUEST_CODE = SPUtil.getInt(context, NotificationServiceBridge.SP_REQUEST_CODE, NotificationServiceBridge.REQUEST_CODE);
            // Post-increment: with a stored value of 3 this alarm uses code 3, and 4 is saved for
            // the next one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NotificationServiceBridge.REQUEST_CODE ++, alarmIntent, flags);
            SPUtil.putInt(context, NotificationServiceBridge.SP_REQUEST_CODE, NotificationServiceBridge.REQUEST_CODE);

            Calendar calendar = Calendar.getInstance();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Without an alarm service the method logs and returns, though the request code has
            // already been consumed.
            if (alarmManager == null) {
                KGLog.e(_TAG, "addLocalNotice alarmManager is null");
                return;
            }

            long triggerAtTime = calendar.getTimeInMillis();
            // 一次性
            if (!_repeat) {
                // RTC_WAKEUP measures the trigger time on the wall clock and wakes the device. The
                // seconds are converted to milliseconds, so 30 becomes 30,000 ms.
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime + _delaySecond * 1000, pendingIntent);
            } else {
                // 重复
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime + _delaySecond * 1000, _delaySecond * 1000, pendingIntent);
            }
        } catch (Exception e) {
            KGLog.e(_TAG, "addLocalNotice exception\n", e);
        }
    }

    // Schedules a notification at the given hour and minute, optionally repeated daily
    public static void sendTimedNotification(String _name, String _title, String _body, String _data, String _soundName, final int _hour, final int _minute, final int _second, boolean _repeat) {
        // Unlike the delay variant, this fires at the next occurrence of _hour:_minute in local
        // time. When _repeat is set it repeats every AlarmManager.INTERVAL_DAY.
        try {
            Activity context = KGTools.getActivity();
            Intent alarmIntent = new Intent(LocalPushNotify.ACTION_LOCAL_PUSH);
            alarmIntent.putExtra("package", context.getApplicationInfo().packageName);
            alarmIntent.putExtra("name", _name);
            alarmIntent.putExtra("title", _title);
            alarmIntent.putExtra("message", _body);
            alarmIntent.putExtra("data", _data);
            alarmIntent.putExtra("soundName", _soundName);
            alarmIntent.setComponent(new ComponentName(context.getApplicationInfo().packageName, LocalPushNotify.class.getName()));

            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            NotificationServiceBridge.REQUEST_CODE = SPUtil.getInt(context, NotificationServiceBridge.SP_REQUEST_CODE, NotificationServiceBridge.REQUEST_CODE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NotificationServiceBridge.REQUEST_CODE ++, alarmIntent, flags);
            SPUtil.putInt(context, NotificationServiceBridge.SP_REQUEST_CODE, NotificationServiceBridge.REQUEST_CODE);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                KGLog.e(_TAG, "addLocalNotice alarmManager is null");
            } else {
                if (_repeat) {
                    // getNextSecond returns milliseconds, which are added to the current time to
                    // give an absolute trigger.
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + getNextSecond(_hour, _minute), AlarmManager.INTERVAL_DAY, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + getNextSecond(_hour, _minute), pendingIntent);
                }
            }
        } catch (Exception e) {
            KGLog.e(_TAG, "timedNotice exception\n", e);
        }
    }

    /**
     * Returns the milliseconds from now until the clock next reads _hour:_minute:00, moving to
     * tomorrow when today's moment has passed. At 22:30 with a target of 08:00, today's 08:00 is
     * behind, so one day is added and the result is 9.5 hours, or 34,200,000 ms. With a target of
     * 23:00 the result is 1,800,000 ms.
     */
    private static long getNextSecond(final int _hour, final int _minute) {
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, _hour);
        calendar.set(Calendar.MINUTE, _minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long afterTime = calendar.getTimeInMillis();

        // The comparison is strict: a target equal to the current moment stays today and gives 0.
        if (currentTime > afterTime) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            afterTime = calendar.getTimeInMillis();
        }

        //下次激活时间间隔
        return afterTime - currentTime;
    }

    /**
     * Cancels every alarm whose request code lies between 0 and the stored counter, then resets
     * the counter to 0 in memory and in preferences. With a stored counter of 4 it cancels codes
     * 4, 3, 2, 1 and 0.
     */
    public static void cancelAllNotice() {
        try {
            Activity context = KGTools.getActivity();
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // 取消注册
            Intent intent = new Intent(context, LocalPushNotify.class);
            intent.setAction(LocalPushNotify.ACTION_LOCAL_PUSH);

            // 清除系统全部的本地推送
            NotificationServiceBridge.REQUEST_CODE = SPUtil.getInt(context, NotificationServiceBridge.SP_REQUEST_CODE, NotificationServiceBridge.REQUEST_CODE);
            for (int i = NotificationServiceBridge.REQUEST_CODE; i >= 0; i--) {
                try {
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flags |= PendingIntent.FLAG_IMMUTABLE;
                    }
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity,
                            i, intent, flags);
                    // Cancelling a code that has no alarm has no effect. A failure for one code is
                    // logged and the loop carries on to the next.
                    alarmManager.cancel(pendingIntent);
                } catch (Exception e) {
                    KGLog.w("[sdk-log]", "[KGPush|cancelAllNotificationAndAlarm]==> cancel alarm failed", e);
                }
            }
            // The reset happens only after the loop, so a later scheduling call starts again from
            // code 0.
            NotificationServiceBridge.REQUEST_CODE = 0;
            SPUtil.putInt(context, NotificationServiceBridge.SP_REQUEST_CODE, NotificationServiceBridge.REQUEST_CODE);
        } catch(Exception e){
            KGLog.e("[sdk-log]", "[NotificationServiceBridge|cancelAllNotification]==> cancel all notification failed", e);
        }
    }

    public static void showNotification(Context _context, String _title, String _msg, int _iconId, Uri _soundUri, Intent _data) {
        // An empty or null message shows nothing.
        if (TextUtils.isEmpty(_msg)) {
            KGLog.w(_TAG, "[showNotification]==> msg is empty");
            return;
        }

        try {
            KGLog.i_F(_TAG, "[showNotification]==> t:{0}, m:{1}, s:{2}", _title, _msg, _soundUri);
            ApplicationInfo applicationInfo = _context.getApplicationInfo();
            int defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE;
            // Uptime in milliseconds, truncated to int, gives each notification its own request
            // code so the one-shot content intents stay apart. The cast wraps after about 24.8
            // days of uptime, which only changes the number.
            int requestCode = (int)SystemClock.elapsedRealtime();
            int flags = PendingIntent.FLAG_ONE_SHOT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent intent = PendingIntent.getActivity(_context, requestCode, _data, flags);
            Notification notification;
            // From API 26 the builder takes a channel id, here the package name, which must match
            // the channel created below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notification = new NotificationCompat
                        .Builder(_context, _context.getPackageName())
                        .setSmallIcon(_iconId)
                        .setLargeIcon(BitmapFactory.decodeResource(_context.getResources(), applicationInfo.icon))
                        .setContentTitle(_title)
                        .setContentText(_msg)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(_soundUri)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentIntent(intent)
                        .setDefaults(defaults)
                        .build();
            } else {
                notification = new NotificationCompat
                        .Builder(_context)
                        .setSmallIcon(_iconId)
                        .setLargeIcon(BitmapFactory.decodeResource(_context.getResources(), applicationInfo.icon))
                        .setContentTitle(_title)
                        .setContentText(_msg)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setSound(_soundUri)
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setContentIntent(intent)
                        .setDefaults(defaults)
                        .build();
            }
            NotificationManager mNotificationManager = (NotificationManager)_context.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is created on each call. When it already exists, Android keeps its
            // earlier importance and sound, so the values set here only take effect the first
            // time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = _context.getPackageName();
                NotificationChannel channel = new NotificationChannel(channelId, "Notification", NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("LorlaBex Games");
                channel.enableLights(true);
                channel.setLightColor(Color.WHITE);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{ 100, 200, 300, 400, 500, 400, 300, 200, 400 });
                channel.setSound(_soundUri, new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
                mNotificationManager.createNotificationChannel(channel);
            }
            // A fresh id taken from uptime means each call posts a new notification rather than
            // replacing the last one.
            mNotificationManager.notify((int)SystemClock.elapsedRealtime(), notification);

        } catch (Exception e) {
            KGLog.e(_TAG, "[showNotification]==> show notification failed", e);
        }
    }

    /**
     * Returns true when notifications are enabled or the platform is below API 24, and false for a
     * null activity. When notifications are disabled, it also asks for POST_NOTIFICATIONS if all
     * of these hold: the device is on API 33 or later, the app targets 33 or higher, the
     * permission is missing and requestPermission is true. The answer arrives later through the
     * activity's permission callback, so the value returned here is still false.
     */
    @Deprecated
    public static boolean hasPostPermission(Activity activity, boolean requestPermission) {
        if (activity == null) {
            return false;
        }

        boolean notificationEnable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && !manager.areNotificationsEnabled()) {
                notificationEnable = manager.areNotificationsEnabled();

                boolean needRequestPermission = false;
                if (Build.VERSION.SDK_INT >= 33 && activity.getApplicationInfo().targetSdkVersion >= 33) {
                    needRequestPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
                    KGLog.d(_TAG, "[FPLocalPush] hasPostPermission.needRequestPermission:" + needRequestPermission);
                    if (requestPermission && needRequestPermission) {
                        ActivityCompat.requestPermissions(activity,
                                new String[] { Manifest.permission.POST_NOTIFICATIONS }, VTools.getId());
                    }
                }
            }
        }

        return notificationEnable;
    }

    /**
     * Reports the system's overall switch for this app's notifications. A null context gives
     * false.
     */
    public static boolean isNotificationEnable(Context context) {
        if (context == null) {
            return false;
        }
        NotificationManagerCompat notificationCompat = NotificationManagerCompat.from(context);
        return notificationCompat.areNotificationsEnabled();
    }

    /**
     * Only API 33 and later, with a target of 33 or higher, have the runtime POST_NOTIFICATIONS
     * check; on every other setup this returns true.
     */
    public static boolean hasNotificationPermission(Context context) {
        boolean hasPermissionTime = true;
        if (Build.VERSION.SDK_INT >= 33 && context.getApplicationInfo().targetSdkVersion >= 33) {
            int status = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
            KGLog.d(_TAG, "hasNotificationPermission.status: " + status);
            hasPermissionTime = status == PackageManager.PERMISSION_GRANTED;
        }
        return hasPermissionTime;
    }
}
