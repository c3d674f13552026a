/*
 * Requests Android runtime permissions and relays their results to listeners registered here.
 * Requested names first pass through PermissionUtil.compatiblePermissions. The activity's
 * permission result must be handed to onRequestPermissionsResult, which copies the listener list
 * and calls each listener. The last two methods pick the storage read permission that matches the
 * device and the app's target SDK.
 */
package com.lorlabex.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.lorlabex.tools.premission.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class KGPermissions {

    public static void requestPermission(Activity activity, String permissions, int requestCode) {
        try {
            // permissions is JSON array text, e.g. ["android.permission.CAMERA"] becomes a
            // one-element array; any parse or request failure is logged and the request is
            // dropped.
            JSONArray array = JsonUtil.buildJSONArray(permissions);
            String[] pers = new String[array.length()];
            JsonUtil.toArray(array, pers);

            ActivityCompat.requestPermissions(activity, PermissionUtil.compatiblePermissions(pers), requestCode);
        } catch (Throwable e) {
            KGLog.d(KGLog._TAG, "requestPermission error:", e);
        }
    }

    /**
     * Returns true only on API 23 or later when at least one permission is not yet granted, and in
     * that case it also starts the request with requestCode. Earlier versions grant permissions at
     * install, so it returns false there.
     */
    public static boolean isNeedRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        String[] compatPermissions = PermissionUtil.compatiblePermissions(permissions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needRequest = false;
            for (String per : compatPermissions) {
                if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity, per)) {
                    needRequest = true;
                    break;
                }
            }
            if (needRequest) {
                ActivityCompat.requestPermissions(activity, compatPermissions, requestCode);
                return true;
            }

            return false;
        }
        return false;
    }

    /**
     * Created by the first registration and set back to null when the last one is removed; a
     * callback added twice is stored and called twice.
     */
    private static List<ActivityCompat.OnRequestPermissionsResultCallback> callbacks;

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callbacks != null && !callbacks.isEmpty()) {
            try {
                String[] originalPermissions = permissions;
                // Iterates a copy, so a listener may unregister itself while being called; a
                // Throwable from one listener ends the loop, and the listeners after it are not
                // called for this result.
                for (ActivityCompat.OnRequestPermissionsResultCallback callback : new ArrayList<>(callbacks)) {
                    if (permissions != null) {
                        List<String> strings = new ArrayList<>(Arrays.asList(originalPermissions));
                        // When the result names READ_MEDIA_IMAGES, READ_EXTERNAL_STORAGE is
                        // appended to the names passed on, while grantResults is passed unchanged.
                        if (strings.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                            strings.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        // Each pass starts from the original names, so READ_EXTERNAL_STORAGE
                        // is appended only once for every callback.
                        permissions = strings.toArray(new String[0]);
                    }
                    callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            } catch (Throwable e) {
                KGLog.d("[sdk-log-tools]", "[KGPermissions | onRequestPermissionsResult] error:" + e.getMessage());
            }
        }
    }

    public static void registerRequestPermissionsResultCallback(ActivityCompat.OnRequestPermissionsResultCallback callback) {
        KGLog.d("[sdk-log-tools]", "[KGPermissions | registerRequestPermissionsResultCallback]");
        if (callbacks == null)
            callbacks = new ArrayList<>();

        callbacks.add(callback);
    }

    public static void unregisterRequestPermissionsResultCallback(ActivityCompat.OnRequestPermissionsResultCallback callback) {
        KGLog.d("[sdk-log-tools]", "[KGPermissions | unregisterRequestPermissionsResultCallback]");
        if (callback != null && callbacks != null) {
            // List.remove drops only the first matching entry.
            callbacks.remove(callback);
            if (callbacks.isEmpty()) {
                callbacks = null;
            }
        }
    }


    public static String[] getReadPermissions(Context context) {
        // The media permissions apply only when the device runs API 33 or later and the app
        // targets 33 or more; a null context falls back to READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context != null && context.getApplicationInfo().targetSdkVersion >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    public static String getReadImagePermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context != null && context.getApplicationInfo().targetSdkVersion >= 33) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
    }
}
