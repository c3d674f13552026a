/*
 * A singleton module that loads marketing helpers named in its config and then forwards start,
 * stop, pause, resume, destroy, login and install-referrer events to each one. initialize reads
 * the "adapters" array and lowercases each name. It then reads that helper's config object under
 * the same lowercase key, resolves the helper singleton by reflection, initializes it and stores
 * it by name. Any failure is caught and logged rather than rethrown. The module is then left
 * uninitialized, so a later call starts over, while helpers stored before the failure stay in the
 * map.
 */
package com.obterex.sdk.marketing;

import android.content.Context;
import android.content.Intent;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.KGLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexMarketing extends BaseModule {

    private static final String LOG_TAG = ObterexMarketing.class.getSimpleName();

    private static final ObterexMarketing instance = new ObterexMarketing();

    /**
     * A plain HashMap with no synchronization, filled in initialize and read by every forwarding
     * method.
     */
    private Map<String, BaseMarketingHelper> marketingHelpers = new HashMap<>();

    private ObterexMarketing() {}

    public static ObterexMarketing getInstance() {
        return instance;
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        // Once one initialize call has succeeded, later calls return at once without rereading the
        // config.
        if (isModuleInitialized()) {
            return;
        }

        try {
            JSONArray adapters = config.getJSONArray("adapters");
            for (int i = 0; i < adapters.length(); ++i) {
                // Because names are lowercased, the per-helper config object must use a lowercase
                // key; for example, "Adjust" in the array looks up "adjust".
                String name = adapters.getString(i).toLowerCase();
                JSONObject c = config.getJSONObject(name);
                BaseMarketingHelper helper = getHelper(name);
                helper.initialize(c);
                // A name listed twice replaces the earlier entry, but the helper's initialize runs
                // once for each occurrence.
                marketingHelpers.put(name, helper);
            }

            KGLog.i(LOG_TAG, "Enabled helpers: " + marketingHelpers.keySet());

            this.moduleConfig = config;
            moduleInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            KGLog.e(LOG_TAG, "Marketing Module initialize failed");
        }
    }

    private BaseMarketingHelper getHelper(String adapter) throws
            ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException
    {
        adapter = adapter.toLowerCase();
        // Example: "adjust" resolves to com.obterex.sdk.marketing.adjust.ObterexAdjustHelper; an
        // empty name throws on charAt(0).
        String className = String.format("com.obterex.sdk.marketing.%s.Obterex%c%sHelper", adapter, Character.toUpperCase(adapter.charAt(0)), adapter.substring(1));
        return (BaseMarketingHelper)ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public void onStart() {
        // Iteration order over the HashMap is unspecified, so helpers receive events in no fixed
        // order.
        for (String adapter : marketingHelpers.keySet()) {
            marketingHelpers.get(adapter).onStart();
        }
    }

    @Override
    public void onStop() {
        for (String adapter : marketingHelpers.keySet()) {
            marketingHelpers.get(adapter).onStop();
        }
    }

    @Override
    public void onPause() {
        for (String adapter : marketingHelpers.keySet()) {
            marketingHelpers.get(adapter).onPause();
        }
    }

    @Override
    public void onResume() {
        for (String adapter : marketingHelpers.keySet()) {
            marketingHelpers.get(adapter).onResume();
        }
    }

    @Override
    public void onDestroy() {
        for (String adapter : marketingHelpers.keySet()) {
            marketingHelpers.get(adapter).onDestroy();
        }
    }

    @Override
    public void onUserLogin(String userId) {
        for (String adapter : marketingHelpers.keySet()) {
            marketingHelpers.get(adapter).onUserLogin(userId);
        }
    }

    @Override
    public void onInstallReferrerReceiver(Context context, Intent intent) {
        for (String adapter : marketingHelpers.keySet()) {
            marketingHelpers.get(adapter).onInstallReferrerReceiver(context, intent);
        }
    }
}
