/*
 * Parses a content/param JSON object by reading content, param_num, color and each entry of the
 * optional param array, then returns a new ContentParam, or null if any of those reads throws.
 */
package com.lorlabex.giftstore.data;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentParam {

    public static ContentParam parse(JSONObject jSONObject) {
        try {
            ContentParam contentParam = new ContentParam();
            jSONObject.optString("content");
            String[] strArr = null;
            JSONArray optJSONArray = jSONObject.optJSONArray("param");
            // A missing or empty param array skips the copy loop and leaves strArr null.
            if (!(optJSONArray == null || optJSONArray.length() == 0)) {
                strArr = new String[optJSONArray.length()];
                for (int i = 0; i < optJSONArray.length(); i++) {
                    strArr[i] = optJSONArray.getString(i);
                }
            }
            jSONObject.optInt("param_num");
            jSONObject.optString("color");
            return contentParam;
        } catch (Exception e) {
        }
        return null;
    }
}
