/*
 * Fills the gift store data from server JSON: user information with client fields added, a refresh
 * interval, the language, and a map of in-app purchase product configs keyed by product id.
 * parseJson reads the userInfo string as JSON and passes it to parseExtraJson, which serializes it
 * into userId. parseTabs handles two methods that carry an iapConfig array. The store list
 * replaces the map whenever it arrives, while the default list is ignored once a non-empty map is
 * held. parseArray then looks up one product's five-string entry.
 */
package com.lorlabex.giftstore.impl;

import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.lorlabex.giftstore.GiftApi;
import com.lorlabex.giftstore.GiftStoreData;
import com.lorlabex.giftstore.event.LayoutDirectionUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigImpl extends GiftStoreData {
    /**
     * Product id to {formattedPrice, price, currency, product id, diamond}, where diamond is empty
     * when absent. Null until parseTabs succeeds once.
     */
    public ArrayMap<String, String[]> iapConfigs;

    @Override
    public void parseJson(JSONObject json) throws JSONException {
        // userInfo arrives as a string holding JSON, so it is parsed a second time rather than
        // read as a nested object.
        JSONObject userInfo = JsonUtil.buildJSONObject(json.getString("userInfo"));
        // A missing or 0 isDecrypt turns encryption on; any other value turns it off.
        GiftApi.encryptEnabled = userInfo.optInt("isDecrypt", 0) == 0;
        parseExtraJson(userInfo);
        // A missing diamond field yields a refresh interval of 0.
        refreshInterval = userInfo.optLong("diamond", 0);
        String lang = userInfo.optString("lang");
        if (!TextUtils.isEmpty(lang)) {
            KGTools.setLang(lang);
        }
        // The guard skips the layout direction call on devices below API 17.
        if (Build.VERSION.SDK_INT >= 17)
            LayoutDirectionUtil.setLayoutDirection2(0);
    }

    @Override
    public void parseExtraJson(JSONObject json) {
        // Null or empty input leaves userId as it was.
        if (json != null && json.length() != 0) {
            JsonUtil.put(json, "platform", "android");
            JsonUtil.put(json, "sdkVersion", "1.94");
            userId = StrUtil.toString(json);
        }
    }

    @Override
    public void parseItems(JSONObject json) {
    }

    @Override
    public void parseTabs(JSONObject json) {
        try {
            String method = json.optString("method");
            // Each branch that reaches the assignment below builds a map, and the other branches
            // return first, so null is never stored here.
            ArrayMap<String, String[]> map = null;
            if ("setAppStoreIapList".equals(method)) {
                JSONArray array = json.getJSONObject("parameters").getJSONArray("iapConfig");
                map = new ArrayMap<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // getString throws on a missing required key, which stops the whole parse and
                    // leaves the previous map in place.
                    String id = jsonObject.getString("product_id");
                    String price = jsonObject.getString("price");
                    String currency = jsonObject.getString("currency");
                    // A duplicate product id keeps the entry read last.
                    map.put(id, new String[]{
                            jsonObject.getString("formattedPrice"),
                            price,
                            currency,
                            id,
                            jsonObject.optString("diamond", "")
                    });
                }
            } else if ("setDefaultIapList".equals(method)) {
                // The default list is a fallback that is dropped once a non-empty store list is
                // held, so the order of the two calls decides which list wins.
                if (iapConfigs != null && !iapConfigs.isEmpty()) {
                    KGLog.i("[sdk-log-gift-store]", "[KGConfigImpl|setIapConfig]==> already set app store iap config");
                    return;
                }
                JSONArray array = json.getJSONObject("parameters").getJSONArray("iapConfig");
                map = new ArrayMap<>(array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String id = jsonObject.getString("product_id");
                    String price = jsonObject.getString("price");
                    String currency = jsonObject.getString("currency");
                    map.put(id, new String[]{
                            jsonObject.getString("formattedPrice"),
                            price,
                            currency,
                            id,
                            jsonObject.optString("diamond", "")
                    });
                }
            } else {
                return;
            }
            // Assigned only after every entry has parsed, so a failure partway never publishes a
            // partial map.
            this.iapConfigs = map;
        } catch (Exception e) {
            KGLog.e("[sdk-log-gift-store]", "[KGConfigImpl|setIapConfig]==> parse iap config failed: " + StrUtil.toString(json), e);
        }
    }

    @Override
    public String[] parseArray(String productId) {
        // Null when no config has been parsed or the product id is unknown.
        return iapConfigs == null ? null : iapConfigs.get(productId);
    }

}
