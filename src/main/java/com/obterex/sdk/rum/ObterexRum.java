/*
 * Runs RUM event reporting as an SDK module. One shared instance owns a RumEventQueue, and
 * traceEvent passes an event to it only when a queue exists and the sampler accepts the event. The
 * queue comes from setRUMDefaultConfig, or, if that never made one, from keys read in initialize,
 * which also starts network-change tracking and sampling. The traceServiceMonitoring overloads and
 * the network and lifecycle hooks build typed events and call trace on them. Pause, stop and
 * resume save, flush and restore the queue so that queued events outlast backgrounding.
 */
package com.obterex.sdk.rum;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.rum.events.RumAppBackgroundEvent;
import com.obterex.sdk.rum.events.RumAppForegroundEvent;
import com.obterex.sdk.rum.events.RumAppNetworkSwitchEvent;
import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.rum.events.RumServiceMonitoringEvent;
import com.obterex.sdk.utils.ContextUtils;
import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public class ObterexRum extends BaseModule {
    private final static String LOG_TAG = ObterexRum.class.getSimpleName();
    
    /**
     * Assigned once in the static block below, so getInstance returns the same object every time.
     */
    private static final ObterexRum instance;

    private boolean isRUMInit;

    static {
        // Static blocks run in source order, so this line is logged before the instance is
        // created, when the class is first used.
        Log.d("CI_Version", "DW SDK lib:"+BuildConfig.LIBRARY_PACKAGE_NAME+",Version:"+BuildConfig.ciSDKVersion+",commitId:"+BuildConfig.ciGitCommitId+",buildTime:"+BuildConfig.ciBuildTime);
    }

    private RumEventQueue eventQueue;

    public static ObterexRum getInstance() {
        return instance;
    }

    static {
        instance = new ObterexRum();
        // isRUMInit tells initialize whether setRUMDefaultConfig has already made a queue.
        instance.isRUMInit = false;
    }

    public void setRUMDefaultConfig(Activity activity, String rumAppId, String rumAppKey, String rumAppTag, String rumVersion, String rumEndpoint, int rumThreshold) {
        KGLog.i(LOG_TAG, "[setRUMDefaultConfig] logServerUrl: ", rumEndpoint);
        // Stores the activity; initialize later gets the current activity from ContextUtils for
        // the network listener.
        ContextUtils.initialize(activity, null, null);
        try {
            String moduleName = "rum";
            // Registers this module under "rum" among the SDK's enabled modules; a failure here is
            // printed and does not stop the queue setup below.
            BaseModule instance = ObterexSdk.getModuleByName(moduleName);
            ObterexSdk.enabledModules.put(moduleName, instance);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If any of id, key or tag is null, isRUMInit stays false and no queue is made, so
        // initialize builds the queue from its config instead.
        if (rumAppId != null && rumAppKey != null && rumAppTag != null) {
            isRUMInit = true;
            eventQueue = new RumEventQueue(rumAppId, rumAppTag, rumAppKey, rumVersion, rumEndpoint, rumThreshold);
        }
    }


    @Override
    public void initialize(JSONObject config) throws Exception {
        // A second call returns at once and keeps the first config and queue.
        if (isModuleInitialized())
            return;

        try {
            if (!isRUMInit) {
                // getString throws when a key is missing; the catch below only logs, so
                // moduleInitialized stays false and a later call can try again.
                String rumAppId = config.getString("rum_app_id");
                String rumAppTag = config.getString("rum_app_tag");
                String rumAppKey = config.getString("rum_app_key");
                String rumVersion = config.getString("rum_version");
                String rumEndpoint = config.getString("log_server_url");
                // With the default threshold of 1, the queue sends every event as soon as it is
                // added.
                int rumThreshold = config.has("cache_threshold") ? config.getInt("cache_threshold") : 1;
                KGLog.i(LOG_TAG, "[ObterexRum|initialize]==> rum init, logServer: ", rumEndpoint);
                eventQueue = new RumEventQueue(rumAppId, rumAppTag, rumAppKey, rumVersion, rumEndpoint, rumThreshold);
            }
            // Network Change Listener
            NetworkChangeReceiver.initialize(ContextUtils.getCurrentActivity());
            // init sampling config
            JSONObject samplingConfig = config.optJSONObject("sampling");
            // optJSONObject returns null when "sampling" is absent or is not an object, and the
            // sampler receives that null.
            RumSampler.getInstance().initialize(samplingConfig);

            this.moduleConfig = config;

            // Set last, so it is true only when every step above succeeded.
            moduleInitialized = true;
        } catch (Exception e) {
            KGLog.e(LOG_TAG, "RUM module initialize failed");
        }
    }

    public void flush() {
        // Requires a queue from setRUMDefaultConfig or initialize; onStop checks for one before
        // calling.
        eventQueue.forceFlush();
    }

    public void traceEvent(RumBaseEvent event) {
        // Events are dropped without notice when there is no queue yet or the sampler rejects
        // them.
        if (eventQueue != null && RumSampler.getInstance().isEventShouldBeSent(event)) {
            eventQueue.add(event);
        }
    }

    public void traceServiceMonitoringWithBundle(Bundle bundle) {
        KGLog.i(LOG_TAG, "ObterexRum traceServiceMonitoringWithBundle bundle = " + bundle);
        // Keys missing from the bundle come through as null for the strings and 0 for the int and
        // long values.
        traceServiceMonitoring(
                bundle.getString("rumServiceName"),
                bundle.getString("rumServiceUrl"),
                bundle.getString("rumHttpStatus"),
                bundle.getInt("rumRequestLatency"),
                bundle.getInt("rumRequestSize"),
                bundle.getInt("rumResponseSize"),
                bundle.getString("rumTargetUserId"),
                bundle.getString("rumRequestId"),
                bundle.getString("rumGameServerId"),
                bundle.getLong("rumRequestTs"),
                bundle.getLong("rumResponseTs")
        );
    }


    public void traceServiceMonitoring(String serviceName, String serviceUrl,
                                       String httpStatus, int requestLatency, int requestSize, int responseSize) {
        new RumServiceMonitoringEvent(serviceName, serviceUrl, httpStatus, requestLatency, requestSize, responseSize)
                .trace();
    }

    public void traceServiceMonitoring(String serviceName, String serviceUrl,
                                       String httpStatus, int requestLatency, int requestSize, int responseSize,
                                       String targetAccountId) {
        new RumServiceMonitoringEvent(serviceName, serviceUrl, httpStatus, requestLatency, requestSize, responseSize,
                targetAccountId)
                .trace();
    }

    public void traceServiceMonitoring(String serviceName, String serviceUrl,
                                       String httpStatus, int requestLatency, int requestSize, int responseSize,
                                       String targetAccountId, String requestId, String serverId, long requestTs,
                                       long responseTs) {
        new RumServiceMonitoringEvent(serviceName, serviceUrl, httpStatus, requestLatency, requestSize, responseSize,
                targetAccountId, requestId, serverId, requestTs, responseTs)
                .trace();
    }

    public void traceServiceMonitoring(String serviceName, String serviceUrl,
                                       String httpStatus, int requestLatency, int requestSize, int responseSize,
                                       String targetAccountId, String requestId, String serverId, long requestTs,
                                       long responseTs, String extra) {
        new RumServiceMonitoringEvent(serviceName, serviceUrl, httpStatus, requestLatency, requestSize, responseSize,
                targetAccountId, requestId, serverId, requestTs, responseTs, extra)
                .trace();
    }

    public void onNetworkChange(String oldType, String newType) {
        KGLog.i(LOG_TAG, "Network changed: " + oldType + "-->" + newType);
        new RumAppNetworkSwitchEvent(oldType, newType).trace();
    }

    @Override
    public void onPause() {
        if (eventQueue != null) {
            // The background event is traced before save, so unless adding it triggers a send, it
            // is stored with the rest rather than sent now.
            new RumAppBackgroundEvent().trace();
            eventQueue.save();
        }
    }

    @Override
    public void onStop() {
        if (eventQueue != null) {
            // Sends whatever is still queued; after onPause has saved and cleared the queue, this
            // is often nothing.
            flush();
        }
    }

    @Override
    public void onResume() {
        if (eventQueue != null) {
            // Saved events are added back before the foreground event, so they stay ahead of it in
            // the queue.
            eventQueue.restore();
            new RumAppForegroundEvent().trace();
        }
    }
}
