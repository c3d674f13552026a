/*
 * Loads the helper adapters listed in the module config and passes lifecycle and login callbacks
 * on to them. initialize reads the "adapters" names, resolves each to a helper singleton by
 * reflection, initializes it with the config object stored under the same lowercased name, and
 * keeps it in a map keyed by that name. onStart and onUserLogin then iterate the map, in HashMap
 * order, so only helpers that were stored reach these calls.
 */
package com.obterex.sdk.caffeine;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.KGLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexCaffeine extends BaseModule {
    private static final String LOG_TAG = "ObterexCaffeine";
    private static final ObterexCaffeine instance = new ObterexCaffeine();

    public static ObterexCaffeine getInstance() {
        return instance;
    }

    private Map<String, BaseCaffeineHelper> caffeineHelpers = new HashMap<>();

    private ObterexCaffeine() {
    }

    @Override
    public void initialize(JSONObject config) throws Exception {
        if (isModuleInitialized()) {
            return;
        }
        try {
            // Missing "adapters" or a missing per-helper object throws a JSONException, which the
            // catch below logs.
            JSONArray helpers = config.getJSONArray("adapters");
            for (int i = 0; i < helpers.length(); i++) {
                String helperName = helpers.getString(i).toLowerCase();
                JSONObject helperConfig = config.getJSONObject(helperName);
                // "adjust" resolves to com.obterex.sdk.caffeine.adjust.ObterexAdjustHelper via its
                // static getInstance.
                BaseCaffeineHelper helper = getHelper(helperName);
                helper.initialize(helperConfig);
                // A helper is stored only after its initialize succeeds; if a later one fails,
                // earlier ones stay in the map while the module stays uninitialized.
                caffeineHelpers.put(helperName, helper);
            }

            KGLog.i(LOG_TAG, "Enabled helpers: " + caffeineHelpers.keySet());

            moduleConfig = config;
            // Set only after every listed helper succeeds, so a failed call leaves the module open
            // to a later retry that initializes each helper again.
            moduleInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            KGLog.e(LOG_TAG, "Caffeine module initialize failed");
        }
    }

    private BaseCaffeineHelper getHelper(String name) throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        String nameInLower = name.toLowerCase();
        // For "appsflyer" this builds com.obterex.sdk.caffeine.appsflyer.ObterexAppsflyerHelper,
        // and an empty name throws from charAt(0).
        String className = String.format("com.obterex.sdk.caffeine.%s.Obterex%c%sHelper", nameInLower,
                Character.toUpperCase(nameInLower.charAt(0)), nameInLower.substring(1));
        return (BaseCaffeineHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
    }

    @Override
    public boolean isUserLoginRequired() {
        return false;
    }

    @Override
    public void onStart() {
        for (String key : caffeineHelpers.keySet()) {
            caffeineHelpers.get(key).onStart();
        }
    }

    @Override
    public void onUserLogin(String uid) {
        for (String key : caffeineHelpers.keySet()) {
            caffeineHelpers.get(key).onUserLogin(uid);
        }
    }
}
