/*
 * Broadcast receiver fired by the scheduled alarms. For the local push action it reads title,
 * message and data from the extras, chooses an icon and the default notification sound, and shows
 * a notification that opens the app's launch activity.
 */
package com.obterex.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import com.lorlabex.tools.KGLog;

public class LocalPushNotify extends BroadcastReceiver {

	private static final String _TAG = LocalPushNotify.class.getSimpleName();
	public  static final String ACTION_LOCAL_PUSH = "com.obterex.local.notification.action";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		KGLog.d(_TAG, "onReceive.action: " + action);

		Bundle extras = intent.getExtras();

		//当系统重启时收到 BOOT_COMPLETED
		if (extras == null ||
			Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			return;
		}

		if (ACTION_LOCAL_PUSH.equals(action)) {
			String title = extras.getString("title");
			String message = extras.getString("message");
			String data = extras.getString("data");

			ApplicationInfo applicationInfo = context.getApplicationInfo();
			Resources resources = context.getResources();
			String packageName = context.getPackageName();
			// getIdentifier returns 0 when the drawable is missing, and the app icon is then used
			// instead.
			int iconId = resources.getIdentifier("fp__gcm_icon", "drawable", packageName);
			iconId = (iconId == 0 ? applicationInfo.icon : iconId);
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			PackageManager packageManager = context.getPackageManager();  
			Intent _data = packageManager.getLaunchIntentForPackage(context.getPackageName());
			// The data string and the action ride on the launch intent, so the opened activity
			// receives them.
			if (_data != null) {
				_data.putExtra("data", data);
				_data.setAction(ACTION_LOCAL_PUSH);
			}
			FPLocalPush.showNotification(context, title, message, iconId, soundUri, _data);
		}
	}
}
