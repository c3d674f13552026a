/*
 * Sends and deletes video comments through the authenticated comment API and reports the outcome
 * to the caller through OnHelperResult. sendChatMessage runs its checks in a fixed order: the text
 * must be non-empty, the RTM client must be logged in, and the per-process send interval must have
 * elapsed. Only then does it build the request on a worker thread. Both operations use the same
 * response rule: code 0 triggers the success callback, code 20014 shows the server's own message,
 * and any other code is silently ignored. User-visible strings are looked up by key through
 * getString.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.comment;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreateVideoCommentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoCommentCreateEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoCommentEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VideoChatHelper {

    private static final String TAG = "VideoChatHelper";
    //发送弹幕按钮最后点击的时间
    private static long mSendBtnClickLastTime;

    /**
     * The two success callbacks are invoked from inside the Retrofit enqueue callbacks, not from
     * the thread that called the helper. onHideKeyboard is invoked synchronously.
     */
    public interface OnHelperResult {
        void onSendSuccess(VideoCommentEntity.VideoCommentBean bean, VideoCommentEntity.VideoCommentUserBean userBean);
        void onDeleteSuccess(String commentId);
        void onHideKeyboard();
    }

    /**
     * The three early returns behave differently. A blank message or a throttled tap leaves the
     * keyboard open so the user can retry. A missing RTM login hides the keyboard. A message that
     * passes all checks hides the keyboard right after the request is queued.
     */
    public static void sendChatMessage(final Context context, String videoID, String messageText, int messageType, OnHelperResult helperResult) {
        if (TextUtils.isEmpty(messageText)) {
            ToastUtils.toastShort(context, getString("gss_res_can_not_send_blank_message"));
            return;
        }
        if (!GssRTMClient.getInstance().isLogin()) {
            LogHelper.e(TAG, "RTM login failure, can not send danmu, please relogin");
            ToastUtils.toastShort(context, getString("gss_res_can_not_send_danmu_tip"));
            helperResult.onHideKeyboard();
            return;
        }
        // 防止频繁发送弹幕消息
        if ((SystemClock.elapsedRealtime() - mSendBtnClickLastTime) <= AuthCheckConfig.getInstance(context).getChatInterval() * 1000L) {
            ToastUtils.toastShort(context, getString("gss_res_send_chat_message_very_frequently"));
            return;
        }
        // The timestamp is recorded before the request goes out, so a send that later fails still
        // starts a new throttle window. Rejected taps never move it.
        mSendBtnClickLastTime = SystemClock.elapsedRealtime();
        ThreadPool.runOnWorker(() -> {
            CreateVideoCommentBody commentBody = new CreateVideoCommentBody(videoID, messageType, messageText);
            RequestClient.getApi(AuthApi.class, context).sendVideoComment(GSSLib.getAccessToken(), commentBody).enqueue(new Callback<BaseModel<VideoCommentCreateEntity>>() {
                @Override
                public void onResponse(Call<BaseModel<VideoCommentCreateEntity>> call, Response<BaseModel<VideoCommentCreateEntity>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // Only code 0 reaches the callback. Code 20014 toasts the server message,
                        // and other non-zero codes produce neither a toast nor a callback.
                        if (response.body().getCode() == 0) {
                            VideoCommentEntity.VideoCommentBean bean = response.body().getData().comment;
                            // The author's user bean is looked up in the response's users
                            // collection using the comment's userID, so the callback gets whatever
                            // that lookup returns.
                            helperResult.onSendSuccess(
                                    bean,
                                    response.body().getData().users.get(bean.getUserID())
                            );
                        } else if (response.body().getCode() == 20014){
                            ToastUtils.toastShort(context, response.body().getMessage());
                        }
                    } else {
                        ToastUtils.toastShort(context, getString("gss_res_can_not_send_danmu_tip"));
                    }
                    // Logs the round-trip time in milliseconds from the raw HTTP response
                    // timestamps. It runs for every response, including HTTP errors.
                    LogHelper.i(TAG, "check Api: " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()));
                }

                @Override
                public void onFailure(Call<BaseModel<VideoCommentCreateEntity>> call, Throwable t) {
                    ToastUtils.toastShort(context, getString("gss_res_can_not_send_danmu_tip"));
                }
            });
        });
        // Runs immediately after the worker task is scheduled, before any response arrives.
        helperResult.onHideKeyboard();
    }

    /**
     * Unlike sending, deletion has no blank-text, login or throttle checks. An HTTP error response
     * shows no toast; only a transport failure shows "Delete fail".
     */
    public static void deleteMessage(final Context context, String commentId, OnHelperResult helperResult) {
        ThreadPool.runOnWorker(() -> {
            HashMap<String, Object> params = new HashMap<>();
            // The server expects the comment identifier under the key "commentID", and
            // RequestClient turns this map into the request body.
            params.put("commentID", commentId);

            RequestClient.getApi(AuthApi.class, context).deleteVideoComment(GSSLib.getAccessToken(), RequestClient.makeRequestBody(params)).enqueue(new Callback<BaseModel<Object>>() {
                @Override
                public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 0) {
                            helperResult.onDeleteSuccess(commentId);
                        } else if (response.body().getCode() == 20014){
                            ToastUtils.toastShort(context, response.body().getMessage());
                        }
                    }
                    LogHelper.i(TAG, "check Api: " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()));
                }

                @Override
                public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                    ToastUtils.toastShort(context, "Delete fail");
                }
            });
        });
    }

    /**
     * Resolves a localization key through LanguageUtils rather than Android resources.
     */
    private static String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }


}
