/*
 * Wraps the SDK's HTTP calls (login, streamer subscribe and unsubscribe, recommended short videos,
 * perk settings, home channels, joining or refreshing a channel, and gift sending) as static
 * helpers. Each helper builds a request body, enqueues it through RequestClient's AuthApi, and
 * turns the Retrofit callback into ViewModel updates and caller callbacks. Most response callbacks
 * first log the round-trip time and the x-cost and x-logid headers through LoganHelper. Many then
 * return quietly if the given LifecycleOwner is already destroyed, so no LiveData or listener is
 * touched for a finished screen. Results flow either into the shared HomeViewModel and
 * LiveViewModel from GSSLib.globalViewModelStore, or back through StateInterface (no payload) or
 * DataStateInterface (carries the BaseModel). Login stores the access token in GSSLib, which the
 * short-video and gift requests read later.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RecommendVideoBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendGiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubscribeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.HomeViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;

import java.util.HashMap;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holder of static request helpers with no fields of its own, so all shared state lives in GSSLib,
 * GssRTMClient and the two ViewModels it looks up.
 */
public class RequestUtils {

    /**
     * Returns the LiveViewModel held in GSSLib.globalViewModelStore. ViewModelProvider creates it
     * through NewInstanceFactory (no-arg constructor) on the first call and returns that same
     * instance on later calls for the same store, so every helper here writes into one shared
     * model.
     */
    public static LiveViewModel getLiveViewModel() {
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        return new ViewModelProvider(GSSLib.globalViewModelStore, factory).get(LiveViewModel.class);
    }

    /**
     * Same lookup as getLiveViewModel but for HomeViewModel, so login and channel results
     * published here reach every observer of the global store.
     */
    public static HomeViewModel getHomeViewModel() {
        ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
        return new ViewModelProvider(GSSLib.globalViewModelStore, factory).get(HomeViewModel.class);
    }

    /**
     * Sends the game token to the login endpoint and, on success, sets up the RTM client, the
     * access token and BI reporting before publishing the result. Every outcome that passes the
     * lifecycle check is written to the login LiveData: code -1 for an unsuccessful HTTP response
     * and -2 for a network failure. stateInterface may be null.
     */
    public static void requestLogin(Context context, LifecycleOwner lifecycleOwner, String gameToken, RequestUtils.StateInterface stateInterface) {
        AuthBeanBody authBeanBody = new AuthBeanBody();
        authBeanBody.gameToken = gameToken;
        RequestClient.getApi(AuthApi.class, context)
                .login(authBeanBody)
                .enqueue(new Callback<BaseModel<AuthBean>>() {
            @Override
            public void onResponse(Call<BaseModel<AuthBean>> call, Response<BaseModel<AuthBean>> response) {
                // Reads x-logid once, with an empty default, so the same id appears in both the
                // timing report and the success report.
                String logId = response.raw().header("x-logid", "");
                // TotalCost is OkHttp's receive time minus send time; for example, sent at 1000 ms
                // and received at 1250 ms logs 250. x-cost falls back to "0" when the header is
                // absent.
                LoganHelper.DataStoreModuleReport("Login", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + logId);
                // Stops after logging when the owner is destroyed, so neither LiveData nor the
                // callback runs for a finished screen, and the credentials in this response are
                // then not stored anywhere.
                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("Login", "success_Lifecycle_DESTROYED");
                    return;
                }
                // Success has two layers: the HTTP status must be 2xx with a parsed body, and then
                // the body's own isSuccess flag must hold with non-null data.
                if (response.isSuccessful() && response.body() != null) {
                    BaseModel<AuthBean> baseModel = response.body();
                    if (baseModel.isSuccess() && baseModel.getData() != null) {
                        AuthBean authBean = baseModel.getData();
                        long suid = authBean.getSuid();
                        // Hands the server-issued suid, token, endpoint and spid to the RTM client
                        // singleton before anything is published, so observers reacting to the
                        // LiveData already find the client configured.
                        GssRTMClient.getInstance().setSUid(suid);
                        GssRTMClient.getInstance().setSToken(authBean.getStoken());
                        GssRTMClient.getInstance().setEndPoint(authBean.getSaddr());
                        GssRTMClient.getInstance().setSpid(authBean.getSpid());
                        // Stored globally; requestShortVideoList and sendGiftRequest read it back
                        // through GSSLib.getAccessToken().
                        GSSLib.setAccessToken(authBean.getAccessToken());
                        // A new random UUID is generated on each successful login and passed to BI
                        // as the device id, so the id differs from one login to the next.
                        UUID deviceId = UUID.randomUUID();
                        UserInfoBean userInfoBean = authBean.getUserInfo();
                        // uid stays empty when the response carries no user info, rather than
                        // failing on a null bean.
                        String uid = "";
                        if (userInfoBean != null)
                            uid = userInfoBean.getUid();
                        // BI must be initialised before reportEvent below, which sends
                        // launch_start under the suid, region, device id, uid and language just
                        // supplied.
                        BIEventHelper.getInstance().init(context, String.valueOf(suid), GSSLib.getRegionId(), deviceId.toString(), uid, GSSLib.geLanguage());
                        BIEventHelper.getInstance().reportEvent("launch_start");
                        // setValue delivers the model to active observers synchronously, so they
                        // see the login before onSuccess is called.
                        getHomeViewModel().getLoginAuthLiveData().setValue(baseModel);
                        if (stateInterface != null) stateInterface.onSuccess();
                        LoganHelper.DataStoreModuleReport("Login", "Success-logId =" + logId);

                    } else {
                        // On a business failure a fresh BaseModel carries only the server code and
                        // message, so observers receive no data from a rejected login.
                        LoganHelper.DataStoreModuleReport("Login", "Error code=" + baseModel.getCode() + "-msg=" + baseModel.getMessage());
                        BaseModel<AuthBean> error = new BaseModel<>();
                        error.setCode(baseModel.getCode());
                        error.setMessage(baseModel.getMessage());
                        getHomeViewModel().getLoginAuthLiveData().setValue(error);
                        if (stateInterface != null)
                            stateInterface.onFailure("login failure," + baseModel.getMessage());
                    }
                } else {
                    LoganHelper.DataStoreModuleReport("Login", "Error :" + response.message());
                    BaseModel<AuthBean> baseModel = new BaseModel<>();
                    // -1 marks a non-2xx status or an empty body, with the HTTP reason phrase
                    // reused as the message.
                    baseModel.setCode(-1);
                    baseModel.setMessage(response.message());
                    getHomeViewModel().getLoginAuthLiveData().setValue(baseModel);
                    if (stateInterface != null)
                        stateInterface.onFailure("login failure," + response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<AuthBean>> call, Throwable t) {
                // Logged before the lifecycle check, so network errors are recorded even for a
                // destroyed owner.
                LoganHelper.DataStoreModuleReport("Login", "Error :" + t.getMessage());
                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("Login", "failure_Lifecycle_DESTROYED_" + t.getMessage());
                    return;
                }
                BaseModel<AuthBean> baseModel = new BaseModel<>();
                // -2 marks an exception reported through Retrofit's onFailure, as distinct from -1
                // for an unusable HTTP response.
                baseModel.setCode(-2);
                baseModel.setMessage(t.getMessage());
                getHomeViewModel().getLoginAuthLiveData().setValue(baseModel);
                if (stateInterface != null)
                    stateInterface.onFailure("login failure," + t.getMessage());
            }
        });

    }


    /**
     * 主播订阅接口
     */
    public static void requestSubscribeApi(Context context, LifecycleOwner lifecycleOwner, String streamerId, int source, StateInterface stateInterface) {
        // Subscribes to a streamer with a source code. A null or empty id fails at once through
        // stateInterface without any request; if stateInterface is null it returns without logging
        // too, because the log call sits inside that check.
        if (TextUtils.isEmpty(streamerId)) {
            if (stateInterface != null) {
                stateInterface.onFailure("streamerID is null");
                LoganHelper.DataStoreModuleReport("subscribe_api", "subscribe_failure_streamerID is null");

            }
            return;
        }
        // Long.valueOf throws NumberFormatException for a non-numeric id such as "abc" before any
        // request is built; "123" becomes 123L.
        Long sId = Long.valueOf(streamerId);
        SubscribeBean subscribeBean = new SubscribeBean();
        subscribeBean.setSrc(source);
        subscribeBean.setStreamerID(sId);
        // Unlike the short-video and gift calls, this request passes no access token argument.
        RequestClient.getApi(AuthApi.class, context).subscribeApi(subscribeBean).enqueue(new Callback<BaseModel<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseModel<JsonObject>> call, Response<BaseModel<JsonObject>> response) {
                LoganHelper.DataStoreModuleReport("subscribe_api", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));

                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("subscribe_api", "subscribe_success_Lifecycle_DESTROYED");
                    return;
                }
                // Retrofit leaves the body null for a non-2xx status, so that case falls to the
                // failure branch below without a separate isSuccessful check.
                BaseModel<JsonObject> model = response.body();
                if (model != null && model.isSuccess() && model.getData() != null) {
                    // Success requires a parsed body, isSuccess and non-null data; the toast text
                    // is looked up from LanguageUtils by key.
                    ToastUtils.toastShort(context, LanguageUtils.getInstance().getString("gss_res_toast_schedule_success"));
                    JsonObject jsonObject = model.getData();
                    // The info dialog appears only when the data holds a "first" field that is
                    // true; a missing field skips it.
                    if (jsonObject.has("first") && jsonObject.get("first").getAsBoolean()) {
                        DialogHelperInstance.getInstance().showScheduleInfoDialog(context);
                    }
                    // Marks the streamer as subscribed in the shared LiveViewModel before
                    // notifying the caller, so UI observing it is already updated when onSuccess
                    // runs.
                    getLiveViewModel().changeSubscribeData(sId, true);
                    if (stateInterface != null)
                        stateInterface.onSuccess();
                } else {
                    // The failure text uses the HTTP reason phrase, so a 2xx response whose body
                    // reports failure reaches the caller with that phrase rather than the server's
                    // message.
                    if (stateInterface != null)
                        stateInterface.onFailure("subscribe failure," + response.message());
                    LoganHelper.DataStoreModuleReport("subscribe_api", "subscribe_failure_" + response.message());

                }
            }

            @Override
            public void onFailure(Call<BaseModel<JsonObject>> call, Throwable t) {
                // Network failures for a destroyed owner are only logged; otherwise the raw
                // exception message goes to the caller without any prefix.
                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("subscribe_api", "subscribe_failure_Lifecycle_DESTROYED_" + t.getMessage());
                    return;
                }
                if (stateInterface != null)
                    stateInterface.onFailure(t.getMessage());
                LoganHelper.DataStoreModuleReport("subscribe_api", "onFailure_msg_" + t.getMessage());

            }
        });
    }

    /**
     * 主播解订阅接口
     */
    public static void requestUnSubscribeApi(Context context, LifecycleOwner lifecycleOwner, String streamerId, RequestUtils.StateInterface stateInterface) {
        // Mirrors requestSubscribeApi without a source: the same empty-id and numeric-id rules
        // apply, and on success the subscription flag is cleared instead of set.
        if (TextUtils.isEmpty(streamerId)) {
            if (stateInterface != null) {
                stateInterface.onFailure("streamerID is null");
                LoganHelper.DataStoreModuleReport("un_subscribe_api", "un_subscribe_failure_streamerID is null");

            }
            return;
        }
        Long sId = Long.valueOf(streamerId);
        SubscribeBean subscribeBean = new SubscribeBean();
        subscribeBean.setStreamerID(sId);
        RequestClient.getApi(AuthApi.class, context).unSubscribeApi(subscribeBean).enqueue(new Callback<BaseModel<JsonObject>>() {
            @Override
            public void onResponse(Call<BaseModel<JsonObject>> call, Response<BaseModel<JsonObject>> response) {
                LoganHelper.DataStoreModuleReport("un_subscribe_api", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));

                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("un_subscribe_api", "un_subscribe_success_Lifecycle_DESTROYED");
                    return;
                }
                BaseModel<JsonObject> model = response.body();
                // Unlike subscribe, success needs no data payload: any parsed body whose isSuccess
                // holds counts.
                if (model != null && model.isSuccess()) {
                    ToastUtils.toastShort(context, LanguageUtils.getInstance().getString("gss_res_unfollowed_streamer"));
                    // Sets the LiveViewModel subscription state to false for this id before
                    // onSuccess, keeping subscribe and unsubscribe symmetric.
                    getLiveViewModel().changeSubscribeData(sId, false);
                    if (stateInterface != null)
                        stateInterface.onSuccess();
                } else {
                    if (stateInterface != null)
                        stateInterface.onFailure("un_subscribe failure," + response.message());
                    LoganHelper.DataStoreModuleReport("un_subscribe_api", "un_subscribe_failure_" + response.message());

                }
            }

            @Override
            public void onFailure(Call<BaseModel<JsonObject>> call, Throwable t) {
                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("un_subscribe_api", "un_subscribe_failure_Lifecycle_DESTROYED_" + t.getMessage());
                    return;
                }
                if (stateInterface != null)
                    stateInterface.onFailure(t.getMessage());
                LoganHelper.DataStoreModuleReport("un_subscribe_api", "onFailure_msg_" + t.getMessage());

            }
        });
    }


    /**
     * Result listener without payload, used by login, subscribe, unsubscribe and perk settings.
     * Each request makes at most one of the two calls, and none when the lifecycle guard returns
     * early.
     */
    public interface StateInterface {
        void onSuccess();

        /**
         * msg is a prefixed summary, the HTTP reason phrase or a throwable message; a throwable
         * message may be null, which the prefixed forms turn into the text "null".
         */
        void onFailure(String msg);
    }

    /**
     * 融合短视频
     */
    public static void requestShortVideoList(Context context, LifecycleOwner lifecycleOwner) {
        // Fetches recommended short videos and publishes the result to the LiveViewModel
        // short-video cache. There is no callback parameter, so observers of that LiveData are the
        // only consumers.
        RecommendVideoBody recommendVideoBody = new RecommendVideoBody(3, 20, 0);

        // Passes the access token left in GSSLib by the last successful login.
        RequestClient.getApi(AuthApi.class, context)
                .getRecommendVideo(GSSLib.getAccessToken(), recommendVideoBody)
                .enqueue(new Callback<BaseModel<VideoListBean>>() {
            @Override
            public void onResponse(Call<BaseModel<VideoListBean>> call, Response<BaseModel<VideoListBean>> response) {
                LoganHelper.DataStoreModuleReport("Short_Video_Api", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));

                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("Short_Video_Api", "Short_Video_Api_success_Lifecycle_DESTROYED");
                    return;
                }
                // Publishes the body whatever its status: a non-2xx response puts a null value
                // into the cache, so observers must handle null as well as unsuccessful models.
                BaseModel<VideoListBean> model = response.body();
                getLiveViewModel().getShortVideoInfoDataCache().setValue(model);
                LoganHelper.DataStoreModuleReport("Short_Video_Api", "Short_Video_Api_success_" + response.message());

            }

            @Override
            public void onFailure(Call<BaseModel<VideoListBean>> call, Throwable t) {
                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("Short_Video_Api", "Short_Video_Api_failure_Lifecycle_DESTROYED_" + t.getMessage());
                    return;
                }
                // A network failure publishes a synthetic model with code -2, matching the login
                // convention, so observers see an error instead of getting no update.
                BaseModel<VideoListBean> error = new BaseModel<>();
                error.setCode(-2);
                error.setMessage(t.getMessage());
                getLiveViewModel().getShortVideoInfoDataCache().setValue(error);
                LoganHelper.DataStoreModuleReport("Short_Video_Api", "onFailure_msg_" + t.getMessage());
            }
        });
    }


    /***
     * Perk开关设置
     */
    public static void requestUpdatePerkEffects(Context context, LifecycleOwner lifecycleOwner, HashMap<String, Object> settings, StateInterface stateInterface) {
        // Updates perk effect settings by wrapping the caller's map under a single "settings" key,
        // so the request body has exactly one top-level entry.
        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("settings", settings);
        RequestClient.getApi(AuthApi.class, context)
                .updatePerkEffectsApi(bodyMap)
                .enqueue(new Callback<BaseModel<Object>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                        String logId = response.raw().header("x-logid", "");
                        LoganHelper.DataStoreModuleReport("PerkEffectsSetting", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + logId);
                        // Like the channel helpers, and unlike login, this also treats a null
                        // owner the same as a destroyed one.
                        if (lifecycleOwner == null || lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            LoganHelper.DataStoreModuleReport("PerkEffectsSetting", "Api_success_Lifecycle_DESTROYED-logId-" + logId);
                            return;
                        }
                        // All three conditions must hold: 2xx status, a parsed body and body-level
                        // success. stateInterface is called here without a null check, so callers
                        // must pass one.
                        if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                            LoganHelper.DataStoreModuleReport("PerkEffectsSetting", "Api-success-logId-" + logId);
                            stateInterface.onSuccess();
                        } else {
                            stateInterface.onFailure(response.message());
                            LoganHelper.DataStoreModuleReport("PerkEffectsSetting", "Api-failure-" + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                        // The network-failure path has no lifecycle check and reports to
                        // stateInterface whatever the owner's state.
                        LoganHelper.DataStoreModuleReport("PerkEffectsSetting", "Api-net-failure-" + t.getMessage());
                        stateInterface.onFailure(t.getMessage());
                    }
                });
    }


    /**
     * 首页频道接口
     */
    public static void getChannels(Context context, String type, LifecycleOwner owner, DataStateInterface stateInterface) {
        // Loads home channels, adding "type" only when it is non-empty, so a null or empty type
        // sends an empty body.
        HashMap<String, Object> bodyMap = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            bodyMap.put("type", type);
        }
        requestChannels(context, owner, stateInterface, bodyMap);
    }

    /**
     * 首页刷新
     */
    public static void synChannels(Context context, String type, boolean b, LifecycleOwner owner, DataStateInterface stateInterface) {
        // Refresh variant of getChannels: the same body plus "b": 1 when b is true. With b false
        // it matches getChannels; for example, type "live" with b true sends both type and b.
        HashMap<String, Object> bodyMap = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            bodyMap.put("type", type);
        }
        if (b) {
            bodyMap.put("b", 1);
        }
        requestChannels(context, owner, stateInterface, bodyMap);
    }

    /**
     * 频道网络请求
     */
    private static void requestChannels(Context context, LifecycleOwner owner, DataStateInterface stateInterface, HashMap<String, Object> bodyMap) {
        // Shared by getChannels and synChannels. Results go only to the DataStateInterface and not
        // to any ViewModel, and every report uses the tag getChannels_V2.
        RequestClient.getApi(AuthApi.class, context)
                .getHomeChannels(bodyMap)
                .enqueue(new Callback<BaseModel<ChannelInfoList>>() {
                    @Override
                    public void onResponse(Call<BaseModel<ChannelInfoList>> call, Response<BaseModel<ChannelInfoList>> response) {
                        String logId = response.raw().header("x-logid", "");
                        LoganHelper.DataStoreModuleReport("getChannels_V2", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + logId);
                        // A null owner is treated like a destroyed one, so passing null suppresses
                        // every callback on this path.
                        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            LoganHelper.DataStoreModuleReport("getChannels_V2", "Api_success_Lifecycle_DESTROYED-logId-" + logId);
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            BaseModel<ChannelInfoList> baseModel = response.body();
                            // Only isSuccess is checked before the whole model goes to onSuccess,
                            // so its data may still be null.
                            if (baseModel.isSuccess()) {
                                LoganHelper.DataStoreModuleReport("getChannels_V2", "Api_success-logId-" + logId);
                                if (stateInterface != null) {
                                    stateInterface.onSuccess(baseModel);
                                }
                            } else {
                                LoganHelper.DataStoreModuleReport("getChannels_V2", "Api-failure-" + baseModel.getMessage());
                                if (stateInterface != null) {
                                    stateInterface.onFailure(baseModel.getMessage());
                                }
                            }
                        } else {
                            LoganHelper.DataStoreModuleReport("getChannels_V2", "Api-sever-failure-" + response.message());
                            if (stateInterface != null) {
                                stateInterface.onFailure(response.message());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<ChannelInfoList>> call, Throwable t) {
                        LoganHelper.DataStoreModuleReport("getChannels_V2", "Api-net-failure-" + t.getMessage());
                        // Unlike perk settings, the network-failure path here also applies the
                        // lifecycle guard, after the error has been logged.
                        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            LoganHelper.DataStoreModuleReport("getChannels_V2", "Api_success_failure_DESTROYED-message-" + t.getMessage());
                            return;
                        }
                        if (stateInterface != null) {
                            stateInterface.onFailure(t.getMessage());
                        }
                    }
                });
    }


    /**
     * 加入频道
     */
    public static void joinChannel(Context context, long channelId, LifecycleOwner owner, DataStateInterface stateInterface) {
        // Joins a channel by numeric id. On success with data it stores the channel data in
        // HomeViewModel before calling onSuccess with the full model.
        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("channelID", channelId);
        RequestClient.getApi(AuthApi.class, context)
                .joinChannel(bodyMap)
                .enqueue(new Callback<BaseModel<ChannelBean.DataBean>>() {
                    @Override
                    public void onResponse(Call<BaseModel<ChannelBean.DataBean>> call, Response<BaseModel<ChannelBean.DataBean>> response) {
                        String logId = response.raw().header("x-logid", "");
                        LoganHelper.DataStoreModuleReport("joinChannel", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + logId);
                        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            LoganHelper.DataStoreModuleReport("joinChannel", "Api_success_Lifecycle_DESTROYED-logId-" + logId);
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            BaseModel<ChannelBean.DataBean> baseModel = response.body();
                            // The LiveData getter is cast to MutableLiveData in order to call
                            // setValue, which throws ClassCastException if the HomeViewModel
                            // getter returns a different type.
                            if (baseModel.isSuccess() && baseModel.getData() != null) {
                                ((MutableLiveData) getHomeViewModel().getChannelInfoData()).setValue(baseModel.getData());
                                LoganHelper.DataStoreModuleReport("joinChannel", "Api_success-logId-" + logId);
                                if (stateInterface != null) {
                                    stateInterface.onSuccess(baseModel);
                                }
                            } else {
                                LoganHelper.DataStoreModuleReport("joinChannel", "Api-failure-" + baseModel.getMessage());
                                if (stateInterface != null) {
                                    stateInterface.onFailure(baseModel.getMessage());
                                }
                            }
                        } else {
                            LoganHelper.DataStoreModuleReport("joinChannel", "Api-sever-failure-" + response.message());
                            if (stateInterface != null) {
                                stateInterface.onFailure(response.message());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<ChannelBean.DataBean>> call, Throwable t) {
                        LoganHelper.DataStoreModuleReport("joinChannel", "Api-net-failure-" + t.getMessage());
                        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            LoganHelper.DataStoreModuleReport("joinChannel", "Api_success_failure_DESTROYED-message-" + t.getMessage());
                            return;
                        }
                        if (stateInterface != null) {
                            stateInterface.onFailure(t.getMessage());
                        }
                    }
                });
    }

    /**
     * 刷新频道
     */
    public static void getChannel(Context context, long channelId, LifecycleOwner owner, DataStateInterface stateInterface) {
        // Refreshes a channel with the same body shape as joinChannel; the two differ in how a
        // body-level failure is reported.
        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("channelID", channelId);
        RequestClient.getApi(AuthApi.class, context)
                .refreshChannel(bodyMap)
                .enqueue(new Callback<BaseModel<ChannelBean.DataBean>>() {
                    @Override
                    public void onResponse(Call<BaseModel<ChannelBean.DataBean>> call, Response<BaseModel<ChannelBean.DataBean>> response) {
                        String logId = response.raw().header("x-logid", "");
                        LoganHelper.DataStoreModuleReport("refreshChannel", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + logId);
                        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            LoganHelper.DataStoreModuleReport("refreshChannel", "Api_success_Lifecycle_DESTROYED-logId-" + logId);
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            BaseModel<ChannelBean.DataBean> baseModel = response.body();
                            // Only a successful result with data updates the shared channel
                            // LiveData; a failed body leaves the previous value in place.
                            if (baseModel.isSuccess() && baseModel.getData() != null) {
                                ((MutableLiveData) getHomeViewModel().getChannelInfoData()).setValue(baseModel.getData());
                                LoganHelper.DataStoreModuleReport("refreshChannel", "Api_success-logId-" + logId);

                            }
                            // onSuccess is called for any parsed 2xx body, even when isSuccess is
                            // false or data is null, so callers must inspect the model themselves.
                            if (stateInterface != null) {
                                stateInterface.onSuccess(baseModel);
                            }
                        } else {
                            LoganHelper.DataStoreModuleReport("refreshChannel", "Api-sever-failure-" + response.message());
                            if (stateInterface != null) {
                                stateInterface.onFailure(response.message());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseModel<ChannelBean.DataBean>> call, Throwable t) {
                        LoganHelper.DataStoreModuleReport("refreshChannel", "Api-net-failure-" + t.getMessage());
                        if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                            LoganHelper.DataStoreModuleReport("refreshChannel", "Api_success_failure_DESTROYED-message-" + t.getMessage());
                            return;
                        }
                        if (stateInterface != null) {
                            stateInterface.onFailure(t.getMessage());
                        }
                    }
                });
    }


    /**
     * 送礼物
     */
    public static void sendGiftRequest(Context context, String streamerId, Long channelId, String giftId, long giftNum, int stage, DataStateInterface stateInterface) {
        // Builds the gift body from the arguments plus a client timestamp. No lifecycle owner is
        // taken, so results are delivered regardless of any screen's state.
        SendBeanBody sendBean = new SendBeanBody();
        sendBean.setChannelID(channelId);
        sendBean.setGiftID(giftId);
        sendBean.setNum(giftNum);
        sendBean.setStage(stage);
        sendBean.setStreamerID(streamerId);
        // t is the current epoch time in milliseconds, taken when the body is built.
        sendBean.setT(System.currentTimeMillis());
        // The access token stored at login is passed alongside the body.
        RequestClient.getApi(AuthApi.class, context).sendGift(GSSLib.getAccessToken(), sendBean).enqueue(new Callback<BaseModel<SendGiftBean>>() {
            @Override
            public void onResponse(Call<BaseModel<SendGiftBean>> call, Response<BaseModel<SendGiftBean>> response) {
                LoganHelper.DataStoreModuleReport("SendGift", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                // A null body covers non-2xx statuses, which Retrofit leaves unparsed, and it is
                // the only case onResponse treats as failure.
                if (response.body() == null) {
                    if (stateInterface != null) {
                        stateInterface.onFailure(response.message());
                    }
                    LoganHelper.w("FE_SendGift_SendFailure_web->response.message(): " + response.message());
                    return;
                }
                BaseModel<SendGiftBean> baseModel = response.body();
                // Any parsed body counts as success here, even one whose isSuccess is false, so
                // the caller must check the model's code. Logging here goes through LoganHelper.w
                // instead of the module report.
                if (stateInterface != null) {
                    stateInterface.onSuccess(baseModel);
                }
                LoganHelper.w("FE_SendGift_SendSuccess_web->response.message(): " + response.message());
            }

            @Override
            public void onFailure(Call<BaseModel<SendGiftBean>> call, Throwable t) {
                LoganHelper.w("FE_SendGift_SendFailure_web->response.message(): " + t.getMessage());
                if (stateInterface != null) {
                    stateInterface.onFailure(t.getMessage());
                }
            }
        });
    }

    /**
     * Result listener that hands back the whole BaseModel as a raw type, used by the channel and
     * gift helpers. Each request makes at most one call, and none when the lifecycle guard returns
     * early.
     */
    public interface DataStateInterface {
        /**
         * The data type inside the model depends on the helper: ChannelInfoList for channel lists,
         * ChannelBean.DataBean for join and refresh, and SendGiftBean for gifts. Callers cast
         * accordingly.
         */
        void onSuccess(BaseModel baseModel);

        void onFailure(String msg);
    }

}
