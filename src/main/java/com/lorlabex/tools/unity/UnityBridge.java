/*
 * Static entry points that Unity calls, plus the outgoing messages sent back to it. Inbound calls
 * log and then delegate to native helpers for the store, app exit, email, permissions, analytics
 * and windows. Outgoing messages go through UnityPlayer.UnitySendMessage to the game object name
 * stored by setGameObject, using fixed method names per kind of result. Asynchronous results, such
 * as saving a picture, are reported as small JSON objects holding a code and a message.
 */
package com.lorlabex.tools.unity;

import android.app.Activity;
import android.content.Intent;

import com.lorlabex.tools.AppStoreUtil;
import com.lorlabex.tools.AppUtil;
import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGAppsflyerHelper;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.bi_helper.BiHelper;
import com.lorlabex.tools.image_picker.ImageImportActivity;
import com.lorlabex.tools.premission.PermissionCallback;
import com.lorlabex.tools.premission.PermissionParam;
import com.lorlabex.tools.premission.PermissionType;
import com.lorlabex.tools.premission.PermissionUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 只能直接跟Unity交互
 */
public final class UnityBridge {
    private final static int REQUEST_CODE = 1005;
    /**
     * Receiver for every callback in this class; it stays null until setGameObject is called.
     */
    private static String GAME_OBJECT_NAME;

    public static void setGameObject(String gameObject) {
        GAME_OBJECT_NAME = gameObject;
    }

    /**
     * @param fromType 来自于什么地方相册/拍照
     * @param width 输出宽
     * @param height 输出高
     */
    public static void selectPicture(int fromType, int width, int height) {
        // Passes fromType, width and height as the extras image_from_type, output_width and
        // output_height to ImageImportActivity.
        KGLog.i_F("[sdk-log-tools]", "[selectPicture|from-unity] type={0}, width={1}, height={2}", fromType, width, height);
        Activity activity = KGTools.getActivity();
        Intent intent = new Intent(activity, ImageImportActivity.class);
        intent.putExtra("image_from_type", fromType);
        intent.putExtra("output_width", width);
        intent.putExtra("output_height", height);
        activity.startActivity(intent);
    }

    /**
     * 设置源生和unity数据交互方法
     */
    public static void setUpdateNativeDataHandler(String key) {
        KGLog.i("[sdk-log-tools]", "[setUpdateNativeDataHandler|from-unity]");
        // Registration is posted to the UI thread, where KGUnityHelper also handles updates, so
        // both use its maps in order.
        ThreadUtil.runOnUI(() -> KGUnityHelper.setUpdateNativeDataHandler(key));
    }

    /**
     * 回调给unity消息
     * @param message 消息
     */
    public static void notifyUnity(String message) {
        KGLog.i("[sdk-log-tools]", "[notifyUnity|to-unity] msg: ", message);
        // General-purpose callback, received by the Unity method nativeKGToolsCallback.
        sendMsgToUnity(GAME_OBJECT_NAME,"nativeKGToolsCallback", message);
    }

    /**
     * 在开启数据监听状态时，如果有新数据，实时通知unity当前数据
     * @param data json数据
     */
    public static void notifyUnityUpdateData(String data) {
        KGLog.i("[sdk-log-tools]", "[notifyUnityUpdateData|to-unity] data: ", data);
        sendMsgToUnity(GAME_OBJECT_NAME,"nativeKGToolsUpdateDataCallback", data);
    }

    /**
     * 向unity发送消息
     * @param gameObject 需指定接收消息的GameObject
     */
    public static void sendMsgToUnity(String gameObject, String methodName, String message) {
        // Catches Throwable, so a missing Unity runtime or a failed send is only logged.
        try {
            UnityPlayer.UnitySendMessage(gameObject, methodName, message);
        } catch (Throwable e) {
            KGLog.w("[sdk-log]", "[KGTools.UnityBridge] send msg to unity failed", e);
        }
    }



    public static String findImplClassPath(String classKey) {
        // Looks up a string resource whose name is classKey in the current activity.
        return UIUtil.getString(KGTools.getActivity(), classKey);
    }

    /* ============================================ AppStoreUtil =============================================== */
    public static boolean isSupportedInAppReview() {
        return AppStoreUtil.isSupportedInAppReview();
    }

    public static void openInAppReview() {
        KGLog.i("[sdk-log]", "[KGTools.UnityBridge] openInAppReview");
        AppStoreUtil.openInAppReview();
    }

    public static void openAppStore() {
        KGLog.i("[sdk-log]", "[KGTools.UnityBridge] openAppStore");
        AppStoreUtil.openAppStore();
    }

    /**
     * @param packageName 打开的包
     * @param gameId game id
     * @param isSafetyUrl 打开的外链是否安全
     */
    public static void openAppForDeepLink(String packageName, String gameId, boolean isSafetyUrl) {
        // AppStoreUtil takes gameId first, so the order differs from this method's own parameters.
        AppStoreUtil.openAppForDeepLink(gameId, packageName, isSafetyUrl);
    }

    /**
     * Asynchronous: the result arrives in nativeKGToolsSavePictureCallback. Code 0 means success,
     * 1 means no permission and 2 means the save failed.
     */
    public static void savePicture2Album(String path) {
        PermissionParam param = new PermissionParam(PermissionType.PERMISSION_STORAGE);
        PermissionUtil.requestPermissions(KGTools.getActivity(), param, new PermissionCallback() {
            @Override
            public void onPermission(Map<PermissionType, Integer> mapPermissions) {
                // 无结果时视为未授权
                boolean hasPermission = mapPermissions != null;
                if (mapPermissions != null) {
                    for (int value: mapPermissions.values()) {
                        // Every returned value must be exactly 1. Example: {STORAGE=0} clears the
                        // flag and sends code 1, while an empty map leaves it true.
                        if (value != 1) {
                            hasPermission = false;
                            break;
                        }
                    }
                }
                if (hasPermission) {
                    boolean result = FileUtil.saveImageToSystemAlbum(new File(path));
                    callbackSavePictureResult(result);
                } else {
                    sendMsgToUnity(GAME_OBJECT_NAME, "nativeKGToolsSavePictureCallback", getCallback(1, "no permission"));
                }
            }
        });
    }
    /**
     * Unlike sendMsgToUnity, these sends are not wrapped in a try, so a failure propagates to the
     * caller.
     */
    private static void callbackSavePictureResult(boolean result) {
        if (result) {
            UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeKGToolsSavePictureCallback", getCallback(0, "success"));
        } else {
            UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeKGToolsSavePictureCallback", getCallback(2, "save fail"));
        }
    }

    /* ============================================ AppUtil =============================================== */
    /**
     * 立即退出应用
     */
    public static void exitApp() {
        AppUtil.exitApp();
    }

    /**
     * 延迟多少毫秒退出应用
     * @param delayMillis 毫秒
     */
    public static void exitApp(long delayMillis) {
        // Zero or negative delays exit at once. Example: -5 takes the else branch and calls
        // exitApp() with no delay.
        if (delayMillis > 0L) {
            AppUtil.exitApp(delayMillis);
        } else {
            AppUtil.exitApp();
        }
    }

    /**
     * 发送邮件
     * @param email email 邮箱地址
     * @param title email的标题
     * @param content email的内容
     * @return 是否成功跳转到邮箱客户端
     */
    public static boolean sendEmail(String email, String title, String content) {
        KGLog.i_F("[sdk-log-tools]", "[sendEmail|from-unity] addresses={0}, title={1}, content={2} ", email, title, content);
        return KGTools.sendEmail(email, title, content);
    }

    /**
     * 动态申请权限
     */
    public static void requestDevicePermission(String jsonPermissions) {
        KGLog.d("[sdk-log-tools]", "requestDevicePermission==> paramJson = " + jsonPermissions);
        // The JSON request is passed through, and the result string goes unchanged to
        // nativeKGToolsPermissionsResult.
        PermissionUtil.requestPermissions(jsonPermissions, new PermissionCallback() {
            @Override
            public void onPermission(String mapPermissions) {
                KGLog.d("[sdk-log-tools]", "requestDevicePermission==> onPermission = " + mapPermissions);
                UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, "nativeKGToolsPermissionsResult", mapPermissions);
            }
        });
    }

    /**
     * 查询动态申请权限状态
     * @param permissions 权限的数据
     * @return 是否拥有权限
     */
    public static boolean hasDevicePermission(String permissions) {
        // Parses a JSON array of permission ints. Example: "[1,3]" gives {1,3}, and a non-numeric
        // entry becomes 0 through optInt.
        JSONArray jsonArray = JsonUtil.buildJSONArray(permissions);
        int[] intPermissions = new  int[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) {
            intPermissions[i] = jsonArray.optInt(i);
        }
        return PermissionUtil.hasPermissions(intPermissions);
    }



    /** 设置AppsFlyer的appId */
    public static void setAppsflyerAppId(String sender) {
        KGLog.i("[sdk-log]", "setAppsflyerAppId = " + sender);
        KGAppsflyerHelper.setAppId(sender);
    }
    /** 设置bi 需要接受回调的unitySender name*/
    public static void setBiCallback(String sender, String callback) {
        BiHelper.setBiSender(sender, callback);
    }

    /**
     * @return 当前是否有原生窗口覆盖在界面上
     */
    public static boolean isCoverNativeView() {
        // True whenever KGWindowManager counts any native window, whatever the number.
        return KGWindowManager.getNativeWindowCount() != 0;
    }

    /* ============================================ End =============================================== */
    private static String getCallback(int code, String message) {
        // Example: getCallback(2, "save fail") returns {"code":2,"message":"save fail"}.
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "code", code);
        JsonUtil.put(json, "message", message);
        return json.toString();
    }

}
