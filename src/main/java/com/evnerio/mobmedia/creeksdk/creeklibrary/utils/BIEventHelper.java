/*
 * Builds one shared analytics record from device and app details. For each reported event it
 * stamps that record with the event name, time, network type and advertising id, serializes it to
 * JSON and writes it to two logs. init must run first, because reportEvent and updateChannel
 * return without effect while the record is null. The advertising id is fetched on a background
 * task; until it arrives, events carry an empty id and each such event tries the fetch again.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BIBasicBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BIProperties;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

public class BIEventHelper {
    private static final String TAG = "BIEventHelper";

    public static final String EVENT_LAUNCH_START  = "launch_start";
    public static final String EVENT_LAUNCH_END    = "launch_end";

    public static final String EVENT_SESSION_START = "session_start";
    public static final String EVENT_SESSION_END   = "session_end";

    /**
     * Created by init and reused; every reportEvent overwrites its event fields in place instead
     * of building a new record.
     */
    private BIBasicBean biBasicBean;
    private Context applicationContext;

    /**
     * Cached advertising id; null or empty means it has not been fetched or the fetch failed, and
     * the next event then retries.
     */
    private String sGaid;
    private GoogleAdvertIdTask asyncTask;
    private volatile static BIEventHelper biEventHelper;

    private BIEventHelper() {}

    public static BIEventHelper getInstance() {
        if (biEventHelper == null) {
            synchronized (BIEventHelper.class) {
                if (biEventHelper == null) {
                    biEventHelper = new BIEventHelper();
                }
            }
        }
        return biEventHelper;
    }

    public void init(Context context, String appversion, String channel, String appkey,
                     String gameid, String lang) {
        // Keeps the application context rather than the caller's, because reportEvent and the id
        // fetch use it long after init returns.
        this.applicationContext = context.getApplicationContext();

        String packageName = DeviceUtils.getPackageInfo(context);
        String bundleVersion = DeviceUtils.getVersionName(context);
        String model = DeviceUtils.getDeviceName();
        String androidId = DeviceUtils.getAndroidId(context);
        String locale = Locale.getDefault().toString();

        biBasicBean = new BIBasicBean(packageName, "3.0", appkey, "SDK", appversion, "", packageName);

        BIProperties biProperties = new BIProperties(bundleVersion, gameid, channel, "Android",
                DeviceUtils.getAndroidVersion(), DeviceUtils.getSDKversionName(), model);
        biProperties.setAndroidId(androidId);
        // The Android id fills both the android id and the device id properties.
        biProperties.setDeviceId(androidId);
        biProperties.setDeviceLang(locale);
        biProperties.setLang(lang);
        biBasicBean.setProperties(biProperties);
    }

    public void updateChannel() {
        if (biBasicBean == null) {
            return;
        }
        // Only replaces the session id with a fresh random UUID; no channel value is changed here.
        biBasicBean.setSessionId(UUID.randomUUID().toString());
    }

    public void reportEvent(String event) {
        if (biBasicBean == null) {
            return;
        }
        biBasicBean.setEvent(event);
        long eventTs = System.currentTimeMillis();
        biBasicBean.setEventTs(eventTs);
        String newworkType = NetworkUtils.getNetworkTypeStr(applicationContext);

        BIProperties biProperties = biBasicBean.getProperties();
        // With no cached id, the event is logged with an empty gaid and a fetch starts, so the
        // fetched id appears only on later events.
        if (TextUtils.isEmpty(sGaid)) {
            biProperties.setGaid("");
            updateGoogleClientInfo(applicationContext);
        } else {
            biProperties.setGaid(sGaid);
        }
        biProperties.setNetwork(newworkType);

        String biLog = GsonUtils.bean2Json(biBasicBean);
        LoganHelper.w("info:" + biLog);
        LogHelper.i(TAG, biLog);
    }

    public void updateGoogleClientInfo(Context context) {
        if (TextUtils.isEmpty(sGaid)) {
            // Four cases: no task creates and starts one; a RUNNING task is left alone; a FINISHED
            // task is replaced, because an AsyncTask runs only once; a PENDING task, created but
            // not started, is executed as it is.
            if (asyncTask == null || asyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                if (asyncTask == null || asyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                    asyncTask = new GoogleAdvertIdTask(context) {
                        @Override
                        protected void onPostExecute(String result) {
                            // AsyncTask delivers this on the main thread; a null or empty result
                            // leaves sGaid empty, so the next reportEvent retries.
                            sGaid = result;
                            LoganHelper.w("GameEnv: get advertId [" + result + "]");
                        }
                    };
                }
                asyncTask.execute();
            }
        }
    }

    private static class GoogleAdvertIdTask extends AsyncTask<Void, Void, String> {

        /**
         * Weak, so a pending lookup does not keep the context alive; if the context is gone,
         * adInfo stays null and the task returns "".
         */
        private final WeakReference<Context> activityReference;
        public GoogleAdvertIdTask(Context context) {
            activityReference = new WeakReference<Context>(context);
        }

        @Override
        protected String doInBackground(Void... params) {
            AdvertisingIdClient.Info adInfo = null;
            Context context = activityReference.get();
            if (context != null) {
                try {
                    // Each caught failure below is printed and leaves adInfo null, which becomes
                    // an empty id.
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String advId = null;
            try{
                // Gives "" when the lookup failed; if a NullPointerException is caught here, the
                // result is null, which callers also treat as empty.
                advId = adInfo != null ? adInfo.getId() : "";
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return advId;
        }
    }
}
