/*
 * Holds the raw parts of a request body: form pairs, file or Uri parts, or a JSON string. On
 * build() it derives the content type from which of these are present, and KGRequest.build calls
 * build() once.
 */
package com.lorlabex.tools.http;

import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;

import java.io.File;
import java.util.ArrayList;

/**
 * lorlabex HTTP模块需要的请求体对象
 *
 */

public class KGRequestBody {

    String contentType;
    String json;
    protected ArrayList<String> params;
    ArrayList<Object> fileParams;

    public KGRequestBody() {
    }

    public KGRequestBody add(String key, String value) {
        if (params == null) {
            params = new ArrayList<>();
        }

        // A null key or value is logged and dropped, but the list has already been created, so
        // params can be non-null and empty.
        if (key == null || value == null) {
            KGLog.w("[sdk-log-http]", "[KGRequestBody|add]==> key and value must cannot null: " + key + "=" + value);
        } else {
            params.add(key);
            params.add(value);
        }

        return this;
    }

    public KGRequestBody addFile(String name, File file) {
        if (fileParams == null) {
            fileParams = new ArrayList<>();
        }

        fileParams.add(name);
        fileParams.add(file);

        return this;
    }

    public KGRequestBody addUri(String name, Uri uri) {
        if (fileParams == null) {
            fileParams = new ArrayList<>();
        }

        fileParams.add(name);
        fileParams.add(uri);

        return this;
    }

    public KGRequestBody json(String json) {
        this.json = json;
        return this;
    }

    protected void build() {
        // JSON takes precedence. With both a JSON string and a file part the type is JSON, and
        // files only matter when the JSON string is empty.
        if (!TextUtils.isEmpty(json)) {
            contentType = KGRequest.TYPE_JSON_UTF8;
        } else if (fileParams != null && !fileParams.isEmpty()) {
            contentType = KGRequest.TYPE_FORM_AND_FILES;
        } else {
            contentType = KGRequest.TYPE_KEY_VALUE;
        }
    }
}
