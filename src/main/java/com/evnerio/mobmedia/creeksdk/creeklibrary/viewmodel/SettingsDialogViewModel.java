/*
 * Fetches and updates notification settings and perk-effect data from the server, publishing each
 * result into its own LiveData. Each request method enqueues one Retrofit call. The two settings
 * calls read the access token from GSSLib when they are made. The settings fetch publishes the
 * data, or null on any failure. The update publishes a success boolean, and perk effects publish
 * the server model or an error model coded -1 or -2. The methods are independent, and no call is
 * stored or cancelled.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PerkEffectsBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SettingsNotificationBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Description 设置处相关数据的工具类
 */
public class SettingsDialogViewModel extends ViewModel {

    // 保存各平台是否显示红点的状态的工具类
    private final MutableLiveData<SettingsNotificationBean> settingsSwitchData = new MutableLiveData<>();

    // 保存修改设置处红点状态接口回调的工具类
    private final MutableLiveData<Boolean> updateResultData = new MutableLiveData<>();

    // 保存换装数据的工具类
    private final MutableLiveData<BaseModel<PerkEffectsBean>> perkEffectsBeanMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<SettingsNotificationBean> getSettingsSwitch() {
        return settingsSwitchData;
    }

    /**
     * Sends nothing itself; it returns the holder that requestUpdateSettingsStatus fills.
     */
    public MutableLiveData<Boolean> updateSettingsSwitch() {
        return updateResultData;
    }

    public MutableLiveData<BaseModel<PerkEffectsBean>> getPerkEffectsBeanMutableLiveData() {
        return perkEffectsBeanMutableLiveData;
    }

    /**
     * 请求设置处是否显示红点
     *
     * @param context CONTEXT
     */
    public void requestSettingsStatus(Context context) {
        // The token is read fresh on each call, so a token changed between calls is picked up.
        RequestClient.getApi(AuthApi.class, context).getNotification(GSSLib.getAccessToken()).enqueue(new Callback<BaseModel<SettingsNotificationBean>>() {
            @Override
            public void onResponse(@NonNull Call<BaseModel<SettingsNotificationBean>> call, @NonNull Response<BaseModel<SettingsNotificationBean>> response) {
                if (response.isSuccessful()) {
                    BaseModel<SettingsNotificationBean> temp = response.body();
                    // Success here means code 0, not isSuccess as in the perk request. getData may
                    // still be null.
                    if (temp != null && temp.getCode() == 0) {
                        settingsSwitchData.setValue(temp.getData());
                    } else {
                        // Business, HTTP and network failures all publish null, so observers
                        // cannot tell them apart.
                        settingsSwitchData.setValue(null);
                    }
                } else {
                    settingsSwitchData.setValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseModel<SettingsNotificationBean>> call, @NonNull Throwable t) {
                settingsSwitchData.setValue(null);
            }
        });
    }

    /**
     * 修改服务器设置处红点状态接口
     *
     * @param context              CONTEXT
     * @param settingsNotification 当前用户设置处红点状态
     */
    public void requestUpdateSettingsStatus(Context context, SettingsNotificationBean settingsNotification) {
        // The response type is Void, so only the HTTP status decides the result.
        RequestClient.getApi(AuthApi.class, context).setNotification(GSSLib.getAccessToken(), settingsNotification).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                // Any 2xx status publishes true, whatever the body holds.
                updateResultData.setValue(response.isSuccessful());
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                // Network failures publish false, the same as a non-2xx status.
                updateResultData.setValue(false);
            }
        });
    }

    /**
     * 获取服务器上配置的换装信息接口
     *
     * @param context CONTEXT
     */
    public void getPerkEffectsData(Context context) {
        // Publishes either the server model or a built error model to
        // perkEffectsBeanMutableLiveData.
        Call<BaseModel<PerkEffectsBean>> call = RequestClient.getApi(AuthApi.class, context).getPerkEffectsApi();
        call.enqueue(new Callback<BaseModel<PerkEffectsBean>>() {
            @Override
            public void onResponse(@NonNull Call<BaseModel<PerkEffectsBean>> call, @NonNull Response<BaseModel<PerkEffectsBean>> response) {
                // Defaults to an empty string when the header is missing, and is reused in the
                // success log.
                String logId = response.raw().header("x-logid", "");
                // Round trip in milliseconds from the raw response timestamps: sent at 2000 and
                // received at 2300 gives 300.
                LoganHelper.DataStoreModuleReport("PerkEffects", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis())
                        + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + logId);
                if (response.isSuccessful() && response.body() != null) {
                    BaseModel<PerkEffectsBean> effects = response.body();
                    if (effects.isSuccess()) {
                        perkEffectsBeanMutableLiveData.setValue(effects);
                        LoganHelper.DataStoreModuleReport("PerkEffects", "success, x-logid = " + logId);
                    } else {
                        // The body is non-null in this branch, so the message becomes the body's
                        // code and message. For example, code 1003 with message "expired" gives
                        // "1003,expired".
                        String message = response.message();
                        if (response.body() != null) {
                            message = response.body().getCode() + "," + response.body().getMessage();
                        }
                        BaseModel<PerkEffectsBean> error = new BaseModel<>();
                        // The server's own code is moved into the message text, and the published
                        // code is set to -1.
                        error.setCode(-1);
                        error.setMessage(message);
                        perkEffectsBeanMutableLiveData.setValue(error);
                        LoganHelper.DataStoreModuleReport("PerkEffects", "onFailure_server_msg_body" + message);// 记录错误日志
                    }
                } else {
                    // Retrofit leaves body() null for non-2xx responses, so in that case the
                    // message stays the HTTP reason phrase.
                    String message = response.message();
                    if (response.body() != null) {
                        message = response.body().getCode() + "," + response.body().getMessage();
                    }

                    BaseModel<PerkEffectsBean> error = new BaseModel<>();
                    error.setCode(-1);
                    error.setMessage(message);
                    perkEffectsBeanMutableLiveData.setValue(error);
                    LoganHelper.DataStoreModuleReport("PerkEffects", "onFailure_server_msg_body" + message);// 记录错误日志
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseModel<PerkEffectsBean>> call, @NonNull Throwable throwable) {
                BaseModel<PerkEffectsBean> error = new BaseModel<>();
                // -2 marks a transport failure, as opposed to the -1 used for HTTP and business
                // errors.
                error.setCode(-2);
                error.setMessage(throwable.getMessage());
                perkEffectsBeanMutableLiveData.setValue(error);
                LoganHelper.DataStoreModuleReport("PerkEffects", "onFailure_msg_" + throwable.getMessage());// 记录错误日志
            }
        });
    }
}
