/*
 * Turns app lifecycle callbacks, user and payment hooks and direct trace calls into analytics
 * events, kept as a lazily created singleton. `initialize` takes the log server URL, app tag and
 * app key either from static fields on `ObterexSdk` or from the module config JSON, then builds
 * the `BiEventQueue` that later methods add to, save, restore and flush. Most trace and hook
 * methods hand their work to `limiter`, a `TaskLimiter` built with a limit of 1 on the shared
 * executor. Inside those tasks `kpiLoopId` is bumped before KPI, session, payment and transaction
 * events, and `customLoopId` before custom events. `traceLogWithTag` skips the queue and posts one
 * signed message straight to the log server. The advertising ID and Facebook anonymous ID are
 * looked up lazily and cached; a failed lookup caches "error".
 */
package com.obterex.sdk.bi;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dw.sdk.bi.Version;
import com.facebook.appevents.AppEventsLogger;
import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.bi.events.BiBaseEvent;
import com.obterex.sdk.bi.events.BiCustomEvent;
import com.obterex.sdk.bi.events.BiFinancePaymentEvent;
import com.obterex.sdk.bi.events.BiFinanceTransactionEvent;
import com.obterex.sdk.bi.events.BiKpiNewUserEvent;
import com.obterex.sdk.bi.events.BiKpiPaymentEvent;
import com.obterex.sdk.bi.events.BiKpiSessionEndEvent;
import com.obterex.sdk.bi.events.BiKpiSessionStartEvent;
import com.obterex.sdk.bi.events.EventTag;
import com.obterex.sdk.bi.helper.KGBiWatcher;
import com.obterex.sdk.bi.netprobe.NetProbeWatcher;
import com.obterex.sdk.internal.UserInfo;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;
import com.obterex.sdk.utils.ReflectionUtils;
import com.obterex.sdk.utils.SystemUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.limiter.TaskLimiter;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Its lifecycle, login, logout, payment and new-user hooks are overrides of `BaseModule`, so they
 * run only when the caller of that base type invokes them.
 */
public class ObterexBi extends BaseModule {

    /**
     * Created eagerly when the class loads, so `Version.print()` in the private constructor runs
     * once per process.
     */
    private static final ObterexBi instance = new ObterexBi();

    /**
     * Stays null until `initialize` gets through queue construction. Callers that check for null
     * silently drop work before then: `traceEvent(BiBaseEvent)`, `traceAction`, `traceRawEvent`,
     * `onResume`, `onPause` and `flush`.
     */
    private BiEventQueue eventQueue;

    /**
     * Plain ints that are changed only inside limiter tasks, so their increments depend on the
     * limiter running one task at a time. Nothing here resets them.
     */
    public int kpiLoopId = 0;
    public int customLoopId = 0;

    public final int MAX_LOOP_ID = 30;

    /**
     * Filled by `addExtendProperties` and emptied when the module is marked uninitialized.
     */
    public final JSONObject extendProperties = new JSONObject();

    /**
     * Written from a background thread started in `initialize`, so it reads false until that
     * device check finishes.
     */
    public boolean playServiceSupport;

    public static final String LOG_TAG = "[sdk-log-bi]";
    /**
     * Storage key under which the advertising ID, or "error", is persisted for `getGooglePlayAdId`
     * to fall back on.
     */
    public static final String KEY_GOOGLE_PLAY_AD_ID = "OBTEREX_BI_GOOGLE_PLAY_AD_ID";

    private String googlePlayAdId;
    private String facebookAnonId;
    private String installSource;

    public final TaskLimiter limiter = new TaskLimiter(1, ThreadUtil.executor());

    public static ObterexBi getInstance() {
        return instance;
    }

    public void setInstallSource(String installSource) {
        this.installSource = installSource;
    }

    private ObterexBi() {
        Version.print();
    }

    @Override
    public void initialize(JSONObject moduleConfig) throws Exception {
        // Repeat calls do nothing once a branch has set `moduleInitialized`. This also means the
        // watcher registrations at the end run only while the module is uninitialized.
        if (isModuleInitialized()) return;

        String biAppTag = null, biAppKey = null, biLogServerUrl = null;

        // All three statics must be non-null to take this branch, which uses a fixed data version
        // of "2.0" and a cache threshold of 1. If even one static is null, every value comes from
        // `moduleConfig` instead.
        if (!(ObterexSdk.biAppTag == null || ObterexSdk.biAppKey == null || ObterexSdk.biLogServerUrl == null)) {

            KGLog.d(LOG_TAG, "ObterexBi.initialize: BI Module initialize with obterexSDKInit");
            try {
                biAppTag = ObterexSdk.biAppTag;
                biAppKey = ObterexSdk.biAppKey;
                biLogServerUrl = ObterexSdk.biLogServerUrl;

                // Starts the ad ID lookup on its own thread, so the queue is built without waiting
                // for it.
                initializeGooglePlayAdId();
                eventQueue = new BiEventQueue(
                        biAppTag,
                        biAppKey,
                        "2.0",
                        biLogServerUrl,
                        1);

                // The module is flagged as initialized only after the queue exists. An exception
                // before this point leaves the flag false, so a later `initialize` call can retry.
                this.moduleConfig = moduleConfig;
                moduleInitialized = true;
                LocalStorageUtils.save("CONTEXT_UTILS_BI_APP_TAG", biAppTag);
            } catch (Exception e) {
                Log.w(LOG_TAG, "ObterexBi.initialize: BI Module initialize with sdkInit failed", e);
            }
        } else {
            KGLog.d(LOG_TAG, "ObterexBi.initialize: BI Module initialize with fpcs");

            try {
                // `getString` throws when a key is missing, and the catch below swallows that, so
                // one missing key leaves the module uninitialized. `cache_threshold` is the only
                // optional key and defaults to 1.
                biAppTag = moduleConfig.getString("bi_app_tag");
                biAppKey = moduleConfig.getString("bi_app_key");
                String dataVersion = moduleConfig.getString("data_version");
                biLogServerUrl = moduleConfig.getString("log_server_url");

                initializeGooglePlayAdId();
                eventQueue = new BiEventQueue(biAppTag, biAppKey, dataVersion, biLogServerUrl,
                        moduleConfig.has("cache_threshold") ? moduleConfig.getInt("cache_threshold") : 1);

                this.moduleConfig = moduleConfig;
                moduleInitialized = true;
                // These are written back so that traceLogWithTag, which reads only the ObterexSdk
                // statics, works after a moduleConfig init.
                ObterexSdk.biAppTag = biAppTag;
                ObterexSdk.biAppKey = biAppKey;
                ObterexSdk.biLogServerUrl = biLogServerUrl;
                // The app tag is persisted in both branches under the same storage key.
                LocalStorageUtils.save("CONTEXT_UTILS_BI_APP_TAG", biAppTag);
            } catch (Exception e) {
                Log.w(LOG_TAG, "ObterexBi.initialize: BI Module initialize with fpcs failed", e);
            }
        }
        // the app key signs log uploads, so it is not written to the log
        KGLog.d_F(LOG_TAG, "ObterexBi.initialize: {0} | {1}", ObterexSdk.biLogServerUrl, ObterexSdk.biAppTag);
        // These registrations run even if the chosen branch threw, because the catch blocks fall
        // through to here.
        NetProbeWatcher.Impl.registerNetProbe(KGTools.getActivity());
        KGBiWatcher.registerKGBiListener();
        // `checkPlayServices` runs off the calling thread, so `initialize` returns before
        // `playServiceSupport` is set.
        ThreadUtil.start(() -> playServiceSupport = DeviceUtils.checkPlayServices());
    }

    @Override
    public boolean isUserLoginRequired() {
        // Returning false lets the module trace events before any user has logged in.
        return false;
    }

    @Override
    public void setModuleInitialized(boolean moduleInitialized) {
        try {
            // The base flag is updated first; only a transition to false goes on to clear the
            // stored extension properties.
            super.setModuleInitialized(moduleInitialized);

            if (moduleInitialized) {
                return;
            }
            // Removes every key through the `keys()` iterator. A failure on one key is logged and
            // the loop moves on to the next.
            Iterator<String> iterator = extendProperties.keys();
            while (iterator.hasNext()) {
                try {
                    iterator.next();
                    iterator.remove();
                } catch (Exception e) {
                    Log.w(LOG_TAG, "ObterexBi.setModuleInitialized: setModuleInitialized.remove extendProperties error", e);
                }
            }
        } catch (Throwable e) {
            Log.w(LOG_TAG, "ObterexBi.setModuleInitialized: setModuleInitialized error", e);
        }
    }

    /**
     * Called only from the `onStop` task, after the session-end event has been added.
     */
    private void flush() {
        if (eventQueue != null) {
            eventQueue.forceFlush();
        }
    }

    public String getInstallSource() {
        return this.installSource;
    }

    /**
     * The null check happens at call time, but `eventQueue.add` runs later on the limiter.
     */
    public void traceEvent(BiBaseEvent biBaseEvent) {
        if (eventQueue != null) {
            // add event
            limiter.execute(() -> eventQueue.add(biBaseEvent));
        }
    }

    public void traceAction(String actionName, String ext) {
        // Both the report flag and an initialized queue are required; otherwise the action is
        // dropped with a warning.
        if (!ObterexSdk.isBiActionLogReport || eventQueue == null) {
            Log.w(LOG_TAG, "[ObterexBi|traceAction] ObterexSdk.isBiActionLogReport is false");
            return;
        }

        // add action
        limiter.execute(() -> {
            try {
                KGLog.i(LOG_TAG, "ObterexBi.traceAction: ", ext);

                // A throwaway Action-tagged base event supplies the common properties that get
                // nested under "properties".
                JSONObject eventJsonObject = new BiBaseEvent("", EventTag.Action).getProperties();

                JSONObject actionLog = new JSONObject();
                actionLog.put("event", "action");
                actionLog.put("action_name", actionName);
                UserInfo userInfo = ContextUtils.getCurrentUser();

                // `user_id` is the current uid, or the literal string "null" when there is no user
                // or the uid is empty.
                String unionId = null;
                if (userInfo != null) {
                    unionId = userInfo.getUid();
                }

                if (unionId != null && !unionId.isEmpty()) {
                    actionLog.put("user_id", unionId);
                } else {
                    actionLog.put("user_id", "null");
                }
                actionLog.put("session_id", ContextUtils.getSessionId());

                // A positive app live time goes into "ts". Otherwise the wall clock is used and
                // "ts_from" is set to "from_local". For example, a live time of 0 yields `ts =
                // System.currentTimeMillis()` plus that marker.
                long appDurationTime = SystemUtil.getAppLiveTime();
                if (appDurationTime > 0) {
                    actionLog.put("ts", appDurationTime);
                } else {
                    actionLog.put("ts", System.currentTimeMillis());
                    actionLog.put("ts_from", "from_local");
                }

                // `ext` must be JSON object text. Malformed text throws, the catch below logs it,
                // and the whole action is dropped.
                if (ext != null) {
                    JSONObject extJSONObject = new JSONObject(ext);
                    actionLog.put("ext", extJSONObject);
                }

                actionLog.put("properties", eventJsonObject);

                String eventLog = actionLog.toString();
                KGLog.i(LOG_TAG, "ObterexBi.traceAction action log: ", eventLog);

                // Actions go through `addActionLog` as a finished string rather than through
                // `add`.
                eventQueue.addActionLog(eventLog);
            } catch (Exception e) {
                Log.w(LOG_TAG, "[ObterexBi|traceAction] build action attributes failed", e);
            }
        });
    }

    /**
     * `toString()` runs when the task executes, so changes made to `jsonObject` before then are
     * included in what is queued.
     */
    public void traceRawEvent(JSONObject jsonObject) {
        if (eventQueue != null) {
            // add text to queue
            limiter.execute(() -> eventQueue.add(EventTag.Custom, jsonObject.toString()));
        }
    }

    @Deprecated
    public void traceMonitoringLog(String tag, String msgData) {
    }

    /**
     * `eventName` must be non-null, because a switch on a null String throws
     * `NullPointerException`. The reserved names map to KPI event classes and ignore `properties`.
     * "payment" traces two custom events, Core and Finance, for a single `kpiLoopId` increment.
     * Any other name becomes a Custom-tagged event and bumps `customLoopId`.
     */
    public void traceEvent(String eventName, JSONObject properties) {
        switch (eventName) {
            case "session_start":
                limiter.execute(() -> {
                    kpiLoopId++;
                    new BiKpiSessionStartEvent().trace();
                });
                break;
            case "session_end":
                limiter.execute(() -> {
                    kpiLoopId++;
                    new BiKpiSessionEndEvent().trace();
                });
                break;
            case "payment":
                limiter.execute(() -> {
                    kpiLoopId++;
                    new BiCustomEvent(eventName, EventTag.Core, properties).trace();
                    new BiCustomEvent(eventName, EventTag.Finance, properties).trace();
                });
                break;
            case "new_user":
                limiter.execute(() -> {
                    kpiLoopId++;
                    new BiKpiNewUserEvent().trace();
                });
                break;
            default:
                limiter.execute(() -> {
                    ++customLoopId;
                    new BiCustomEvent(eventName, EventTag.Custom, properties).trace();
                });
                break;
        }
    }

    /**
     * Runs on the caller's thread rather than the limiter. It reads only the `ObterexSdk` statics,
     * never `eventQueue`, and each of the five checks below returns on an empty value.
     */
    public void traceLogWithTag(String tag, String msgData) {
        KGLog.d_F(LOG_TAG, "ObterexBi.traceLogWithTag -> tag:{0}, data:{1}", tag, msgData);
        if (TextUtils.isEmpty(ObterexSdk.biLogServerUrl)) {
            Log.w(LOG_TAG, "ObterexBi.traceLogWithTag not work & biLogServerUrl is empty...");
            return;
        }

        if (TextUtils.isEmpty(ObterexSdk.biAppTag)) {
            Log.w(LOG_TAG, "ObterexBi.traceLogWithTag not work & biAppTag is empty...");
            return;
        }

        if (TextUtils.isEmpty(ObterexSdk.biAppKey)) {
            Log.w(LOG_TAG, "ObterexBi.traceLogWithTag not work & biAppKey is empty...");
            return;
        }

        if (TextUtils.isEmpty(msgData)) {
            Log.w(LOG_TAG, "ObterexBi.traceLogWithTag not work & msgData is empty...");
            return;
        }

        if (TextUtils.isEmpty(tag)) {
            Log.w(LOG_TAG, "ObterexBi.traceLogWithTag not work & tag is empty...");
            return;
        }

        // The tag is namespaced by the app tag; for example, app tag "game" and tag "login" give
        // "game.login".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ObterexSdk.biAppTag);
        stringBuilder.append(".");
        stringBuilder.append(tag);
        String tagStr = stringBuilder.toString();

        String timestamp = Long.toString(System.currentTimeMillis());
        // The signature is the MD5 of "tagStr:timestamp:appKey", for example "game.login:123:k"
        // when the timestamp is 123 and the key is "k".
        String signature = DeviceUtils.md5(String.format("%s:%s:%s", tagStr, timestamp, ObterexSdk.biAppKey));

        // The builder is cleared so it can be reused for the URL.
        stringBuilder.setLength(0);
        // The query carries `num=1` because the body is a single message.
        String url = stringBuilder.append(ObterexSdk.biLogServerUrl)
                .append("?")
                .append("tag=")
                .append(tagStr)
                .append("&")
                .append("timestamp=")
                .append(timestamp)
                .append("&")
                .append("num=1")
                .append("&")
                .append("signature=")
                .append(signature)
                .toString();

        // `msgData` is posted as the JSON body. Both callbacks only log the response.
        new KGRequest()
                .url(url)
                .body(new KGRequestBody().json(msgData))
                .post()
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        KGLog.d_F(LOG_TAG, "ObterexBi.traceLogWithTag.success: {0}", response);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        KGLog.w_F(LOG_TAG, "ObterexBi.traceLogWithTag.success: {0}", response);
                    }
                })
                .start();
    }

    /**
     * The constant names are already lowercase, so `getSDKLogLevelName` returns the same text as
     * `name()`.
     */
    public enum SDKLogLevel {

        info, warning, error;

        public String getSDKLogLevelName() {
            return this.name().toLowerCase();
        }

    }

    /**
     * Does nothing unless `ObterexSdk.sdkLog` is set. A null level simply leaves "log_level" out
     * of the "sdk_log" event.
     */
    public void traceSDKLogEvent(SDKLogLevel sdkLogLevel, String msg) {
        if (!ObterexSdk.sdkLog) {
            return;
        }

        // add event
        limiter.execute(() -> {
            JSONObject jsonObject = new JSONObject();
            if (sdkLogLevel != null) {
                JsonUtil.put(jsonObject, "log_level", sdkLogLevel.getSDKLogLevelName());
            }

            JsonUtil.put(jsonObject, "log_message", msg);

            ++customLoopId;
            new BiCustomEvent("sdk_log", EventTag.Custom, jsonObject).trace();
        });
    }

    /**
     * All eight strings are passed unchanged to the finance transaction event, which counts as a
     * KPI increment.
     */
    public void traceTransaction(String transactionType, String currencyChannel, String currencyId, String currencyAmount, String item_id, String item_number, String input_channel, String reason) {
        limiter.execute(() -> {
            kpiLoopId++;
            new BiFinanceTransactionEvent(transactionType, currencyChannel, currencyId, currencyAmount, item_id,
                    item_number, input_channel, reason).trace();
        });
    }

    @Override
    public void onNewUser(String serverId) {
        // Produces the same event as `traceEvent("new_user", ...)`.
        limiter.execute(() -> {
            kpiLoopId++;
            new BiKpiNewUserEvent().trace();
        });
    }

    /**
     * First traces a session start. It then sends an "eas_report" event that holds only those of
     * email, account type and social ID that are non-null.
     */
    @Override
    public void onUserLogin(String serverId) {
        limiter.execute(() -> {
            kpiLoopId++;
            new BiKpiSessionStartEvent().trace();

            UserInfo userInfo = ContextUtils.getCurrentUser();
            JSONObject jsonObject = new JSONObject();
            if (userInfo.getEmail() != null) {
                JsonUtil.put(jsonObject, "email", userInfo.getEmail());
            }

            if (userInfo.getAccountType() != null) {
                JsonUtil.put(jsonObject, "social_type", userInfo.getAccountType());
            }

            if (userInfo.getSocialId() != null) {
                JsonUtil.put(jsonObject, "social_id", userInfo.getSocialId());
            }

            customLoopId++;
            new BiCustomEvent("eas_report", jsonObject).trace();
        });
    }

    @Override
    public void onUserLogout() {
        limiter.execute(() -> {
            kpiLoopId++;
            new BiKpiSessionEndEvent().trace();
        });
    }

    /**
     * `optString` gives "" for a missing key. `orderId` serves as both the payment ID and the item
     * ID, and the input channel is fixed to "googleiap". The KPI and finance events share one
     * `kpiLoopId` increment.
     */
    @Override
    public void onPayment(String orderId, String skuId, String price, JSONObject paymentData) {
        limiter.execute(() -> {
            String realPrice = paymentData.optString("real_amount");
            String realCurrency = paymentData.optString("real_currency");
            String realCurrencyAmount = paymentData.optString("virtual_currency");
            String realCurrencyType = paymentData.optString("payment_type");

            String pId = orderId;
            String pItemId = orderId;
            String pInputChannel = "googleiap";

            kpiLoopId++;
            new BiKpiPaymentEvent(realPrice, realCurrency, pId, realCurrencyType, pItemId, skuId, pInputChannel,
                    realCurrencyAmount, "", "").trace();
            new BiFinancePaymentEvent(realPrice, realCurrency, pId, realCurrencyType, pItemId, skuId, pInputChannel,
                    realCurrencyAmount, "", "").trace();
        });
    }

    @Override
    public void onStart() {
        KGLog.d(LOG_TAG, "ObterexBi.onStart...");
        // Without a session ID no session-start event is traced.
        if (ContextUtils.getSessionId() == null) return;

        limiter.execute(() -> {
            ++kpiLoopId;
            new BiKpiSessionStartEvent().trace();
        });
    }

    @Override
    public void onResume() {
        if (eventQueue != null) {
            // Restoring on resume and saving on pause both run through the limiter, so they stay
            // in the same queue of tasks as the events.
            limiter.execute(() -> eventQueue.restoreAll());
        }
    }

    @Override
    public void onPause() {
        if (eventQueue != null) {
            limiter.execute(() -> eventQueue.saveAll());
        }
    }

    @Override
    public void onStop() {
        KGLog.d(LOG_TAG, "ObterexBi.onStop...");
        if (ContextUtils.getSessionId() == null) return;

        // The session-end event is traced before `flush` inside the same task, so it is part of
        // what gets flushed.
        limiter.execute(() -> {
            kpiLoopId++;
            new BiKpiSessionEndEvent().trace();
            flush();
        });
    }

    @Override
    public void onDestroy() {
        // Traces another session end, but unlike `onStop` it does not flush.
        if (ContextUtils.getSessionId() == null) return;

        limiter.execute(() -> {
            kpiLoopId++;
            new BiKpiSessionEndEvent().trace();
        });
    }

    /**
     * Reflection avoids a compile-time dependency on the Play services advertising client. The
     * lookup runs on a new thread, and any failure stores "error". That value is non-null, so it
     * is never retried and is also persisted.
     */
    private void initializeGooglePlayAdId() {
        KGLog.d(LOG_TAG, "ObterexBi.initializeGooglePlayAdId...");
        if (googlePlayAdId == null) {
            ThreadUtil.start(() -> {
                try {
                    String CLS_AdvertisingIdClient = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

                    Object result = ReflectionUtils.invokeStaticMethod(CLS_AdvertisingIdClient,
                            "getAdvertisingIdInfo",
                            new Class[]{Context.class}, ContextUtils.getCurrentActivity());
                    googlePlayAdId = (String) ReflectionUtils.invokeInstanceMethod(result,
                            "getId",
                            null);
                    KGLog.i(LOG_TAG, "ObterexBi.initializeGooglePlayAdId: ", googlePlayAdId);
                } catch (Throwable e) {
                    Log.w(LOG_TAG, "ObterexBi.initializeGooglePlayAdId Exception", e);
                    googlePlayAdId = "error";
                }
                // Reached after either success or failure. A null ID returned by `getId` is not
                // persisted.
                if (googlePlayAdId != null) {
                    KGLog.i(LOG_TAG, "ObterexBi.initializeGooglePlayAdId: save GoogleAdId: ", googlePlayAdId);
                    LocalStorageUtils.save(KEY_GOOGLE_PLAY_AD_ID, googlePlayAdId);
                }
            });
        }
    }

    /**
     * When the cached value is null, this starts the lookup, which is asynchronous, so the value
     * is usually still null right after. It then falls back to the ID persisted on an earlier run,
     * or returns null if none was ever saved.
     */
    public String getGooglePlayAdId() {
        KGLog.d(LOG_TAG, "ObterexBi.getGooglePlayAdId...");
        if (googlePlayAdId == null) {
            initializeGooglePlayAdId();
        }

        if (googlePlayAdId != null) {
            return googlePlayAdId;
        }

        String googlePlayAdIdFromLocal = LocalStorageUtils.retrieve(KEY_GOOGLE_PLAY_AD_ID, null);

        KGLog.i(LOG_TAG, "ObterexBi.getGooglePlayAdId -> get googleAdId from local: ", googlePlayAdIdFromLocal);
        return googlePlayAdIdFromLocal;
    }

    /**
     * Values go into `extendProperties`, which is cleared when the module is set uninitialized.
     */
    public void addExtendProperties(String key, String value) {
        JsonUtil.put(extendProperties, key, value);
    }

    /**
     * Double-checked locking on the singleton means the lookup runs once. A failure caches "error"
     * for the rest of the process.
     */
    public String getFacebookAnonId() {
        if (facebookAnonId == null) {
            synchronized (instance) {
                if (facebookAnonId == null) {
                    try {
                        facebookAnonId = AppEventsLogger.getAnonymousAppDeviceGUID(KGTools.getActivity());
                    } catch (Throwable e) {
                        Log.w(LOG_TAG, "ObterexBi.getFacebookAnonId: get facebook anonId error", e);
                        facebookAnonId = "error";
                    }
                }
            }
        }
        return facebookAnonId;
    }
}
