/*
 * Holds the live screen's state in LiveData holders that observers get through the getters:
 * subscription flags per streamer, short-video info, red-dot flags, privilege data, channel info,
 * billing and warning callbacks. changeSubscribeData and getSubscribeData share one HashMap stored
 * inside subsLiveDataCache. updatePrivilegeData and requestSubs send Retrofit calls
 * asynchronously. The privilege callback publishes either the server model or a built error model,
 * with code -1 for an HTTP or business failure and -2 for a network failure. The subscription call
 * handle is kept so onCleared can cancel it when the ViewModel is destroyed.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PrivilegeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubsApiBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.BillBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.WarningBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveViewModel extends ViewModel {

    //key:streamerId,value:isSub
    private final MutableLiveData<HashMap<Long, Boolean>> subsLiveDataCache = new MutableLiveData<>();
    /**
     * Holds the call from the latest requestSubs only; each new call replaces it, so onCleared can
     * cancel just that one.
     */
    private Call<BaseModel<HashMap<Long, Boolean>>> subsApi;
    private final MutableLiveData<BaseModel<VideoListBean>> shortVideoInfoDataCache= new MutableLiveData<>();



    // 保存各平台是否显示红点的状态的工具类
    private final MutableLiveData<HashMap<String, Boolean>> redDotDataCache = new MutableLiveData<>();

    // 保存特权数据的工具类
    private final MutableLiveData<BaseModel<PrivilegeBean>> privilegeDataCache = new MutableLiveData<>();

    // 保存信息流回调数据的工具类
    private final MutableLiveData<ChannelInfo> channelInfoMutableLiveData = new MutableLiveData<>();

    // 保存计费信息流回调数据的工具类
    private final MutableLiveData<BillBean> billBeanMutableLiveData = new MutableLiveData<>();

    // 保存警告信息回调数据的工具类
    private final MutableLiveData<WarningBean> warningBeanMutableLiveData = new MutableLiveData<>();

    /**
     * Each getter returns the mutable holder itself, so callers can both observe it and set values
     * on it.
     */
    public MutableLiveData<WarningBean> getWarningBeanMutableLiveData() {
        return warningBeanMutableLiveData;
    }

    public MutableLiveData<BillBean> getBillBeanMutableLiveData() {
        return billBeanMutableLiveData;
    }

    public MutableLiveData<HashMap<Long, Boolean>> getSubsLiveDataCache() {
        return subsLiveDataCache;
    }

    public MutableLiveData<BaseModel<VideoListBean>> getShortVideoInfoDataCache() {
        return shortVideoInfoDataCache;
    }

    public MutableLiveData<HashMap<String, Boolean>> getRedDotDataCache() {
        return redDotDataCache;
    }

    public MutableLiveData<BaseModel<PrivilegeBean>> getPrivilegeDataCache() {
        return privilegeDataCache;
    }

    public MutableLiveData<ChannelInfo> getChannelInfoMutableLiveData() {
        return channelInfoMutableLiveData;
    }

    /**
     * Records one streamer's subscription flag. The existing map is changed in place and then
     * passed back to setValue, so observers are notified. For example, changeSubscribeData(42,
     * true) on an empty cache publishes {42=true}.
     */
    public void changeSubscribeData(long streamerId,boolean isSub) {
        //streamer_id<=0时，不更新缓存
        if (streamerId < 0 || streamerId == 0) {
            return;
        }
        HashMap<Long, Boolean> map = subsLiveDataCache.getValue();
        // The first write creates the map; later writes reuse that same instance.
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(streamerId, isSub);
        // setValue is given the same reference again because mutating the map alone would not
        // notify observers.
        subsLiveDataCache.setValue(map);
    }

    /**
     * Reads only the local cache and sends no request.
     */
    public boolean getSubscribeData(long streamerId) {
        // Non-positive ids, an empty cache and an unknown streamer all give false.
        if (streamerId < 0 || streamerId == 0) {
            return false;
        }
        HashMap<Long, Boolean> map = subsLiveDataCache.getValue();
        if (map == null) {
            return false;
        }
        Boolean res = map.get(streamerId);
        // Guards the unboxing, because map.get returns null for a streamer that was never
        // recorded.
        return res != null ? res : false;
    }

    /**
     * Fetches the privilege list and publishes the outcome to privilegeDataCache in every callback
     * branch.
     */
    public void updatePrivilegeData(Context context) {
        Call<BaseModel<PrivilegeBean>> call = RequestClient.getApi(AuthApi.class, context).getPrivilegeList();
        call.enqueue(new Callback<BaseModel<PrivilegeBean>>() {
            @Override
            public void onResponse(@NonNull Call<BaseModel<PrivilegeBean>> call, @NonNull Response<BaseModel<PrivilegeBean>> response) {
                // Defaults to an empty string when the header is missing, and is reused by the
                // timing log and the error logs.
                String logId = response.raw().header("x-logid", "");
                // TotalCost is the client round trip taken from the raw OkHttp timestamps: sent at
                // 1000 ms and received at 1250 ms gives 250. x-cost falls back to "0".
                LoganHelper.DataStoreModuleReport("PrivilegeList", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis())
                        + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + logId);

                if (response.isSuccessful() && response.body() != null) {
                    BaseModel<PrivilegeBean> baseModel = response.body();
                    if (baseModel.isSuccess()) {
                        privilegeDataCache.setValue(baseModel);
                    } else {
                        // The body was parsed but flagged unsuccessful. It is replaced by code -1
                        // carrying the HTTP reason phrase, so the server's own message is not
                        // passed on.
                        BaseModel<PrivilegeBean> error = new BaseModel<>();
                        error.setCode(-1);
                        error.setMessage(response.message());
                        privilegeDataCache.setValue(error);
                        LoganHelper.DataStoreModuleReport("PrivilegeList", "onFailure-msg-" + response.message() + ",logId-" + logId);// 记录错误日志
                    }
                } else {
                    // Covers non-2xx statuses and empty bodies, and is handled the same way as a
                    // business failure.
                    BaseModel<PrivilegeBean> error = new BaseModel<>();
                    error.setCode(-1);
                    error.setMessage(response.message());
                    privilegeDataCache.setValue(error);
                    LoganHelper.DataStoreModuleReport("PrivilegeList", "onFailure-msg-" + response.message() + ",logId-" + logId);// 记录错误日志
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseModel<PrivilegeBean>> call, @NonNull Throwable t) {
                LoganHelper.DataStoreModuleReport("PrivilegeList", "onFailure-net-msg-" + t.getMessage());// 记录错误日志
                BaseModel<PrivilegeBean> error = new BaseModel<>();
                // -2 marks a transport failure, so observers can tell it apart from the
                // server-side -1.
                error.setCode(-2);
                error.setMessage(t.getMessage());
                privilegeDataCache.setValue(error);
            }
        });
    }

    /**
     * Queries subscriptions with an empty streamers array. The response is only logged, so
     * subscription state comes solely from changeSubscribeData.
     */
    public void requestSubs(Context context) {
        SubsApiBean subsApiBean = new SubsApiBean();
        subsApiBean.setStreamers(new int[]{});
        Call<BaseModel<HashMap<Long, Boolean>>> call = RequestClient.getApi(AuthApi.class, context).getSubsApi(subsApiBean);
        // Stored before enqueue so onCleared can cancel the call while it is in flight.
        this.subsApi = call;
        subsApi.enqueue(new Callback<BaseModel<HashMap<Long, Boolean>>>() {
            @Override
            public void onResponse(@NonNull Call<BaseModel<HashMap<Long, Boolean>>> call, @NonNull Response<BaseModel<HashMap<Long, Boolean>>> response) {
                LoganHelper.DataStoreModuleReport("GetSubs", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis())
                        + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                BaseModel<HashMap<Long, Boolean>> baseModel = response.body();
                // A null body covers both non-2xx statuses and empty responses. Both are logged
                // with the HTTP reason phrase.
                if (baseModel == null || !baseModel.isSuccess()) {
                    LoganHelper.DataStoreModuleReport("GetSubs", "get_subs_failure_" + response.message());
                    return;
                }
                // 这里不更新缓存
            }

            @Override
            public void onFailure(@NonNull Call<BaseModel<HashMap<Long, Boolean>>> call, @NonNull Throwable t) {
                LoganHelper.DataStoreModuleReport("GetSubs", "onFailure_msg_"+t.getMessage());
            }
        });
    }

    /**
     * Cancels the pending subscription request, if there is one, and drops the reference.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (subsApi != null) {
            subsApi.cancel();
            subsApi = null;
        }

    }
}
