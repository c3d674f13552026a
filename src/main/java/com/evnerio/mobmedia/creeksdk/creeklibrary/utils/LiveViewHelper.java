/*
 * Schedules a delayed guide-follow message on the caller's Handler for each live room, and
 * remembers per live id whether that guide was shown, as JSON in BehaviorControllerConfig. It also
 * loads and saves red-dot flags and routes greet messages to one lazily made FadingLabelView.
 * setGuideFollowStatus marks a live id as shown, so later addGuideFollow calls for it return
 * early. The Handler receives HANDLER_MSG_SHOW_GUIDE_FOLLOW_VIEW with the live id in obj.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GreetMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.FadingLabelView;

import java.util.HashMap;

public class LiveViewHelper {
    public static final int HANDLER_MSG_SHOW_GUIDE_FOLLOW_VIEW = 0x1010;
    private Context mContext;
    private final Handler handler;
    /**
     * Live id to whether its follow guide has been shown; it is saved as JSON after every change.
     */
    private HashMap<String, Boolean> guideMap;
    private FadingLabelView mFadingLabelView;

    public LiveViewHelper(Context context, Handler handler) {
        this.mContext = context;
        this.handler = handler;
        String guideFollowData = BehaviorControllerConfig.getInstance(context).getFollowGuideData();
        if (TextUtils.isEmpty(guideFollowData)) {
            guideMap = new HashMap<>();
        } else {
            guideMap = GsonUtils.json2Bean(guideFollowData, HashMap.class);
        }
    }



    /**
     * An id already marked shown returns at once, and a new id is recorded as false and saved. Any
     * pending guide message is removed, whatever its live id. Nothing is scheduled if the room is
     * subscribed or the tag switch is off. Otherwise the message is posted after the configured
     * seconds, 60 when unset: 60 becomes 60000 ms, and 30 becomes 30000 ms.
     */
    public void addGuideFollow(String liveId) {
        if (guideMap.containsKey(liveId)) {
            Boolean isShowed = guideMap.get(liveId);
            if (isShowed != null && isShowed) {
                return;
            }
        } else {
            guideMap.put(liveId, false);
            BehaviorControllerConfig.getInstance(mContext).saveFollowGuideData(GsonUtils.bean2Json(guideMap));
        }
        //启动引导关注
        handler.removeMessages(HANDLER_MSG_SHOW_GUIDE_FOLLOW_VIEW);
        boolean subscribe = isSubscribed(liveId);
        if (subscribe) return;

        boolean tagGssFollowGuide = AuthCheckConfig.getInstance(mContext).getTagGssFollowGuide();
        if (!tagGssFollowGuide) return;

        Long tagGssFollowWatchGuideDuration = AuthCheckConfig.getInstance(mContext).getTagGssFollowWatchGuideDuration();
        Long tagValue = tagGssFollowWatchGuideDuration == null ? 60L : tagGssFollowWatchGuideDuration;
        Message message = new Message();
        message.what = HANDLER_MSG_SHOW_GUIDE_FOLLOW_VIEW;
        message.obj = liveId;
        handler.sendMessageDelayed(message, tagValue * 1000);
    }

    public void setGuideFollowStatus(String liveId) {
        guideMap.put(liveId, true);
        BehaviorControllerConfig.getInstance(mContext).saveFollowGuideData(GsonUtils.bean2Json(guideMap));
    }

    /**
     * An empty id counts as not subscribed. A non-numeric id makes Long.parseLong throw
     * NumberFormatException.
     */
    private boolean isSubscribed(String liveId) {
        if(TextUtils.isEmpty(liveId)) return false;
        return RequestUtils.getLiveViewModel().getSubscribeData(Long.parseLong(liveId));
    }

    /**
     * When nothing is stored yet, the profile and mini-streamer dots both start on; otherwise the
     * stored JSON map is published as is.
     */
    public void initRedDotData(){
        String redDotConfig = BehaviorControllerConfig.getInstance(mContext).getRedDotData();
        HashMap<String, Boolean> hashMap;
        if(TextUtils.isEmpty(redDotConfig)){
            hashMap = new HashMap<>();
            hashMap.put("user_profile_red_dot",true);
            hashMap.put("user_mini_streamer_red_dot",true);
        }else {
            hashMap = GsonUtils.json2Bean(redDotConfig, HashMap.class);
        }
        RequestUtils.getLiveViewModel().getRedDotDataCache().setValue(hashMap);
    }

    /**
     * The privilege dot key is removed from the caller's own map before saving, so it is never
     * persisted. A null map is still passed to bean2Json.
     */
    public void saveRedDotStatus(HashMap<String, Boolean> redDotStatusMap){
        if(redDotStatusMap != null)
           redDotStatusMap.remove("user_privilege_red_dot");
        BehaviorControllerConfig.getInstance(mContext).saveRedDotData(GsonUtils.bean2Json(redDotStatusMap));
    }



    public void showGreetView(GreetMsgBean greetMsgBean){
        FadingLabelView greetGuideView = getFadingLabelView();
        greetGuideView.addGreetView(greetMsgBean);
    }

    public void clearGreetView() {
        getFadingLabelView().clearViewData();
    }

    public void switchGreetRootView(FrameLayout rootView,String uuid) {
        getFadingLabelView().setRootView(rootView,uuid);
    }



    /**
     * Created on first use with mContext and reused by every greet call, so switching root views
     * keeps one label view.
     */
    private FadingLabelView getFadingLabelView(){
        if(mFadingLabelView == null)
            mFadingLabelView = new FadingLabelView(mContext);
        return mFadingLabelView;
    }
}
