/*
 * Sends video-feed analytics events to the backend. uploadEvent merges the caller's fields, common
 * device and environment fields and fixed identity fields into one map, then enqueues it and
 * ignores the response. Nothing is sent without a network connection, and errors while building or
 * sending are only logged.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed;

import android.content.Context;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoLogUtil {

    public static final String EVENT_VIDEO_LIKE = "video_like";
    public static final String EVENT_VIDEO_LIKE_CANCEL = "video_like_cancel";
    public static final String EVENT_VIDEO_NEXT_VIDEO = "video_next_video";
    public static final String EVENT_VIDEO_DELETE_COMMENT = "video_delete_comment";
    public static final String EVENT_VIDEO_LIST_OPEN = "video_list_open";
    public static final String EVENT_VIDEO_LIST_CLOSE = "video_list_close";
    public static final String EVENT_SHOW_COMMENT_CLICK = "show_comment_click";
    public static final String EVENT_BTN_COMMENT_SEND = "btn_comment_send";
    public static final String EVENT_SHOW_VIDEO_PAGE = "show_video_page";
    public static final String EVENT_BTN_BACK_TO_VIDEO = "btn_back_to_video";
    public static final String EVENT_SMS_COMMENT = "sms_comment";
    public static final String EVENT_VIDEO_WATCH = "video_watch";
    public static final String EVENT_FOLLOW = "follow";
    public static final String EVENT_UNFOLLOW = "unfollow";

    public static final String EVENT_TYPE_CLICK = "click";
    public static final String EVENT_TYPE_PLAY = "play";

    public static void uploadEvent(final Context context, String eventType, String position) {
        uploadEvent(context, eventType, position, null);
    }

    public static void uploadEvent(final Context context, String eventType, String position, HashMap<String, Object> extMap) {
        if(!NetworkUtils.isNetworkAvaialble(context)) return;
        // A null extMap is replaced with a new map; a non-null one is filled in place, so the
        // caller's map gains the added keys.
        if (extMap == null) {
            extMap = new HashMap<>();
        }
        try {
            // Common fields go in first and the fixed keys after, so a caller entry with any of
            // these keys is overwritten.
            extMap.putAll(getCommonParams());
            extMap.put("position", position);
            extMap.put("user_id", GSSLib.getUserInfo().getSuid());
            extMap.put("type", eventType);
            // The game ID is sent as a Double.
            extMap.put("game_id", Double.valueOf(GSSLib.getGameId()));
            GSSLib.getUserInfo();
            AuthApi authApi = RequestClient.getApi(AuthApi.class, context);
            authApi.uploadVideoEvent(extMap).enqueue(new Callback<BaseModel<Object>>() {
                @Override
                public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                }

                @Override
                public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            // Any exception while building the map or enqueueing the call is logged with a fixed
            // message and dropped, so it does not reach the caller.
            LogHelper.e("videoLog", "upload exception ");
        }
    }

    private static HashMap<String, Object> getCommonParams() {
        HashMap<String, Object> commonParams = new HashMap<>();
        // ext1 is a fixed string, ext2 and ext3 describe the device, and ext10 names the server
        // environment.
        commonParams.put("ext1", "2.0.1");
        commonParams.put("ext2", DeviceUtils.getDeviceName());
        commonParams.put("ext3", DeviceUtils.getSystemVersion());
        commonParams.put("ext10", getApiStr());
        return commonParams;
    }

    private static String getApiStr() {
        // The environment is picked by substring of BASE_URL, checked in order: "api-fast" gives
        // "master", then "pre-api" gives "stag", and any other URL gives "dev".
        if (GSSLib.BASE_URL.contains("api-fast")) {
            return "master";
        } else if (GSSLib.BASE_URL.contains("pre-api")) {
            return "stag";
        } else {
            return "dev";
        }
    }
}
