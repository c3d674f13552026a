/*
 * Reads each JSON config in the ObteRexLocalModule asset folder and sets up the module of the same
 * name. A module that does not need a logged-in user is initialized at once and registered in
 * ObterexSdk.enabledModules. For any other module only its parsed config is stored in
 * ObterexSdk.pendingModules, keyed by name. A failure on one file is logged and the loop moves on
 * to the next.
 */
package com.obterex.sdk;

import android.app.Activity;
import android.content.res.AssetManager;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import java.io.File;

import org.json.JSONObject;

class LocalModuleManager {

    /**
     * Initializes every module described by a JSON file under the ObteRexLocalModule asset folder,
     * named after the file without its suffix.
     */
    static void installLocalModule(Activity activity) {
        AssetManager manager = activity.getAssets();
        try {
            String[] configList = manager.list("ObteRexLocalModule");
            for (String config : configList) {
                // Requiring more than 5 characters leaves a non-empty name after the ".json"
                // suffix is removed: "pay.json" (8 chars) gives module "pay", while a file named
                // only ".json" is skipped.
                if (!config.endsWith(".json") || config.length() <= 5) {
                    continue;
                }
                try {
                    String moduleName = config.substring(0, config.length() - 5);
                    JSONObject jsonObject =
                            JsonUtil.buildJSONObject(ObterexSdkUtils.getAssetsConfig("ObteRexLocalModule" + File.separator + config));
                    BaseModule baseModule = ObterexSdk.getModuleByName(moduleName);
                    // Modules that need login keep just their config here; this method never
                    // initializes them.
                    if (!baseModule.isUserLoginRequired()) {
                        baseModule.initialize(jsonObject);
                        ObterexSdk.enabledModules.put(moduleName, baseModule);
                    } else {
                        ObterexSdk.pendingModules.put(moduleName, jsonObject);
                    }
                } catch (Throwable e) {
                    // The catch sits inside the loop, so a bad config or a failing module costs
                    // only that one file.
                    KGLog.w("sdk-log", config + " module init error: " + e.getMessage());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
