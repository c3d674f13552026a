/*
 * Turns named statistics events into CMS callback messages. Each public method fixes an event name
 * and field keys and passes the values to send. send reads the game's callback at that moment,
 * builds the data object from alternating key and value strings, and delivers it wrapped as a
 * success result. Events fired while no callback is set are dropped, not queued.
 */
package com.lorlabex.cms.utils;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSError;
import com.lorlabex.cms.OnCMSCallback;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * CMS statistics. Each event goes to the game through the CMS callback as
 * {"code":0,"message":..,"data":{"type":"bi","event":name,...fields}}; nothing is sent before a
 * callback is set.
 */
public final class BiUtil {

    /**
     * Eager singleton with no state of its own; get returns the same instance.
     */
    private static final BiUtil INSTANCE = new BiUtil();

    private BiUtil() {
    }

    public static BiUtil get() {
        return INSTANCE;
    }

    public void openGiftWindow(String from) {
        send("open_gift_window", "from", from);
    }

    /**
     * limitedQuantity goes out under the key limited_purchase_quantity.
     */
    public void clickPayForGift(String title, String windowId, String iapId, String limitedQuantity) {
        send("click_pay_for_gift", "title", title, "window_id", windowId, "iap_id", iapId, "limited_purchase_quantity", limitedQuantity);
    }

    public void clickPayForPersonalizedGift(String position, String bi) {
        send("click_pay_for_personalized_gift", "position", position, "bi", bi);
    }

    /**
     * The event name ends in window though the method name says view.
     */
    public void openPersonalizedGiftView() {
        send("open_personalized_gift_window");
    }

    /**
     * The caller's action is the event name; only the fields are fixed.
     */
    public void closeIapSucceedWindow(String action, String windowId, String title, String packageId) {
        send(action, "window_id", windowId, "title", title, "package_id", packageId);
    }

    public void clickStrategy(String title, String windowId, String giftId, String articleId) {
        send("click_strategy", "title", title, "window_id", windowId, "gift_id", giftId, "article_id", articleId);
    }

    /**
     * Sends only an event name, chosen by the caller, with no fields.
     */
    public void clickCmsTabView(String event) {
        send(event);
    }

    public void openPopupWindow(String popupId) {
        send("open_popup_window", "popup_id", popupId);
    }

    public void closePopupWindow(String popupId) {
        send("close_popup_window", "popup_id", popupId);
    }

    /**
     * Sent as click_popup_button, with the button and target given.
     */
    public void clickPopWindowButton(String popupButton, String target) {
        send("click_popup_button", "popup_button", popupButton, "target", target);
    }

    public void webLoadFailed(String window) {
        send("web_load_failed", "window", window);
    }

    public void clickWebErrorRefresh(String window) {
        send("click_web_error_refresh", "window", window);
    }

    /**
     * from and url go out under the same keys in loadGameActivityFailed, though that method takes
     * them in reverse order.
     */
    public void openGameActivity(String from, String url) {
        send("open_game_activity", "from", from, "url", url);
    }

    public void closeGameActivity(String from, String url, String slogan) {
        send("close_game_activity", "from", from, "url", url, "slogan", slogan);
    }

    public void loadGameActivityFailed(String url, String from) {
        send("load_game_activity_failed", "url", url, "from", from);
    }

    /**
     * trackKey goes out as bi_track_key, as in the lottery and probability events.
     */
    public void openGoldActivity(String windowId, String trackKey) {
        send("open_gold_activity", "window_id", windowId, "bi_track_key", trackKey);
    }

    public void closeGoldActivity(String windowId, String trackKey) {
        send("close_gold_activity", "window_id", windowId, "bi_track_key", trackKey);
    }

    public void openAnniversaryWindow() {
        send("open_anniversary_window");
    }

    public void closeAnniversaryWindow() {
        send("close_anniversary_window");
    }

    public void clickAnniversaryImageCollection(String url) {
        send("click_anniversary_image_collection", "url", url);
    }

    public void openLotteryView(String trackKey) {
        send("open_lottery_window", "bi_track_key", trackKey);
    }

    public void closeLotteryView(String trackKey) {
        send("close_lottery_window", "bi_track_key", trackKey);
    }

    public void openProbability(String target, String trackKey) {
        send("open_probability_window", "target", target, "bi_track_key", trackKey);
    }

    public void openProbabilityError(String target, String trackKey) {
        send("open_probability_error", "target", target, "bi_track_key", trackKey);
    }

    public void closeProbability(String target, String trackKey) {
        send("close_probability_window", "target", target, "bi_track_key", trackKey);
    }

    /**
     * The event name comes from the caller; the other share event, share_result_event, adds the
     * channel.
     */
    public void clickBrowserShare(String event, String title, String image, String url, String dt, String shareId) {
        send(event, "title", title, "image", image, "url", url, "dt", dt, "share_id", shareId);
    }

    public void browserShareResult(String title, String image, String url, String dt, String shareId, String channel) {
        send("share_result_event", "title", title, "image", image, "url", url, "dt", dt, "share_id", shareId, "channel", channel);
    }

    /**
     * The event name comes from the caller, as in clickBrowserShare.
     */
    public void savePicture(String event, String dt, String result) {
        send(event, "dt", dt, "result", result);
    }

    private void send(String event, String... keyValues) {
        OnCMSCallback callback = KGCMS.getInstance().getKGCMSCallback();
        // With no callback yet, the event is dropped.
        if (callback == null) {
            return;
        }
        // Starts the data object with type bi, then adds the event name.
        JSONObject data = JsonUtil.putType("bi");
        JsonUtil.put(data, "event", event);
        // Pairs are read two at a time and an odd trailing key is ignored, so a, 1, b sends only
        // a. A call with no values sends just type and event.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            JsonUtil.put(data, keyValues[i], keyValues[i + 1]);
        }
        // Always wrapped with code 0 and message success.
        callback.onCMSCallback(KGCMSError.None.toJSONObj(data));
    }
}
