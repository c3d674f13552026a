/*
 * Asks the notice server whether a notice of a given type should show. isShowWhitType builds a
 * form from FPNoticeSDK's singleton settings plus the caller's ids, adds every entry of
 * sdk.parameter, and POSTs it to apiUrl plus PATH_IS_SHOW. The Callback gets a JSONObject either
 * way: the parsed body on success, or an object built from the exception on failure.
 */
package com.obterex.sdk.notice.api;

import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunFormBody;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.notice.FPNoticeSDK;

import java.util.Map;

import org.json.JSONObject;

/**
 * 公告接口: 查询某类公告当前是否需要弹出
 */
public class FPNoticeApi {
    public static final String PATH_IS_SHOW = "/api/announce/is_show";

    /**
     * The reply, {code, data{open, announce_md5}}, comes back on the UI thread. A failed request
     * gives {code: http code, msg}.
     *
     * @param type 公告 1登录页， 2游戏内
     */
    public void isShowWhitType(String type, String serverId, String roleId, String trackKey, String accountId, final Callback callback) {
        // The singleton's fields are read directly, so FPNoticeSDK must already hold appId,
        // channel, apiUrl and a context.
        FPNoticeSDK sdk = FPNoticeSDK.getInstance();
        FunFormBody.Builder form = new FunFormBody.Builder()
                .add("game_project", sdk.appId)
                .add("os", "android")
                .add("channel", sdk.channel)
                .add("sub_channel", sdk.subChannel)
                .add("lang", FunLanguageUtils.getLocaleLang())
                .add("version", AppUtils.getVersionName(sdk.mContext))
                .add("type", type)
                .add("account_id", accountId)
                .add("server_id", serverId)
                .add("role_id", roleId)
                .add("track_key", trackKey);
        // 预留字段原样带上
        if (sdk.parameter != null) {
            // Values of any type are turned into strings with FunStrUtil.toString before they are
            // added.
            for (Map.Entry<String, Object> entry : sdk.parameter.entrySet()) {
                form.add(entry.getKey(), FunStrUtil.toString(entry.getValue()));
            }
        }
        FunRequest request = new FunRequest.Builder()
                .url(sdk.apiUrl + PATH_IS_SHOW)
                .post(form.build())
                .toUIThread()
                .build();
        FunHttpHelper.send(request, new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                // The body is logged before the callback; with a null callback the reply is only
                // logged.
                JSONObject json = response.bodyJson();
                FunLog.d("[FPNoticeApi|isShowWhitType] onResponse: {0}", json);
                if (callback != null) callback.onResult(json);
            }

            @Override
            public void onFailure(FunHttpException e) {
                FunLog.w("[FPNoticeApi|isShowWhitType] onFailure", e);
                JSONObject json = new JSONObject();
                // The HTTP status takes the place of the server's code, so callers read one code
                // field on both paths.
                FunJson.put(json, "code", e.httpCode());
                FunJson.put(json, "msg", e.getMessage());
                if (callback != null) callback.onResult(json);
            }
        });
    }

    public interface Callback {
        void onResult(JSONObject json);
    }
}
