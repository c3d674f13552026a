/*
 * Uploads a list of files one after another, starting each request only from the previous
 * response's callback. uploadFilesByUri checks that init stored a Builder with a server URL, then
 * upload walks the list by index. Each request carries the Builder's fields plus the file. A
 * response counts only with code 0 and a non-empty data.url. Each success appends an FPUploadFile
 * and reports progress, while the first failure calls onFail and ends the chain, so later files
 * are never sent. The Builder is kept by reference, so setters called after init change later
 * requests.
 */
package com.obterex.sdk.upload;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.upload.bean.FPUploadFile;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads picked files to the server address given at init, one multipart POST per file
 * (field "file" plus the player fields), and expects {"code":0,"data":{"url":...}} back.
 */
public final class FunUploadSDK {

    private static final String TAG = "[FunUploadSDK]";
    /**
     * Eager singleton, so context and config set by init are shared by every caller.
     */
    private static final FunUploadSDK INSTANCE = new FunUploadSDK();

    /**
     * Null until init; only mimeType reads it, for content: addresses.
     */
    private Context context;
    private Builder config;

    private FunUploadSDK() {
    }

    public static FunUploadSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Builder builder) {
        // The application context is kept instead of the passed one, so the long-lived singleton
        // holds no Activity.
        this.context = context.getApplicationContext();
        this.config = builder;
    }

    /**
     * Each entry is a content:// or file:// address or a plain file path.
     */
    public void uploadFilesByUri(List<String> fileUris, FunUploadListener listener) {
        // Only the server URL is checked; other unset Builder fields stay null and are still sent.
        if (config == null || TextUtils.isEmpty(config.serverUrl)) {
            listener.onFail("upload sdk not initialized");
            return;
        }
        // An empty list fails here, whereas upload itself would report onComplete with no files.
        if (fileUris == null || fileUris.isEmpty()) {
            listener.onFail("no file");
            return;
        }
        // The copy keeps indexes stable if the caller changes its list while the chain runs.
        upload(new ArrayList<>(fileUris), 0, new ArrayList<>(), listener);
    }

    /**
     * Uploads the entry at index, then calls itself with index + 1 from the success callback, with
     * done holding the results so far.
     */
    private void upload(final List<String> fileUris, final int index, final List<FPUploadFile> done, final FunUploadListener listener) {
        // Reached only after the last success, so done lists every file in input order.
        if (index >= fileUris.size()) {
            listener.onComplete(done);
            return;
        }
        final String path = fileUris.get(index);
        final String name = fileName(path);
        KGRequestBody body = new KGRequestBody()
                .add("app_id", config.appId)
                .add("storage", config.storage)
                .add("fpid", config.fpId)
                .add("uid", config.userId)
                .add("server_id", config.serverId)
                .add("game_id", config.gameId)
                .add("channel", config.channel)
                .add("lang", config.lang)
                .add("file_name", name);
        if (path.startsWith("content:") || path.startsWith("file:")) {
            body.addUri("file", Uri.parse(path));
        } else {
            body.addFile("file", new File(path));
        }
        new KGRequest()
                .url(config.serverUrl)
                .post()
                .addHeader("api_key", config.apiKey)
                .body(body)
                .timeout(60 * 1000)
                .callback(new Callback() {
                    @Override
                    public void onResponse(KGResponse response) {
                        JSONObject json = response.toJSONObject();
                        JSONObject data = json == null ? null : json.optJSONObject("data");
                        // A missing code reads as -1 and fails, and {"code":0,"data":{"url":""}}
                        // fails too.
                        if (json == null || json.optInt("code", -1) != 0 || data == null || TextUtils.isEmpty(data.optString("url"))) {
                            FunLog.w(TAG + " upload failed: " + response.string());
                            // The raw body is passed on, and files already uploaded are not
                            // reported.
                            listener.onFail(response.string());
                            return;
                        }
                        done.add(new FPUploadFile(data.optString("url"), mimeType(path), name));
                        // Progress is reported before the next request; with 3 files it reads
                        // 0.333, 0.667, then 1.0 just before onComplete.
                        listener.process((index + 1) / (double) fileUris.size());
                        upload(fileUris, index + 1, done, listener);
                    }

                    @Override
                    public void onError(KGResponse response) {
                        FunLog.w(TAG + " upload error: " + response.toString());
                        // A transport error ends the chain the same way a bad response does.
                        listener.onFail(response.message());
                    }
                })
                .start();
    }

    private static String fileName(String path) {
        String last = Uri.parse(path).getLastPathSegment();
        return TextUtils.isEmpty(last) ? path : last;
    }

    /**
     * The content resolver type is tried first, then the extension, then application/octet-stream.
     */
    private String mimeType(String path) {
        if (path.startsWith("content:") && context != null) {
            String type = context.getContentResolver().getType(Uri.parse(path));
            if (type != null) {
                return type;
            }
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        // MimeTypeMap lookups are case-sensitive, so "Photo.JPG" is lowercased to "jpg" before
        // lookup.
        String type = TextUtils.isEmpty(ext) ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return type == null ? "application/octet-stream" : type;
    }

    /**
     * Chainable settings with no validation; fields are package-private and read at each request.
     */
    public static final class Builder {
        String appId;
        /**
         * Sent as the api_key header, not in the form body.
         */
        String apiKey;
        String serverUrl;
        String fpId;
        String storage;
        String userId;
        String serverId;
        String gameId;
        String channel;
        String lang;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setFpId(String fpId) {
            this.fpId = fpId;
            return this;
        }

        public Builder setStorage(String storage) {
            this.storage = storage;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setServerId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setLang(String lang) {
            this.lang = lang;
            return this;
        }
    }
}
