package com.obterex.sdk.social;

import com.lorlabex.tools.KGLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as a social platform reports it after sign-in. toJson gives the keys the account module
 * reads: uid, access_token, name, email, plus pic and gender.
 */
public class SocialUser {

    private static final String LOG_TAG = SocialUser.class.getSimpleName();

    private final String id;
    private final String picUrl;
    private final String name;
    private final String gender;
    private final String email;
    private final String token;

    /**
     * The argument order differs from the JSON key order, and token comes last.
     */
    public SocialUser(String id, String picUrl, String name, String gender, String email, String token) {
        this.id = id;
        this.picUrl = picUrl;
        this.name = name;
        this.gender = gender;
        this.email = email;
        this.token = token;
    }

    /**
     * A null value leaves its key out, so callers can test has("email").
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Keys are renamed on the way out: id becomes uid, token becomes access_token and picUrl
        // becomes pic.
        try {
            json.put("uid", id);
            json.put("access_token", token);
            json.put("name", name);
            json.put("email", email);
            json.put("pic", picUrl);
            json.put("gender", gender);
        } catch (JSONException e) {
            KGLog.w(LOG_TAG, "[SocialUser|toJson]==> ", e);
        }
        return json;
    }
}
