/*
 * Obtains a device token from the SmAntiFraud SDK, exchanges it over HTTP for a device id, and
 * delivers both to registered callbacks. initDeviceFinger configures the SDK from a JSON string,
 * replays a device token and id cached in shared preferences, and registers a callback. That
 * callback broadcasts each new token and then posts it to the configured host's decdevicetoken
 * endpoint. A successful exchange stores the device id in shared preferences and broadcasts it.
 * registerCallback adds a listener and immediately passes it any values already known.
 */
package com.obterex.device.fingerprint;

import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.ishumei.smantifraud.SmAntiFraud;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A single-element enum gives one instance shared by every caller.
 */
enum FPDeviceFingerInternal {
    INSTANCE;

    private String smAppId;
    private String fPHost;
    private String mDeviceToken;
    private String mDeviceId;
    /**
     * Nothing removes entries, so a callback added twice, or through both entry points, is
     * notified twice.
     */
    private final List<DeviceFingerCallback> deviceFingerCallbackList = new ArrayList<>();
    public void initDeviceFinger(String conf, DeviceFingerCallback callback) {
        // Adding the callback first lets the replay of cached values below reach it.
        deviceFingerCallbackList.add(callback);
        try {
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            JSONObject jsonConf = FunJson.toJObject(conf);
            String smOrganization = jsonConf.optString("smOrganization");
            String smAppId = jsonConf.optString("smAppId");
            String smPublicKey = jsonConf.optString("smPublicKey");
            String smPrivateHost = jsonConf.optString("smPrivateHost");
            // Kept for decDeviceToken, which builds its request URL from this host and the request
            // body from smAppId.
            this.fPHost = smPrivateHost;
            this.smAppId = smAppId;
            option.setOrganization(smOrganization);
            option.setAppId(smAppId);
            option.setPublicKey(smPublicKey);
            // A host value H sets the profile URL to H/deviceprofile/v4 and the config URL to
            // H/v3/cloudconf. An empty value leaves both unset here.
            if (!TextUtils.isEmpty(smPrivateHost)) {
                option.setUrl(smPrivateHost + "/deviceprofile/v4");
                option.setConfUrl(smPrivateHost + "/v3/cloudconf");
            }

            // Cached values are delivered before any fresh token arrives; a null or empty entry is
            // skipped.
            this.mDeviceToken = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_token_sp");
            this.mDeviceId = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_id_sp");
            if (!TextUtils.isEmpty(mDeviceToken)) {
                callbackDeviceToken(mDeviceToken);
            }
            if (!TextUtils.isEmpty(mDeviceId)) {
                callbackDeviceId(mDeviceId);
            }
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    callbackDeviceToken(deviceToken);
                    decDeviceToken(deviceToken);
                    FunLog.d("sm deviceToken 获取成功；" + deviceToken);
                }

                @Override
                public void onError(int code) {
                    FunLog.d("sm deviceToken 获取失败：" + code);
                }
            });

            SmAntiFraud.create(FunSdk.getActivity(), option);
        } catch (Exception e) {
            FunLog.d("initDeviceFingerConf error:" + e.toString());
        }
    }

    public void registerCallback(DeviceFingerCallback callback) {
        deviceFingerCallbackList.add(callback);
        // Replays the id before the token, the reverse of the order in initDeviceFinger.
        if (!TextUtils.isEmpty(mDeviceId)) {
            callback.onDeviceId(mDeviceId);
        }

        if (!TextUtils.isEmpty(mDeviceToken)) {
            callback.onDeviceToken(mDeviceToken);
        }
    }

    private void decDeviceToken(String token) {
        JSONObject jsonObject = new JSONObject();
        FunJson.put(jsonObject, "app_id", smAppId);
        FunJson.put(jsonObject, "device_token_type", "sm");
        FunJson.put(jsonObject, "fp_device_token", token);
        FunRequestBody body = FunRequestBody.createJsonBody(jsonObject.toString());
        FunRequest request = new FunRequest.Builder()
                .post(body)
                .url(this.fPHost + "/decdevicetoken")
                .toUIThread()
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject json = response.bodyJson();
                FunLog.d("getDeviceId response: " + json);
                try {
                    // A missing code reads as -1 and is treated as a failure. Only code 0 with a
                    // non-empty data.fp_device_id is stored and broadcast: for example,
                    // {"code":0,"data":{"fp_device_id":"abc"}} stores and broadcasts "abc".
                    int code = json.optInt("code", -1);
                    if (code == 0) {
                        JSONObject dataJson = json.optJSONObject("data");
                        String deviceId = FunJson.optString(dataJson, "fp_device_id", "");
                        if (!TextUtils.isEmpty(deviceId)) {
                            FunSPref.putStr(FunSdk.getAppContext(),"fp_device_id_sp", deviceId);
                            callbackDeviceId(deviceId);
                        }
                    } else {
                        FunLog.d("decDeviceToken fail:" + code);
                    }
                } catch (Exception e) {
                    FunLog.d("decDeviceToken exception:", e);
                }
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.d("decDeviceToken onFailure :" + e.toString());
            }
        });
    }

    /**
     * Records the latest value before notifying, so callbacks registered later receive it from
     * registerCallback. Listeners are called in registration order on the calling thread.
     */
    private void callbackDeviceToken(String deviceToken) {
        this.mDeviceToken = deviceToken;
        for (DeviceFingerCallback callback : deviceFingerCallbackList) {
            callback.onDeviceToken(deviceToken);
        }
    }

    private void callbackDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
        for (DeviceFingerCallback callback : deviceFingerCallbackList) {
            callback.onDeviceId(deviceId);
        }
    }
}
