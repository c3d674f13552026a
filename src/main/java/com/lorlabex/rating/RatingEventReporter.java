/*
 * Builds BI event messages for the rating window and hands each to the listener stored in
 * RatingManager. Every send method wraps a data object holding type bi and an event name inside an
 * outer object with code 0. It does nothing when no listener is set. Most events also carry a
 * version tag derived from the config's styleType, so a config must exist before those sends. The
 * first page submit and option click events carry a choice instead.
 */
package com.lorlabex.rating;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * Reports BI events of the rating window through the rating callback.
 */
class RatingEventReporter {

    /**
     * styleType 1 maps to evaluation2.2a, and any other value, such as 2, maps to evaluation2.2b.
     * The value is read from RatingManager's config, so it needs a config created by startRating.
     */
    private String getVersionTag() {
        return RatingManager.getInstance().getConfig().styleType != 1 ? "evaluation2.2b" : "evaluation2.2a";
    }

    void sendOpenCommentWindow() {
        // The listener is read on every call, not cached, so a newer startRating callback receives
        // all later events.
        RatingCallback callback = RatingManager.getInstance().getListener();
        if (callback != null) {
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "bi");
            JsonUtil.put(data, "version", getVersionTag());
            JsonUtil.put(data, "event", "open_comment_window_event");
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 0);
            JsonUtil.put(result, "data", data);
            callback.onResult(result);
        }
    }

    /**
     * choose is the score passed to RatingView.onScoreSelected; no version tag is attached to this
     * event.
     */
    void sendFirstPageSubmit(int choose) {
        RatingCallback callback = RatingManager.getInstance().getListener();
        if (callback != null) {
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "bi");
            JsonUtil.put(data, "event", "first_page_submit_event");
            JsonUtil.put(data, "choose", choose);
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 0);
            JsonUtil.put(result, "data", data);
            callback.onResult(result);
        }
    }

    /**
     * RatingView passes normal or like here, depending on which button was pressed.
     */
    void sendOptionClick(String choose) {
        RatingCallback callback = RatingManager.getInstance().getListener();
        if (callback != null) {
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "bi");
            JsonUtil.put(data, "event", "option_click_event");
            JsonUtil.put(data, "choose", choose);
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 0);
            JsonUtil.put(result, "data", data);
            callback.onResult(result);
        }
    }

    /**
     * option is the subclass's getSelectedOption result and userInput is the typed advice. Either
     * may be empty, since RatingView requires only one of them.
     */
    void sendLowScoreSubmit(String option, String userInput) {
        RatingCallback callback = RatingManager.getInstance().getListener();
        if (callback != null) {
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "bi");
            JsonUtil.put(data, "event", "low_score_submit_event");
            JsonUtil.put(data, "option", option);
            JsonUtil.put(data, "userInput", userInput);
            JsonUtil.put(data, "version", getVersionTag());
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 0);
            JsonUtil.put(result, "data", data);
            callback.onResult(result);
        }
    }

    void sendCloseCommentWindow() {
        RatingCallback callback = RatingManager.getInstance().getListener();
        if (callback != null) {
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "bi");
            JsonUtil.put(data, "version", getVersionTag());
            JsonUtil.put(data, "event", "close_comment_window_event");
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 0);
            JsonUtil.put(result, "data", data);
            callback.onResult(result);
        }
    }

    /**
     * Sent just before the store is opened and the rating is committed.
     */
    void sendGotoStore() {
        RatingCallback callback = RatingManager.getInstance().getListener();
        if (callback != null) {
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "bi");
            JsonUtil.put(data, "version", getVersionTag());
            JsonUtil.put(data, "event", "goto_store_event");
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 0);
            JsonUtil.put(result, "data", data);
            callback.onResult(result);
        }
    }

    /**
     * Sent when the window is closed from the high-score page, where currentStyle is 2.
     */
    void sendCloseGotoStore() {
        RatingCallback callback = RatingManager.getInstance().getListener();
        if (callback != null) {
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "bi");
            JsonUtil.put(data, "version", getVersionTag());
            JsonUtil.put(data, "event", "close_goto_store_event");
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 0);
            JsonUtil.put(result, "data", data);
            callback.onResult(result);
        }
    }

    /**
     * Sent when the window is closed from the low-score page, where currentStyle is 3.
     */
    void sendCloseLowScoreFeedback() {
        RatingCallback callback = RatingManager.getInstance().getListener();
        if (callback != null) {
            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "bi");
            JsonUtil.put(data, "event", "close_low_score_feedback_event");
            JsonUtil.put(data, "version", getVersionTag());
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 0);
            JsonUtil.put(result, "data", data);
            callback.onResult(result);
        }
    }
}
