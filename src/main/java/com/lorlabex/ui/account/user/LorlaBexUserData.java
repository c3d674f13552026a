/*
 * Plain account record with getters and setters. toJSONObject writes it out as a flat JSON object
 * keyed by the field names.
 */
package com.lorlabex.ui.account.user;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A KG account known on this device, as cached under LORLABEX_ACCOUNT_INFO.
 */
public class LorlaBexUserData {

    private String uid;
    private String name;
    private String token;
    private String level;
    private String pictureUrl;
    private boolean isCurrent;
    private boolean isKeepLogin;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public boolean isKeepLogin() {
        return isKeepLogin;
    }

    public void setIsKeepLogin(boolean isKeepLogin) {
        this.isKeepLogin = isKeepLogin;
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so unset string fields are absent
            // from the output rather than null.
            json.put("name", name);
            json.put("token", token);
            json.put("uid", uid);
            json.put("level", level);
            // The boolean fields are always written, defaulting to false.
            json.put("isKeepLogin", isKeepLogin);
            json.put("isCurrent", isCurrent);
            json.put("pictureUrl", pictureUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new object is built on every call, so editing the result does not change this record.
        return json;
    }
}
