/*
 * Entry point for checking and requesting runtime permissions by PermissionType.
 * requestPermissions records a single static callback and checks each type against the current
 * activity. It then either reports at once when all are granted or starts
 * PermissionSplashActivity, which reports later through callbackPermissions. Other helpers
 * translate codes into permission strings and rewrite storage permissions into media-read
 * permissions when both the device and the app target API 33 or higher.
 */
package com.lorlabex.tools.premission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PermissionUtil {
    /**
     * A null array gives false, but an empty one gives true, because the list overload finds
     * nothing denied.
     */
    public static boolean hasPermissions(PermissionType... permissionTypes) {
        if (permissionTypes == null) return false;
        return hasPermissions(Arrays.asList(permissionTypes));
    }

    /**
     * True only when no permission of any type is denied for the activity from KGTools; a null
     * list or a missing activity gives false. The break only leaves the inner loop, which does not
     * change the result.
     */
    public static boolean hasPermissions(List<PermissionType> permissionTypes) {
        Activity activity = KGTools.getActivity();
        if (permissionTypes == null || activity == null) {
            return false;
        }

        boolean hasAllPermissions = true;
        for (PermissionType permissionType : permissionTypes) {
            List<String> permissions = permissionType.getPermissions();

            for (String permission : permissions) {
                int permissionCode = ContextCompat.checkSelfPermission(activity, permission);
                if (permissionCode == PackageManager.PERMISSION_DENIED) {
                    hasAllPermissions = false;
                    break;
                }
            }
        }

        return hasAllPermissions;
    }

    /**
     * Every code must be known: {2, 7} gives false even if the camera is granted, because 7
     * matches no type.
     */
    public static boolean hasPermissions(int[] codes) {
        if (codes == null || codes.length == 0) return false;

        List<PermissionType> permissionTypes = new ArrayList<>();
        for (int code : codes) {
            PermissionType permissionType = PermissionType.getPermissionByCode(code);
            if (permissionType == null) {
                return false;
            }

            permissionTypes.add(permissionType);
        }

        return hasPermissions(permissionTypes);
    }

    /**
     * Shared between requestPermissions, which sets it, and callbackPermissions, which the request
     * activity calls later; a newer request replaces the callback of one still pending.
     */
    private static PermissionCallback callback;

    /**
     * Builds the request from JSON using KGTools' current activity; the same empty-param message
     * is logged when that activity is null.
     */
    public static void requestPermissions(String paramJson, PermissionCallback callback) {
        Activity activity = KGTools.getActivity();
        if (TextUtils.isEmpty(paramJson) || activity == null) {
            Log.e("[sdk-log-tools]", "PermissionUtil|requestPermissions ==> paramJson is empty!");
            return;
        }
        requestPermissions(activity, new PermissionParam(paramJson), callback);
    }

    /**
     * Synchronized on the class, so concurrent requests set the callback and check statuses one at
     * a time. The callback is stored before validation, so a request that fails checkParams
     * replaces the old callback without ever calling the new one.
     */
    public synchronized static void requestPermissions(Activity activity, PermissionParam permissionParam, PermissionCallback callback) {
        if (permissionParam == null || activity == null) {
            Log.e("[sdk-log-tools]", "PermissionUtil|requestPermissions ==> paramJson is empty!");
            return;
        }
        PermissionUtil.callback = callback;
        if (!checkParams(permissionParam)) {
            return;
        }

        //当前权限组
        Map<PermissionType, Integer> groupList = permissionParam.getPermissionParamType();
        boolean granted = true;

        // Each type's status ends as the result of its last permission string, while granted turns
        // false if any string is denied. On an Android 13 target, storage with images granted and
        // video denied is stored as DENIED and the activity is started.
        for (PermissionType permissionType : groupList.keySet()) {
            //获取此权限组的所有权限
            List<String> permissions = permissionType.getPermissions();
            for (String permission : permissions) {
                int permissionCode = ContextCompat.checkSelfPermission(activity, permission);
                if (permissionCode == PackageManager.PERMISSION_GRANTED) {
                    groupList.put(permissionType, KGPermissionStatus.GRANTED);
                } else {
                    groupList.put(permissionType, KGPermissionStatus.DENIED);
                }

                if (permissionCode == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                }
            }
        }

        if (granted) {
            callbackPermissions(groupList);
        } else {
            // The activity is launched through ThreadUtil.runOnUI with the param as a Serializable
            // extra; the callback then fires from the activity.
            ThreadUtil.runOnUI(() -> {
                Intent intent = new Intent(activity, PermissionSplashActivity.class);
                intent.putExtra(PermissionSplashActivity.PERMISSION_PARAM, permissionParam);
                activity.startActivity(intent);
            }, 500L);
        }
    }

    /**
     * False when the param maps to no Android permission, for example a JSON list holding only
     * unknown codes.
     */
    private static boolean checkParams(PermissionParam permissionParam) {
        return permissionParam != null && permissionParam.getAndroidPermissions() != null && permissionParam.getAndroidPermissions().length != 0;
    }

    /**
     * Appends elements in order; null or empty input gives an empty array.
     */
    private static JSONArray buildJsonArray(Integer[] arrays) {
        JSONArray result = new JSONArray();
        if (arrays != null && arrays.length > 0) {
            for (int i = 0; i < arrays.length; i++) {
                result.put(arrays[i]);
            }
        }
        return result;
    }

    /**
     * Unknown codes give a new empty list rather than null.
     */
    public static List<String> conversionPermission(int permissionCode) {
        PermissionType permissions = PermissionType.getPermissionByCode(permissionCode);
        if (permissions != null) {
            return permissions.getPermissions();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Android 13 targets on Android 13 devices read media through READ_MEDIA_IMAGES and
     * READ_MEDIA_VIDEO; otherwise, or with a null context, the single legacy read permission is
     * used.
     */
    public static String[] getReadPermissions(Context context) {
        String[] readPermissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context != null && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            readPermissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        } else {
            readPermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return readPermissions;
    }

    /**
     * Same rule as getReadPermissions, but returns only the image permission on newer targets.
     */
    public static String getReadImagePermissions(Context context) {
        String readPermissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context != null && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            readPermissions = Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            readPermissions = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return readPermissions;
    }

    /**
     * Changes the given list in place and returns it: both storage entries are removed and the two
     * media-read permissions appended once, so [WRITE_EXTERNAL_STORAGE] becomes
     * [READ_MEDIA_IMAGES, READ_MEDIA_VIDEO]. A second call on that list finds no storage entry and
     * changes nothing. Null or empty lists come back as given.
     */
    public static List<String> compatiblePermissions(List<String> permissions) {
        if (permissions != null && !permissions.isEmpty()) {

            Activity activity = KGTools.getActivity();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity != null && activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                boolean isTransform = false;
                if (permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
                    isTransform = true;
                }

                if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    isTransform = true;
                }

                if (isTransform) {
                    permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                    permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
                }
            }
        }

        return permissions;
    }

    /**
     * Skips empty entries and expands each storage entry into getReadPermissions without removing
     * duplicates, so {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE} gives four media entries on
     * Android 13 targets.
     */
    public static String[] compatiblePermissions(String... permissions) {
        if (permissions != null) {
            List<String> results = new ArrayList<>();
            for (String permission : permissions) {
                if (TextUtils.isEmpty(permission)) {
                    continue;
                }

                if (PermissionUtil.isTargetTo33(KGTools.getActivity()) && (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) ||
                        Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))) {
                    results.addAll(Arrays.asList(PermissionUtil.getReadPermissions(KGTools.getActivity())));
                } else {
                    results.add(permission);
                }
            }

            // toArray reuses the input array when the results fit and sets the slot after the last
            // result to null, so {"", CAMERA} comes back as [CAMERA, null]; larger results get a
            // new array.
            permissions = results.toArray(permissions);
        }

        return permissions;
    }

    /**
     * Does nothing when no callback was registered or the map is null.
     */
    public static void callbackPermissions(Map<PermissionType, Integer> result) {
        if (PermissionUtil.callback != null && result != null) {
            PermissionUtil.callback.onPermission(result);
        }
    }

    /**
     * Needs both the device API level and the app's target SDK at 33 or higher; a null context
     * gives false.
     */
    public static boolean isTargetTo33(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context != null && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU;
    }
}
