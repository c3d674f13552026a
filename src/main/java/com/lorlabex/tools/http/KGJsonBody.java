/*
 * Collects request parameters in a JSONObject and, at build time, turns them into the JSON text of
 * the body, with a JSON content type. Adding a File or Uri part throws, so this body only ever
 * sends a JSON string.
 */
package com.lorlabex.tools.http;

import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * lorlabex HTTP模块需要的JSON对象
 *
 */

public class KGJsonBody extends KGRequestBody {

    private final JSONObject mParams;

    public KGJsonBody() {
        this.mParams = new JSONObject();
    }

    @Override
    public KGJsonBody add(String name, String value) {
        // putOpt skips a pair whose name or value is null, so nothing is logged for null input,
        // unlike the base add. The exception path logs the pair and keeps the builder chain going.
        try {
            mParams.putOpt(name, value);
        } catch (JSONException e) {
            KGLog.w_F("[sdk-log]", "[KGJsonBody.add] name:{0} ,value:{1}", name, value);
        }

        return this;
    }

    public KGJsonBody add(String name, Object value) {
        try {
            mParams.putOpt(name, value);
        } catch (JSONException e) {
            KGLog.w_F("[sdk-log]", "[KGJsonBody.add] name:{0} ,value:{1}", name, value);
        }

        return this;
    }

    /**
     * 禁止外部调用
     */
    public KGJsonBody addFile(String name, File file) {
        throw new RuntimeException("[KGJsonBody.addFile] Access denied.");
    }

    /**
     * 禁止外部调用
     */
    public KGJsonBody addUri(String name, Uri uri) {
        throw new RuntimeException("[KGJsonBody.addUri] Access denied.");
    }

    @Override
    protected void build() {
        // A string set through json() takes priority over the collected params. Otherwise mParams
        // is serialized, e.g. add("a","1") gives {"a":"1"}.
        if (TextUtils.isEmpty(json)) {
            json = mParams.toString();
        }

        json(json);
        contentType = KGRequest.TYPE_JSON;
    }
}
