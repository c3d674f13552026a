/*
 * Instance-level entry points for scheduling a one-time local notification a number of seconds
 * ahead and for cancelling such alarms, with the permission checks passed through to FPLocalPush.
 * Scheduling and cancelling share REQUEST_CODE and its stored copy with FPLocalPush. Each alarm
 * takes the next code, and the argument-free clear cancels codes from the stored value down to 0
 * before resetting it. The second clear takes its own upper bound and leaves the counter alone.
 */
package com.obterex.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class NotificationServiceBridge {

    /**
     * Next request code to hand out; the clearing methods cancel codes 0 to this value and then
     * reset it. It is kept in preferences under SP_REQUEST_CODE too, since pending alarms outlive
     * the process: a restarted app reads it back before handing out or clearing codes.
     */
    public static int REQUEST_CODE = 0;

    /**
     * Package-private, so FPLocalPush reads and writes the same stored counter.
     */
    static final String SP_REQUEST_CODE = "fp_local_push_request_code";

    @Deprecated
    public void startNotificationSerivce() { }

    /**
     * A zero or negative _secondsFromNow gives a trigger time already reached, and the alarm
     * service delivers such an alarm straight away.
     */
    public void sendNotification(String _name, String _title, String _body, String _data, String _soundName, int _secondsFromNow) {
        KGLog.i_F("[sdk-log]", "[NotificationServiceBridge|sendNotification]==> n:{0}, t:{1}, m:{2}, d:{3}, s:{4}", _name, _title, _body, _data, _soundName);
        try {
            Activity context = KGTools.getActivity();
            //注册广播
            Intent intent = new Intent(context, LocalPushNotify.class);
            intent.setAction(LocalPushNotify.ACTION_LOCAL_PUSH);
            intent.putExtra("name", _name);
            intent.putExtra("title", _title);
            intent.putExtra("message", _body);
            intent.putExtra("data", _data);
            intent.putExtra("soundName", _soundName);

            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            REQUEST_CODE = SPUtil.getInt(context, SP_REQUEST_CODE, REQUEST_CODE);
            // With a stored value of 7 this alarm gets code 7 and 8 is written back, so the next
            // call from either class uses 8.
            PendingIntent mPendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE ++, intent, flags);
            SPUtil.putInt(context, SP_REQUEST_CODE, REQUEST_CODE);

            AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

            Calendar calendar = Calendar.getInstance();
            // Calendar adds the seconds to the current time, so 90 lands one and a half minutes
            // from now.
            calendar.add(Calendar.SECOND, _secondsFromNow);
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mPendingIntent);
        } catch (Exception e) {
            KGLog.e("[sdk-log]", "[NotificationServiceBridge|sendNotification]==> send notification failed", e);
        }
    }

    /**
     * Cancels codes from the stored counter down to 0, then resets the counter. It matches alarms
     * set by either class, since both use the same action and receiver component.
     */
    public void clearAllNotificationAlarm() {
        try {
            Activity context = KGTools.getActivity();
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // 取消注册
            Intent intent = new Intent(context, LocalPushNotify.class);
            intent.setAction(LocalPushNotify.ACTION_LOCAL_PUSH);

            // 清除系统全部的本地推送
            REQUEST_CODE = SPUtil.getInt(context, SP_REQUEST_CODE, REQUEST_CODE);
            for (int i = REQUEST_CODE; i >= 0; i--) {
                try {
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flags |= PendingIntent.FLAG_IMMUTABLE;
                    }
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                            i, intent, flags);
                    // A failure on one code is logged, and the remaining codes are still
                    // cancelled.
                    alarmManager.cancel(pendingIntent);
                } catch (Exception e) {
                    KGLog.w("[sdk-log]", "[KGPush|cancelAllNotificationAndAlarm]==> cancel alarm failed", e);
                }
            }
            REQUEST_CODE = 0;
            SPUtil.putInt(context, SP_REQUEST_CODE, REQUEST_CODE);
        } catch(Exception e){
            KGLog.e("[sdk-log]", "[NotificationServiceBridge|cancelAllNotification]==> cancel all notification failed", e);
        }
    }

    /**
     * Cancels codes from _maxRequestCode down to 0 but leaves REQUEST_CODE and its stored copy
     * unchanged, so codes keep counting up from where they were. A negative bound cancels nothing.
     */
    public void clearAllNotificationAlarm(int _maxRequestCode) {
        try {
            Activity context = KGTools.getActivity();
            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // 取消注册
            Intent intent = new Intent(UnityPlayer.currentActivity, LocalPushNotify.class);
            intent.setAction(LocalPushNotify.ACTION_LOCAL_PUSH);

            // 清除系统全部的本地推送
            for (int i = _maxRequestCode; i >= 0; i--) {
                try {
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flags |= PendingIntent.FLAG_IMMUTABLE;
                    }
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                            i, intent, flags);
                    alarmManager.cancel(pendingIntent);
                } catch (Exception e) {
                    KGLog.w("[sdk-log]", "[KGPush|cancelAllNotificationAndAlarm]==> cancel alarm failed", e);
                }
            }
        } catch (Exception e) {
            KGLog.e("[sdk-log]", "[NotificationServiceBridge|clearAllNotificationAlarm]==> requestCode = " + _maxRequestCode, e);
        }
    }

    /**
     * Both checks delegate to FPLocalPush, so the two entry points give the same answers.
     */
    public boolean isNotificationEnable(Context _context) {
        return FPLocalPush.isNotificationEnable(_context);
    }

    public boolean hasNotificationPermission(Context _context) {
        return FPLocalPush.hasNotificationPermission(_context);
    }

}
