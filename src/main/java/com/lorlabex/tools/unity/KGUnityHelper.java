/*
 * Delivers keyed string values from native code to Unity. A value is held back until Unity has
 * registered interest in its key. updateData posts to the UI thread. If the key is already
 * registered, the value is wrapped in JSON and sent through UnityBridge immediately. Otherwise
 * only the latest value per key is cached. When Unity registers a key, UnityBridge also posts to
 * the UI thread. The flag is then set and any cached value for that key is replayed in the same
 * JSON shape. sendToUnity is a separate passthrough that only logs failures.
 */
package com.lorlabex.tools.unity;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;

import org.json.JSONObject;

public final class KGUnityHelper {

    /**
     * Created lazily on the first unregistered update. A newer value for the same key overwrites
     * the older one. Entries are not removed after being replayed.
     */
    private static ArrayMap<String, String> CACHE_DATA;
    /**
     * Keys are only ever set to true in this class; a missing key counts as unregistered.
     */
    private static ArrayMap<String, Boolean> LISTENERS_STATE;

    /**
     * 由原生主动向unity更新数据
     * @param key 对应unity端关心数据的key
     * @param data 数据
     */
    public static void updateData(String key, String data) {
        // Posting to the UI thread orders updates relative to key registration, which is posted
        // the same way.
        ThreadUtil.runOnUI(() -> updateDataImpl(key, data));
    }

    private static void updateDataImpl(String key, String data) {
        if (hasUpdateDataListener(key)) {
            // 如果当前unity已经向原生注册了对应[key]的数据代理方法，则立刻通知unity
            KGLog.i("[sdk-log-tools]", "[KGUnityHelper|updateDataImpl]==> hasUpdateDataListener is true");
            // Example: key "coins" with data "12" gives {"callback_key":"coins","coins":"12"};
            // callback_key names the field that holds the value.
            JSONObject object = new JSONObject();
            JsonUtil.put(object, "callback_key", key);
            JsonUtil.put(object, key, data);
            UnityBridge.notifyUnityUpdateData(object.toString());
        } else {
            // 如果当前unity端未注册对应[key]的数据代理方法，则先缓存数据，方便执行UpdateDataHandler时同步
            if (CACHE_DATA == null) {
                KGLog.i("[sdk-log-tools]", "[KGUnityHelper|updateDataImpl]==> CACHE_DATA is null");
                CACHE_DATA = new ArrayMap<>();
            }
            CACHE_DATA.put(key, data);
        }
    }

    /**
     * 当前unity是否已经向原生注册了对应[key]的数据代理方法
     * @param key 对应unity端关心数据的key
     * @return true == unity已注册数据代理方法
     */
    private static boolean hasUpdateDataListener(String key) {
        if (LISTENERS_STATE == null) return false;
        Boolean result = LISTENERS_STATE.get(key);
        // A missing entry, a null map or a null value all yield false.
        return result == null ? false : result;
    }

    /**
     * 根据key建立unity主动获取数据的代理方法
     * @param key 对应unity关心的数据
     */
    static void setUpdateNativeDataHandler(String key) {
        KGLog.i("[sdk-log-tools]", "[KGUnityHelper|setUpdateNativeDataHandler] key: ", key);
        if (LISTENERS_STATE == null) {
            LISTENERS_STATE = new ArrayMap<>();
        }
        LISTENERS_STATE.put(key, true);

        // Replays only if a value arrived before registration; with no cached value nothing is
        // sent until the next updateData.
        if (CACHE_DATA != null && CACHE_DATA.containsKey(key)) {
            // 在unity尚未建立监听的时候，有native刷新了数据，此时需要通知unity
            JSONObject object = new JSONObject();
            JsonUtil.put(object, "callback_key", key);
            JsonUtil.put(object, key, CACHE_DATA.get(key));
            UnityBridge.notifyUnityUpdateData(object.toString());
        }
    }
    /**
     * 通知unity回调函数 无返回值
     */
    public static void sendToUnity(String gameObject, String func, String data) {
        // Catches Throwable, so a failed send is logged with its data and never reaches the
        // caller.
        try {
            KGLog.d_F("[sdk-log]", "KGUnityHelper.sendToUnity -> func:{0}, data:{1}", func, data);
            UnityBridge.sendMsgToUnity(gameObject, func, data);
        } catch (Throwable e) {
            Log.w("[sdk-log]", "[KGUnityHelper|sendToUnity] send to unity failed:" + data, e);
        }
    }

}
