/*
 * Holds one privacy entry read from a JSON object: a key, a display value and a link. Each field
 * is read with optString, so a missing field gives an empty string instead of an exception.
 */
package com.lorlabex.privacy.data;

import com.lorlabex.tools.KGLog;

import org.json.JSONObject;

public class PrivacyBean {
    private String key;
    private String value;
    private String link;

    public PrivacyBean(JSONObject json) {
        // A null json throws inside the try, is logged, and leaves all three fields null.
        try {
            key = json.optString("key");
            value = json.optString("value");
            link = json.optString("link");
        } catch (Exception e) {
            KGLog.e("PrivacyBean error ==>", e.getMessage(), e);
        }
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return "PrivacyBean{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", link='" + link + '\'' +
                '}';
    }
}
