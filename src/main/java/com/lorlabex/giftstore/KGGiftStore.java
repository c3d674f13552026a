/*
 * A singleton that sits between a host app and the gift-store views, exchanging JSON messages in
 * both directions. sendMessageToSdk queues incoming messages until initWithConfig has parsed a
 * configuration into mConfig, then posts each one to the UI thread. There runOnUIThread dispatches
 * on the "method" name to open store or popup windows, update the shared mConfig, or start
 * refreshes. requestInit and requestInitTrigger fetch server data through GiftApi, merge it into
 * mConfig, refresh whichever store view is open and run any pending purchase-result task. Results
 * go back to the host through OnGiftStoreCallback as objects holding "code", "message" and "data".
 */
package com.lorlabex.giftstore;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftPackageItem;
import com.lorlabex.giftstore.data.IconInfo;
import com.lorlabex.giftstore.data.RedDotInfo;
import com.lorlabex.giftstore.data.ResourceVersion;
import com.lorlabex.giftstore.data.TaskItem;
import com.lorlabex.giftstore.data.TipsInfo;
import com.lorlabex.giftstore.event.GiftStoreHelper;
import com.lorlabex.giftstore.event.GiftWorkFlow;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.impl.views.GiftDetailPopup;
import com.lorlabex.giftstore.impl.views.GiftListPanel;
import com.lorlabex.giftstore.impl.views.PropDetailPopup;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.view.BaseGiftPkgView;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.giftstore.view.BasePopView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.NumberUtil;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.ThreadPools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.workflow.WorkFlow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every caller shares one instance, so mConfig, the message queue and the pending pay-result task
 * are shared across all message handlers and network callbacks.
 */
public final class KGGiftStore {

    public static final String _TAG = "[sdk-log-gift-store]";

    public static final String ZIP_DIR_TMP = "kg_sdk_gift_tmp";
    /**
     * Equals the same class-name string that runOnUIThread passes to hideWindowByGroup and
     * showWindowByGroup.
     */
    public static final String GROUP_VIEW_ID = KGGiftStore.class.getName();

    public static final String KEY_RESOURCE_VERSION    = "kg_gift_resource_version_v1";
    public static final String KEY_RESOURCE_PACKAGE_ID = "kg_gift_resource_package_id";
    public static final String KEY_BUY_TASK_PACKAGE    = "buy_task_package";
    public static final String KEY_TASK_CLICK_PACKAGE  = "click_task_package";
    /**
     * The only preference key this class touches; initWithConfig removes it on every init.
     */
    public static final String KEY_BUY_GIFT_PKG_LOG    = "buy_gift_pkg_log";

    /**
     * Set by calculateScale before a store or popup window is created, and read by realSize and
     * realSizeF. It stays 0 until the first calculateScale call, so sizes computed earlier come
     * out as 0.
     */
    public static float SCALE;

    /**
     * True while a requestInit call is in flight. It is cleared on success after the workflow has
     * started, and on failure.
     */
    public boolean isLoading;

    /**
     * Created on the first call to get() and never replaced afterwards.
     */
    private static KGGiftStore INSTANCE;
    private OnGiftStoreCallback mCallback;

    /**
     * Null until the first initWithConfig call, which replaces it with a fresh ConfigImpl each
     * time. requestInit merges server data into this object through copyFrom rather than replacing
     * it.
     */
    private GiftStoreData mConfig;
    private boolean       initialized;

    /**
     * Holds messages that arrive before a configuration has been parsed. initWithConfig replays
     * them in arrival order and then drops the list.
     */
    private List<JSONObject> delayedHandleMessages;
        /**
         * Shows a purchase result once fresh data has arrived. The first requestInit or
         * requestInitTrigger callback to finish, success or failure, runs it and sets it to null,
         * so it runs at most once. initWithConfig discards it.
         */
        private Runnable         delayedHandlePayResult;

    private KGGiftStore () {
        KGLog.i("[sdk-log]", "[KGGiftStore]==> build_name: ", "d492bb730");
    }

    /**
     * Fits the content view into a 1136x640 reference frame. For a 2272x1080 view the width ratio
     * is 2.0 and the height ratio is 1.6875, so SCALE becomes 1.6875.
     */
    private void calculateScale () {
        ViewGroup v = KGTools.getActivityContentView(KGTools.getActivity());
        SCALE = Math.min(v.getWidth() * 1.f / 1136.f, v.getHeight() * 1.f / 640.f);
    }

    /**
     * Removes both runnables of the current config from the UI handler, so that timers posted for
     * an old config do not fire after initWithConfig has replaced it.
     */
    private void cancelDelayedTaskIfNeed () {
        if (mConfig == null) return;
        ThreadUtil.UIHandler().removeCallbacks(mConfig.initCallback);
        ThreadUtil.UIHandler().removeCallbacks(mConfig.countdownTask);
        KGLog.i(_TAG, "[KGGiftStore|cancelDelayTaskIfNeed]==> Cancel the previous delayed task");
    }

    public static KGGiftStore get () {
        return INSTANCE == null ? (INSTANCE = new KGGiftStore()) : INSTANCE;
    }

    /**
     * On failure, downloadResources still runs, with an empty list, so the helper's download step
     * runs whether or not the version query succeeds.
     */
    private void queryResourceVersion () {
        new GiftApi().queryResourceVersionInfo(new GiftApi.ResultCallback2<List<ResourceVersion>>() {
            @Override
            public void onSuccess (List<ResourceVersion> data) {
                KGLog.i(_TAG, "[KGGiftStore|queryResourceVersion|onSucceed]==> get resource list success");
                new GiftStoreHelper().downloadResources(data);
            }

            @Override
            public void onFailure (String message) {
                KGLog.w(_TAG, "[KGGiftStore|queryResourceVersion|onError]==> get resource list failed: " + message);
                new GiftStoreHelper().downloadResources(new ArrayList<>());
            }
        });
    }

    /**
     * The product is truncated toward zero. With SCALE 1.6875, 20 dp gives 33.75, which becomes
     * 33.
     */
    public static int realSize (float dp) {
        return (int) (SCALE * dp);
    }

    public static float realSizeF (float dp) {
        return SCALE * dp;
    }

    /**
     * Runs on the UI thread for every message except setGoldCount. Any exception, such as a
     * missing required key read with getJSONObject or getString, is caught at the bottom and
     * logged, so handling stops at that point. Changes already made to mConfig are kept.
     */
    private void runOnUIThread (String method, JSONObject message) {
        try {
            switch (method) {
                case "setAppStoreIapList":
                case "setDefaultIapList":
                    mConfig.parseTabs(message);
                    return;
                case "ready":
                    mConfig.markReady();
                    return;
                case "mall":
                // Does nothing if a store or popup window is already open. The scale is computed
                // before the view is built, so the view sizes itself from the current content
                // view.
                case "showGiftStoreWindow": {
                    if (KGWindowManager.getNativeWindow(BaseGiftStoreView.class) != null
                            || KGWindowManager.getNativeWindow(BasePopView.class) != null) return;
                    calculateScale();
                    JSONObject info = message.getJSONObject("parameters");
                    mConfig.setChannel(info.optString("mall_privacy_url"));
                    JSONObject userInfo = info.getJSONObject("userInfo");
                    mConfig.parseExtraJson(userInfo);
                    mConfig.setStoreKey(info.getString("bi_track_key"));
                    // safe_width_rate arrives as a string and is converted with NumberUtil; the
                    // result is later passed to BaseGiftStoreView.create.
                    mConfig.zoomScale = NumberUtil.toFloat(info.optString("safe_width_rate"));
                    // Passes an empty payload here, while showGiftStoreWindowExt passes its
                    // go_to_type value.
                    mConfig.onPayloadChanged("");
                    int type = info.optInt("mall_type");
                    boolean hasPendingData = info.optBoolean("mall_type_switch_open");

                    mConfig.setState(type);
                    mConfig.hasPendingData = hasPendingData;
                    mConfig.stateHolder.parseCoupons(info.optJSONObject("coupons_info"));
                    // Becomes -1 when the key is absent. update_mall compares against this value
                    // to decide whether a reload is needed.
                    mConfig.index = info.optInt("is_coupons_open", -1);
                    KGTools.showKGView(BaseGiftStoreView.create(mConfig.zoomScale));
                    return;
                }
                case "showPopupWindow": {
                    // Returns when any native window at all is open, not only a store or popup
                    // window.
                    if (KGWindowManager.getNativeWindowCount() > 0) return;
                    if (KGWindowManager.getNativeWindow(BasePopView.class) != null
                            || KGWindowManager.getNativeWindow(BaseGiftStoreView.class) != null) return;

                    calculateScale();
                    JSONObject params = message.getJSONObject("parameters");
                    mConfig.setStoreKey(params.getString("bi_track_key"));
                    mConfig.zoomScale = NumberUtil.toFloat(params.optString("safe_width_rate"));

                    int type = params.optInt("mall_type");
                    mConfig.setState(type);

                    // Items in the same group take priority and are shown as a list panel with the
                    // flag true. Only when there are none does showPopMall run, with
                    // with_giftstore defaulting to false.
                    List<IconInfo> groupData = mConfig.getItemsInSameGroup();
                    if (groupData.size() > 0) {
                        KGTools.showKGView(new GiftListPanel(groupData, true));
                    }
                    else {
                        showPopMall(params.optBoolean("with_giftstore", false));
                    }
                    return;
                }
                // Closes the mask view and shows a localized toast that uses the sdk__toast_bg
                // drawable.
                case "notInstalledWechat": {
                    KGWindowManager.closeWindow(KGMaskView.class);
                    CharSequence msg  = UIUtil.getText(KGTools.getActivity(), R.string.kg_gift_store__toast_not_installed_wechat);
                    int          icon = UIUtil.getDrawableId(KGTools.getActivity(), "sdk__toast_bg");
                    IToast.show(KGTools.getActivity(), msg, icon);
                    return;
                }
                // Both outcomes only remove the mask view; no data is reloaded.
                case "payFailed":
                case "cancelPay":
                    KGWindowManager.closeWindow(KGMaskView.class);
                    return;
                case "closeGiftStore":
                    KGWindowManager.closeWindow(BaseGiftStoreView.class);
                    return;
                case "pushMessage": {
                    // Values of cmd not listed below match no case and leave everything unchanged.
                    JSONObject paramObject = message.getJSONObject("parameters");

                    final String cmd = paramObject.getString("cmd");
                    switch (cmd) {
                        case "cms_backend_push": {
                            // A missing payload is read with optJSONObject and gives null, so the
                            // getJSONObject call on the next line throws and the outer catch ends
                            // handling.
                            JSONObject payload    = paramObject.optJSONObject("payload");
                            JSONObject userInfo   = payload.getJSONObject("userInfo");
                            mConfig.parseExtraJson(userInfo);

                            int type = payload.getInt("type");
                            // Type 1 reloads through whichever window is open, store view first.
                            // When neither is open, no request is made: the entrance is marked
                            // loaded, its red dot is set and the host receives init data straight
                            // away.
                            switch (type) {
                                case 1:
                                    BaseGiftStoreView bgsv = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
                                    if (bgsv != null) {
                                        bgsv.showLoading();
                                    }
                                    else {
                                        BasePopView bpv = KGWindowManager.getNativeWindow(BasePopView.class);
                                        if (bpv == null) {
                                            mConfig.isLoaded = true;
                                            RedDotInfo item = mConfig.currentRecord;
                                            if (item != null) {
                                                item.dot = true;
                                            }
                                            callbackInitData();
                                            return;
                                        }
                                        else {
                                            bpv.showLoading();
                                        }
                                    }
                                    requestInit(false, "web");
                                    break;
                                // Type 2 fetches trigger data for the given trigger_id and shows
                                // the group list panel if items come back.
                                case 2: {
                                    requestInitTrigger(payload.optString("trigger_id", ""), true);
                                    break;
                                }
                                // Type 3 reports the activity event. Only a true status marks the
                                // entrance loaded, sets its dot and calls back the host; a failure
                                // is ignored.
                                case 3:
                                    GiftApi.reportActivityEvent(payload.optString("window_id"), payload.optString("activity_id"), true, new GiftApi.BoolDataCallback<List<TaskItem>>() {
                                        @Override
                                        public void onSuccess (boolean status, List<TaskItem> data) {
                                            if (status) {
                                                mConfig.isLoaded = true;
                                                RedDotInfo item = mConfig.currentRecord;
                                                if (item != null) {
                                                    item.dot = true;
                                                }
                                                callbackInitData();
                                            }
                                        }

                                        @Override
                                        public void onFailure (String message) {

                                        }
                                    });
                                    break;
                                default:
                                    KGLog.w("[sdk-log]", "[KGGiftStore|runOnUIThread]==> push message type: " + type);
                                    break;
                            }
                            break;
                        }
                        // userInfo is optional here. Every open store and popup view shows loading
                        // before the reload starts with source "event".
                        case "cms_iap_center_notice": {
                            JSONObject payload  = paramObject.getJSONObject("payload");
                            JSONObject userInfo = payload.optJSONObject("userInfo");
                            if (userInfo != null) {
                                mConfig.parseExtraJson(userInfo);
                            }
                            BaseGiftStoreView bgsv = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
                            if (bgsv != null) {
                                bgsv.showLoading();
                            }
                            BasePopView bpv = KGWindowManager.getNativeWindow(BasePopView.class);
                            if (bpv != null) {
                                bpv.showLoading();
                            }

                            requestInit(false, "event");
                            break;
                        }
                        case "cms_iap_center_success":
                            // The purchase result is not shown right away: it is stored in
                            // delayedHandlePayResult and runs once a following request's callback
                            // fires, so the result appears after the data has been refreshed.
                            JSONObject payload  = paramObject.getJSONObject("payload");
                            final String iapType = payload.getString("iap_type");
                            final String iapId = payload.getString("iap_id");
                            boolean firstPay = payload.optBoolean("first_pay", false);
                            final double amountMultiple = payload.optDouble("amount_multiple", 1);
                            JSONObject userInfo = payload.optJSONObject("userInfo");
                            if (userInfo != null) {
                                mConfig.parseExtraJson(userInfo);
                            }
                            String mall_action = payload.optString("mall_action", "");
                            delayedHandlePayResult = new Runnable() {
                                @Override
                                public void run () {
                                    new GiftStoreHelper().showPurchaseResult(iapType, iapId, amountMultiple);
                                }
                            };

                            // trigger触发
                            if ("trigger".equals(mall_action)) {
                                KGWindowManager.closeWindow(BaseGiftPkgView.class.getName());
                                requestInitTrigger("", false);
                                if (!firstPay) {
                                    return;
                                }
                            }
                            else {
                                BaseGiftStoreView bgsv1 = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
                                KGMaskView maskView = KGWindowManager.getNativeWindow(KGMaskView.class);
                                if (maskView != null) {
                                    // Integer.MAX_VALUE is passed to the mask view as its close
                                    // time. The store view only shows loading when no mask view is
                                    // open.
                                    maskView.resetCloseTime(2147483647L);
                                } else if (bgsv1 != null) {
                                    bgsv1.showLoading();
                                }
                            }
                            requestInit(false, "pay");

                            break;
                        case "payment_success":
                            JSONObject payload1 = paramObject.getJSONObject("payload");
                            // Runs only when is_cms is present and equal to 0, since an absent key
                            // yields -1. The reload starts only if the server reports that a
                            // refresh is needed.
                            if (payload1.optInt("is_cms", -1) == 0) { // 非cms支付成功
                                new GiftApi().queryIsRefresh(new GiftApi.ResultCallback2<Boolean>() {
                                    @Override
                                    public void onSuccess (Boolean needRefresh) {
                                        if (needRefresh) {
                                            requestInit(false, "pay");
                                        }
                                    }

                                    @Override
                                    public void onFailure (String message) {
                                    }
                                });
                            }
                            break;
                    }
                    return;
                }
                case "showGiftStoreWindowExt": {
                    JSONObject params = message.getJSONObject("parameters");

                    String type = params.optString("type");
                    int windowId = params.optInt("window_id");
                    String windowKey = params.optString("window_key");
                    String eventId = params.optString("event_id");
                    // go_to_type defaults to "1" when absent, and the value is also passed on as
                    // the mall type when a store window opens below.
                    String mallTypeStr = params.optString("go_to_type", "1");
                    if (!TextUtils.isEmpty(mallTypeStr)) {
                        mConfig.onPayloadChanged(mallTypeStr);
                    } else {
                        mConfig.onPayloadChanged("");
                    }

                    // bi_track_key replaces the store key only when it is non-empty, so an empty
                    // value keeps the previous key.
                    if (!TextUtils.isEmpty(params.optString("bi_track_key", ""))) {
                        mConfig.setStoreKey(params.getString("bi_track_key"));
                    }
                    int type2 = params.optInt("mall_type");
                    boolean hasPendingData = params.optBoolean("mall_type_switch_open");
                    mConfig.setState(type2);
                    mConfig.hasPendingData = hasPendingData;
                    calculateScale();
                    // The "mall" type opens a window only when tabs exist and no store or popup
                    // window is open. A non-zero window_id opens that window; an absent id reads
                    // as 0 and falls through to opening by go_to_type and window_key.
                    if ("mall".equals(type)) {
                        List<BaseWindow> tabs = mConfig.getTabs();
                        if (tabs != null && !tabs.isEmpty()) {
                            if (KGWindowManager.getNativeWindow(BaseGiftStoreView.class) != null
                                    || KGWindowManager.getNativeWindow(BasePopView.class) != null) {
                                return;
                            }
                            if (windowId != 0) {
                                KGTools.showKGView(BaseGiftStoreView.create(0, String.valueOf(windowId)));
                                return;
                            }
                            KGTools.showKGView(BaseGiftStoreView.create(0, mallTypeStr, windowKey));
                        }
                        return;
                    }
                    // For "trigger", only items whose eventId equals event_id are shown. With
                    // items tagged a, b, a and event_id a, the panel gets two items; with no
                    // match, nothing is shown.
                    if ("trigger".equals(type) && mConfig.items != null && !mConfig.items.isEmpty() && !TextUtils.isEmpty(eventId)) {
                        List<IconInfo> availableList = new ArrayList<>();
                        for (int i = 0; i < mConfig.items.size(); i++) {
                            IconInfo item = mConfig.items.get(i);
                            if (item.eventId.equals(eventId))
                                availableList.add(item);
                        }
                        if (availableList.size() <= 0) return;
                        GiftListPanel giftListPanel = new GiftListPanel(availableList, false);
                        KGTools.showKGView(giftListPanel);
                    }
                    return;
                }
                case "hideGIftStore":
                    KGWindowManager.hideWindowByGroup(KGGiftStore.class.getName());
                    return;
                case "showGIftStore":
                    KGWindowManager.showWindowByGroup(KGGiftStore.class.getName());
                    return;
                case "updateUserInfo":
                    // userInfo is optional. Open views show loading, then a reload runs with
                    // source "event", as in cms_iap_center_notice.
                    JSONObject params = message.getJSONObject("parameters");
                    JSONObject userInfo = params.optJSONObject("userInfo");
                    if (userInfo != null) {
                        mConfig.parseExtraJson(userInfo);
                    }
                    BaseGiftStoreView bgsv1 = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
                    if (bgsv1 != null) {
                        bgsv1.showLoading();
                    }
                    BasePopView bpv = KGWindowManager.getNativeWindow(BasePopView.class);
                    if (bpv != null) {
                        bpv.showLoading();
                    }
                    requestInit(false, "event");
                    break;
                case "update_mall":
                    // params and bgsv1 were declared in the updateUserInfo case; they share the
                    // scope of the switch block and are reassigned here.
                    params = message.optJSONObject("parameters");
                    mConfig.stateHolder.parseCoupons(params == null ? null : params.optJSONObject("coupons_info"));

                    bgsv1 = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
                    // With no store view open, the entrance is only marked loaded, and any
                    // is_coupons_open value is not stored. With a view open, a change in
                    // is_coupons_open triggers a reload: a stored -1 and a new 1 cause loading
                    // plus requestInit, and then 1 is stored.
                    if (bgsv1 == null) {
                        getConfig().isLoaded = true;
                    }
                    else if (params != null) {
                        int index = params.optInt("is_coupons_open", -1);
                        if (mConfig.index != index) {
                            bgsv1.showLoading();
                            requestInit(false, "event");
                        }
                        mConfig.index = index;
                    }
                    break;
                default:
                    // the hide message is matched regardless of case
                    if ("hideGIftStore".equalsIgnoreCase(method)) {
                        KGWindowManager.hideWindowByGroup(KGGiftStore.class.getName());
                    }
                    break;
            }

        }
        catch (Exception ex) {
            KGLog.w(_TAG, "[KGGiftStore|runOnUIThread]==> message parse failed", ex);
        }
    }

    /**
     * Needs a callback and a current entrance record. diff is in milliseconds and integer division
     * sets the threshold: with endTime 10500 and server time 10000, diff is 500, 500/1000 is 0, so
     * the record counts as expired. Its icon becomes the payload key and endTime is zeroed.
     * Otherwise initCallback is reposted to fire after diff milliseconds.
     */
    public void callbackInitData () {
        if (mCallback == null || mConfig.currentRecord == null) {
            KGLog.w("[sdk-log]", "[KGGiftStore|callbackInitData]==> mCallback is null || mConfig.initIconInfo is null");
            return;
        }
        long newTips = mConfig.getServerTime();
        RedDotInfo item = mConfig.currentRecord;
        long diff = item.endTime - newTips;
        if (diff / 1000 > 0) {
            ThreadPools.getInstance().getMainHandler().removeCallbacks(mConfig.initCallback);
            ThreadPools.getInstance().getMainHandler().postDelayed(mConfig.initCallback, diff);
        } else {
            item.icon = mConfig.getPayloadKey();
            item.endTime = 0;
        }
        // Counts tabs with a red dot. Three tabs with two dots give dotNum 2 and dot true. dot is
        // also true when isLoaded is set, even with zero dotted tabs.
        int count = 0;
        for (BaseWindow tab : mConfig.getTabs()) {
            count += (tab.dot ? 1 : 0);
        }
        item.dotNum = count;
        item.dot = mConfig.isLoaded || count > 0;

        JSONObject output = new JSONObject();
        JsonUtil.put(output, "code", 0);
        JsonUtil.put(output, "message", "ok");
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "init");
        JsonUtil.put(data, "icon_info", item.toJson());
        // The host always receives additional_entrance_icon_infos, as an empty array when there
        // are no records.
        List<RedDotInfo> records = mConfig.records;
        JSONArray array = new JSONArray();
        if (records != null && !records.isEmpty()) {
            for (int i = 0; i < records.size(); i++) {
                RedDotInfo redDot = records.get(i);
                array.put(redDot.toJson());
            }
        }
        JsonUtil.put(data, "additional_entrance_icon_infos", array);

        JsonUtil.put(output, "data", data);

        mCallback.onGiftStoreCallback(output);
    }

    /**
     * Does nothing when no callback is registered; otherwise sends a bare "openObterexPay" event.
     */
    public void callbackOpenObterexPay () {
        if (mCallback != null) {
            JSONObject output = new JSONObject();
            JsonUtil.put(output, "code", 0);
            JsonUtil.put(output, "message", "ok");
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "openObterexPay");
            JsonUtil.put(output, "data", data);
            mCallback.onGiftStoreCallback(output);
        }
    }

    /**
     * Only a tips value of 1 sends a requestGameTips event with the item id. The return value
     * tells the caller whether the event was sent.
     */
    public boolean callbackTips (GiftPackageItem tips) {
        if (tips.tips == 1) {
            JSONObject output = new JSONObject();
            JsonUtil.put(output, "code", 0);
            JsonUtil.put(output, "message", "ok");
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "requestGameTips");
            JsonUtil.put(data, "item_id", tips.itemId);
            JsonUtil.put(output, "data", data);
            mCallback.onGiftStoreCallback(output);
        }
        return tips.tips == 1;
    }

    /**
     * Sends each trigger entrance once, in the order the entrances are first kept. Records
     * (A,100), (B,50), (A,200) become [B at 50, A at 200], because the later A is removed and
     * re-added at the end. On a tie in endTime, the earlier record stays.
     */
    public void callbackTriggerInfo () {
        List<RedDotInfo> triggerEnters = mConfig.cachedRecords;
        if (mCallback == null || triggerEnters == null) {
            KGLog.w("[sdk-log]", "[KGGiftStore|callbackInitData]==> mCallback is null || mConfig.cachedRecords is null");
            return;
        }
        // keep one record per entrance, the one that ends latest
        List<RedDotInfo> latest = new ArrayList<>();
        for (RedDotInfo record : mConfig.cachedRecords) {
            boolean found = false;
            for (RedDotInfo kept : latest) {
                if (!record.eventId.equals(kept.eventId)) {
                    continue;
                }
                if (record.endTime > kept.endTime) {
                    // The break below leaves the inner loop right after the list is changed, so
                    // iteration never continues over the modified list.
                    latest.remove(kept);
                    latest.add(record);
                }
                found = true;
                break;
            }
            if (!found) {
                latest.add(record);
            }
        }

        JSONObject output = new JSONObject();
        JsonUtil.put(output, "code", 0);
        JsonUtil.put(output, "message", "ok");
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "trigger_entrance_info");
        JSONArray array = new JSONArray();
        if (!latest.isEmpty()) {
            for (int i = 0; i < latest.size(); i++) {
                array.put(latest.get(i).toJson());
            }
        }
        JsonUtil.put(data, "trigger_icon_infos", array);
        JsonUtil.put(output, "data", data);
        mCallback.onGiftStoreCallback(output);
    }

    public OnGiftStoreCallback getCallback () {
        return mCallback;
    }

    /**
     * Returns null until initWithConfig has run once.
     */
    public GiftStoreData getConfig () {
        return mConfig;
    }

    /**
     * Resets all store state. A configuration that fails to parse leaves initialized false, so
     * later messages keep being queued. Only iapConfigs survives a re-init, and only when it is
     * non-empty.
     */
    public void initWithConfig (String config, OnGiftStoreCallback callback) {
        KGLog.i(_TAG, "[KGGiftStore|initWithConfig]==> config: ", config);
        // Must run while mConfig still points to the old config, because the runnables removed
        // belong to that object.
        cancelDelayedTaskIfNeed();
        SPUtil.remove(KGTools.getActivity(), KEY_BUY_GIFT_PKG_LOG);
        delayedHandlePayResult = null;
        // The cast always holds, since mConfig is only ever assigned a ConfigImpl, on the next
        // line.
        ArrayMap map = mConfig == null ? null : ((com.lorlabex.giftstore.impl.ConfigImpl) mConfig).iapConfigs;
        mConfig = new com.lorlabex.giftstore.impl.ConfigImpl();
        if (map != null && !map.isEmpty()) {
            ((com.lorlabex.giftstore.impl.ConfigImpl) mConfig).iapConfigs = map;
        }
        mCallback = callback;
        // Set to false before parsing so that messages arriving meanwhile are queued. It becomes
        // true only after parseJson succeeds.
        initialized = false;
        try {
            JSONObject json = new JSONObject(config);

            // baseUrl is required; if it is missing the catch below logs the failure and no
            // requests start. One trailing slash is removed after trimming, so "api/ " becomes
            // "api", while "api//" becomes "api/".
            String baseUrl = json.getString("baseUrl").trim();
            baseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
            mConfig.storeId = baseUrl;
            List<String> tabKeys = null;
            // An absent or empty supportPayChannel array leaves tabKeys null rather than an empty
            // list.
            JSONArray jTabKeys = json.optJSONArray("supportPayChannel");
            if (jTabKeys != null && jTabKeys.length() > 0) {
                tabKeys = new ArrayList<>(jTabKeys.length());
                for (int i = 0; i < jTabKeys.length(); i++) {
                    String key = jTabKeys.getString(i);
                    tabKeys.add(key);
                }
            }
            mConfig.tabKeys = tabKeys;
            // Only the value 1 turns each flag on; any other value or an absent key leaves it
            // false.
            mConfig.forceFull = json.optInt("isUseDiamond", 0) == 1;
            mConfig.paused = json.optInt("isShowSpecificProbability", 0) == 1;
            mConfig.parseJson(json);
            initialized = true;

            // Replays run after initialized is true, so they are not queued again. Apart from
            // setGoldCount, which applies at once, each one is posted to the UI handler and runs
            // later.
            if (delayedHandleMessages != null) {
                for (JSONObject message : delayedHandleMessages) {
                    sendMessageToSdk(message);
                }
                delayedHandleMessages = null;
            }
        }
        catch (Exception ex) {
            KGLog.w(_TAG, "[KGGiftStore|initWithConfig]==> KGGiftStore init failed", ex);
        }
        // After a successful parse, three requests start: resource versions, a full store init
        // with source "init", and trigger data with no event id and no list panel.
        if (initialized) {
            queryResourceVersion();
            requestInit(true, "init");
            requestInitTrigger("", false);
        }
    }

    /**
     * Reads the store key when called, so a key set by a message handler beforehand is used. On
     * success, data is merged into mConfig, a workflow of nodes runs, detail popups close and the
     * open store or popup view redraws. On failure, the error views are shown and the entrance
     * status is reported to the host as false.
     */
    public void requestInit (final boolean init, final String source) {
        isLoading = true;

        final String storeKey = mConfig.getStoreKey();
        new GiftApi().initStore(init, storeKey, source, new GiftApi.ResultCallback2<GiftStoreData>() {
            @Override
            public void onSuccess (final GiftStoreData data) {
                StoreEventReporter.getInstance().reportRequestData(source, true);
                StoreEventReporter.getInstance().reportRequestInit(init ? "init" : "click");
                // Cancels the pending init countdown before new data arrives; callbackInitData
                // reposts it if the new record has time left.
                ThreadPools.getInstance().getMainHandler().removeCallbacks(mConfig.initCallback);

                String currentType = mConfig.countdown == null ? null : mConfig.countdown.type;
                String newType = data.countdown == null ? null : data.countdown.type;
                // keep the running countdown when its type is unchanged
                if (currentType != null && currentType.equals(newType)) {
                    data.countdown.count = mConfig.countdown.count;
                }

                mConfig.copyFrom(data);
                mConfig.updateSelectedIndex();

                mConfig.legacyState = data.legacyState;

                WorkFlow.Builder builder = new WorkFlow.Builder();
                GiftWorkFlow giftWorkFlow = new GiftWorkFlow();
                // A first load also adds popup and delayed popup nodes. A refresh adds the delayed
                // popup only when the countdown type changed, after cancelling the old
                // countdownTask. TextUtils.equals treats two nulls as equal, so no restart happens
                // in that case.
                if (init) {
                    builder.addNode(giftWorkFlow.createPopupNode())
                            .addNode(giftWorkFlow.createInitNode())
                            .addNode(giftWorkFlow.createLoadCheckNode())
                            .addNode(giftWorkFlow.createDelayedPopupNode());
                }
                else {
                    builder.addNode(giftWorkFlow.createInitNode())
                            .addNode(giftWorkFlow.createLoadCheckNode());
                    if (!TextUtils.equals(currentType, newType)) {
                        ThreadPools.getInstance().getMainHandler().removeCallbacks(mConfig.countdownTask);
                        builder.addNode(giftWorkFlow.createDelayedPopupNode());
                    }
                }
                builder.build().start();
                // Cleared after the workflow starts; whether the nodes have finished by this point
                // depends on WorkFlow.
                isLoading = false;

                KGWindowManager.closeWindow(GiftDetailPopup.class.getName());
                KGWindowManager.closeWindow(PropDetailPopup.class.getName());
                BaseGiftStoreView view = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
                if (view != null) {
                    view.layoutViewAndUpdateData(false, source);
                }
                else {
                    BasePopView popView = KGWindowManager.getNativeWindow(BasePopView.class);
                    if (popView != null) {
                        popView.updateData();
                        popView.updateUI();
                    }
                    else {
                        KGLog.i(_TAG, "[KGGiftStore|requestInit|onSucceed]==> not found view");
                    }
                }

                // Runs the stored purchase result only after the view has been refreshed with the
                // new data.
                if (delayedHandlePayResult != null) {
                    ThreadPools.postToUI(delayedHandlePayResult);
                    delayedHandlePayResult = null;
                }
            }

            @Override
            public void onFailure (String message) {
                isLoading = false;
                BaseGiftStoreView view = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
                if (view != null) {
                    view.loadErrorView();
                }
                BasePopView popView = KGWindowManager.getNativeWindow(BasePopView.class);
                if (popView != null) {
                    popView.loadErrorView();
                }

                if (delayedHandlePayResult != null) {
                    ThreadPools.postToUI(delayedHandlePayResult);
                    delayedHandlePayResult = null;
                }
                StoreEventReporter.getInstance().reportRequestData(source, false);
                // Without a current entrance record, the host gets no callback on failure.
                if (mConfig.currentRecord != null) {
                    mConfig.currentRecord.status = false;
                    callbackInitData();
                }
            }
        });
    }

    /**
     * The Boolean result is ignored. On success, the list panel opens only when ShowWindow is true
     * and group items exist. Both outcomes run and clear the stored purchase result.
     */
    public void requestInitTrigger (final String EventId, final boolean ShowWindow) {
        new GiftApi().initTriggerPopData("init", EventId, mConfig.getStoreKey(), new GiftApi.ResultCallback2<Boolean>() {
            @Override
            public void onSuccess (Boolean data) {
                List<IconInfo> groupItems = mConfig.getItemsInSameGroup();
                if (groupItems.size() > 0 && ShowWindow) {
                    KGTools.showKGView(new GiftListPanel(groupItems, false));
                }

                if (delayedHandlePayResult != null) {
                    ThreadUtil.runOnUI(delayedHandlePayResult);
                    delayedHandlePayResult = null;
                }
            }

            @Override
            public void onFailure (String message) {
                KGLog.w(_TAG, "[KGGiftStore|requestInitTrigger|onError]==> get resource list failed: " + message);
                if (delayedHandlePayResult != null) {
                    ThreadUtil.runOnUI(delayedHandlePayResult);
                    delayedHandlePayResult = null;
                }
            }
        });
    }

    /**
     * Messages are queued until a configuration has parsed. setGoldCount is applied immediately on
     * the caller's thread, with diamond defaulting to -1. Every other method is posted to the UI
     * handler, so runOnUIThread always runs there.
     */
    public void sendMessageToSdk (final JSONObject message) {
        if (!initialized) {
            if (delayedHandleMessages == null) {
                delayedHandleMessages = new ArrayList<>();
            }
            delayedHandleMessages.add(message);
            return;
        }

        final String method = message.optString("method");
        try {
            if ("setGoldCount".equals(method)) {
                JSONObject params = message.getJSONObject("parameters");
                mConfig.setRefreshInterval(params.optLong("diamond", -1));
                mConfig.setGoldCount(params.optString("goldCount"));
                return;
            }

            ThreadUtil.UIHandler().post(new Runnable() {
                @Override
                public void run () {
                    runOnUIThread(method, message);
                }
            });
        }
        catch (Exception ex) {
            KGLog.w(_TAG, "[KGGiftStore|sendMessageToSdk]==> message parse failed: " + StrUtil.toString(message), ex);
        }
    }

    /**
     * The default tab opens its own view when it has gift packages or is an ActivityInfo2 with
     * tasks. Otherwise the full store opens only if showEntry is true, and the warning is logged
     * in both fallback cases.
     */
    public void showPopMall (boolean showEntry) {
        BaseWindow window = mConfig.getDefaultTab();

        boolean hasGiftPkg = window != null && !window.groupData.isEmpty();
        boolean hasTask = window instanceof ActivityInfo2 && !((ActivityInfo2) window).tasks.isEmpty();
        if (hasGiftPkg || hasTask) {
            KGTools.showKGView(com.lorlabex.giftstore.impl.GiftViewFactory.createView(window));
            return;
        }

        if (showEntry) {
            KGTools.showKGView(BaseGiftStoreView.create(mConfig.zoomScale));
        }

        KGLog.w("[sdk-log]", "[KGGiftStore|runOnUIThread]==> showPopupWindow: giftPkgChain is empty");
    }
}
