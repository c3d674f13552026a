/*
 * Drives the rating pop-up's page flow while a subclass supplies the layout through the abstract
 * hooks. The constructor builds the first page in style A or B from the config's styleType and
 * greeting. A score or a like/normal choice then moves to the high-score page with the store link
 * or to the low-score page with options and free text. currentStyle tracks the current page so
 * closing reports the matching event. The store and submit actions post to the commit endpoint,
 * whose answer reaches the listener as code 1000 or 1001.
 */
package com.lorlabex.rating;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.rating.view.RatingPopupView;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGRequestBody;
import com.lorlabex.tools.http.KGResponse;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.List;

import org.json.JSONObject;

public abstract class RatingView extends KGViewGroup implements ICalRealScale {
    private RatingEventReporter reporter;
    private float scale;
    /**
     * The subclass maintains this through addSelectedOption and removeSelectedOption.
     * onSubmitClicked requires it to be above zero unless advice text is typed.
     */
    private int selectedOptionsCount;
    // 1: first page, 2: high-score page, 3: low-score page
    private int currentStyle;

    /**
     * Returns a RatingPopupView tagged with the rating window group and with RatingView's class
     * name as identifier. RatingManager checks that identifier through getNativeWindow before
     * showing another window.
     */
    public static RatingView create() {
        RatingPopupView popup = new RatingPopupView();
        popup.setWindowGroup(RatingManager.class.getName());
        popup.setWindowIdentifier(RatingView.class.getName());
        return popup;
    }

    /**
     * Hook order matters: initViews runs first, then the style-specific init, then the first page
     * text. The text joins greeting and detail with a newline, so greeting Hi and detail Rate us
     * give Hi, a line break, then Rate us. The config must already hold the init response.
     */
    public RatingView() {
        super(KGTools.getActivity());      // 初始化 KGViewGroup 基类构造函数，传入 Activity 引用
        this.reporter = new RatingEventReporter();
        // The scale is computed before initViews so that subclass layout code can already size
        // views through realSize.
        this.scale = this.calculateScale();
        this.initViews();
        this.currentStyle = 1;
        if (RatingManager.getInstance().getConfig().styleType == 1) {
            this.initStyleAViews();
            this.setFirstPageDataOfStyleA(RatingManager.getInstance().getConfig().getGreeting() + "\n" + RatingManager.getInstance().getConfig().getGreetingDetail());
        } else {
            this.initStyleBViews();
            this.setFirstPageDataOfStyleB(RatingManager.getInstance().getConfig().getGreeting() + "\n" + RatingManager.getInstance().getConfig().getGreetingDetail());
        }

    }

    @Override
    public float currentScale() {
        return this.scale;
    }

    /**
     * The cast truncates toward zero: with scale 1.5, 11 dp gives 16.5 and returns 16.
     */
    @Override
    public int realSize(float dp) {
        return (int)(this.scale * dp);
    }

    @Override
    public float realSizeF(float dp) {
        return this.scale * dp;
    }

    /**
     * Posts the ids and user fields to the commit endpoint, including gift_id and act_id from the
     * init response. A body with errCode 0 becomes code 1000 with the server errMsg. Any other
     * errCode becomes 1001 with errMsg. A body lacking errCode becomes 1001 with callback failed,
     * and a transport error becomes 1001 with the response message.
     */
    private void submitRating() {
        RatingConfig config = RatingManager.getInstance().getConfig();
        KGRequestBody body = (new KGRequestBody()).add("game_id", config.userInfo.gameId).add("lang", config.userInfo.lang).add("uid", config.userInfo.gameUid).add("fpid", config.userInfo.fpid).add("platform", config.userInfo.platform).add("pkg_channel", config.userInfo.pkgChannel).add("event_id", config.eventId).add("game_version", config.gameVersion).add("gift_id", config.giftId).add("act_id", config.actId);
        (new KGRequest()).url(config.baseUrl + "/api/score/commit").body(body).callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                KGLog.i("[sdk-log-rating]", "[KGRatingView|finalSubmitAfterCallback|onResponse]==> response: ", new Object[]{response.string()});
                JSONObject thisResponse = response.toJSONObject();
                RatingCallback callback = RatingManager.getInstance().getListener();
                if (callback != null) {
                    if (thisResponse.has("errCode")) {
                        JSONObject result;
                        if (thisResponse.optInt("errCode", -1) == 0) {
                            result = new JSONObject();
                            JsonUtil.put(result, "code", 1000);
                            JsonUtil.put(result, "message", thisResponse.optString("errMsg"));
                            callback.onResult(result);
                        } else {
                            result = new JSONObject();
                            JsonUtil.put(result, "code", 1001);
                            JsonUtil.put(result, "message", thisResponse.optString("errMsg"));
                            callback.onResult(result);
                        }
                    } else {
                        KGLog.w("[sdk-log-rating]", "[KGRatingView|finalSubmitAfterCallback|onResponse]==> callback failed");
                        JSONObject result = new JSONObject();
                        JsonUtil.put(result, "code", 1001);
                        JsonUtil.put(result, "message", "callback failed");
                        callback.onResult(result);
                    }

                }
            }

            @Override
            public void onError(KGResponse response) {
                KGLog.w("[sdk-log-rating]", "[KGRatingView|finalSubmitAfterCallback|onError]==> callback failed: " + response.toString());
                RatingCallback callback = RatingManager.getInstance().getListener();
                if (callback == null) {
                    return;
                }
                JSONObject result = new JSONObject();
                JsonUtil.put(result, "code", 1001);
                JsonUtil.put(result, "message", response.message());
                callback.onResult(result);
            }
        }).callbackThread(true).start();
    }

    /**
     * Scores above 3, such as 4 or 5, go to the high-score page, and 3 and below go to the
     * low-score page. currentStyle changes along with the page so onCloseClicked reports the page
     * now shown.
     */
    protected void onScoreSelected(int score) {
        this.reporter.sendFirstPageSubmit(score);
        if (score > 3) {
            this.currentStyle = 2;
            this.showHighScorePage();
            this.setHighScoreData(RatingManager.getInstance().getConfig().getPositiveGreeting() + "\n" + RatingManager.getInstance().getConfig().getPositiveGreetingDetail());
        } else {
            this.currentStyle = 3;
            this.showLowScorePage();
            this.setLowScoreOptions(RatingManager.getInstance().getConfig().getNegativeGuide(), RatingManager.getInstance().getConfig().getNegativeGreetingDetail(), RatingManager.getInstance().getConfig().getOptions());
            this.showOptionList();
        }

    }

    protected abstract void initViews();

    protected abstract void initStyleAViews();

    protected abstract void setFirstPageDataOfStyleA(String text);

    protected abstract void initStyleBViews();

    protected abstract void setFirstPageDataOfStyleB(String text);

    protected abstract void showHighScorePage();

    protected abstract void setHighScoreData(String text);

    protected abstract void showLowScorePage();

    protected abstract void setLowScoreOptions(String guide, String detail, List<String[]> options);

    protected abstract void showOptionList();

    protected abstract String getInputAdvice();

    protected int getSelectedOptionsCount() {
        return this.selectedOptionsCount;
    }

    protected abstract String getSelectedOption();

    /**
     * Reports the close event for the current page, closes the window, then sends code 1002 user
     * cancel. If currentStyle is outside 1 to 3, no BI event is sent but the cancel still is.
     */
    protected void onCloseClicked() {
        switch(this.currentStyle) {
            case 1:
                this.reporter.sendCloseCommentWindow();
                break;
            case 2:
                this.reporter.sendCloseGotoStore();
                break;
            case 3:
                this.reporter.sendCloseLowScoreFeedback();
        }

        this.closeCurrentWindow();
        if (RatingManager.getInstance().getListener() != null) {
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 1002);
            JsonUtil.put(result, "message", "user cancel");
            RatingManager.getInstance().getListener().onResult(result);
        }

    }

    /**
     * Takes the same low-score path as a score of 3 or less, but is reported as an option click
     * instead of a first page submit.
     */
    protected void onNormalClicked() {
        this.reporter.sendOptionClick("normal");
        this.currentStyle = 3;
        this.showLowScorePage();
        this.setLowScoreOptions(RatingManager.getInstance().getConfig().getNegativeGuide(), RatingManager.getInstance().getConfig().getNegativeGreetingDetail(), RatingManager.getInstance().getConfig().getOptions());
        this.showOptionList();
    }

    /**
     * Mirrors onScoreSelected for scores above 3, reported as the like option.
     */
    protected void onLikeClicked() {
        this.reporter.sendOptionClick("like");
        this.currentStyle = 2;
        this.showHighScorePage();
        this.setHighScoreData(RatingManager.getInstance().getConfig().getPositiveGreeting() + "\n" + RatingManager.getInstance().getConfig().getPositiveGreetingDetail());
    }

    /**
     * Both the store launch and the commit are attempted, because a failed launch is only logged.
     * The commit runs after the window is closed.
     */
    protected void onGotoStoreClicked() {
        this.reporter.sendGotoStore();
        this.closeCurrentWindow();

        try {
            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse(RatingManager.getInstance().getConfig().appStoreUrl));
            i.addFlags(268435456);
            KGTools.getActivity().startActivity(i);
        } catch (Exception e) {
            KGLog.w("[sdk-log-rating]", "[KGRatingView|onClickGotoStoreButton] ==> open app store failed: ", e);
        }

        this.submitRating();
    }

    /**
     * Nothing happens until at least one option is selected or advice is typed. TextUtils.isEmpty
     * treats null and an empty string alike, so either one blocks a submission that has no
     * options.
     */
    protected void onSubmitClicked() {
        String inputAdvice = this.getInputAdvice();
        if (this.selectedOptionsCount > 0 || !TextUtils.isEmpty(inputAdvice)) {
            this.reporter.sendLowScoreSubmit(this.getSelectedOption(), inputAdvice);
            this.submitRating();
            this.closeCurrentWindow();
        }

    }

    protected void addSelectedOption() {
        ++this.selectedOptionsCount;
    }

    protected void removeSelectedOption() {
        --this.selectedOptionsCount;
    }

    /**
     * Each attach reports open_comment_window_event.
     */
    @Override
    protected void onAttached() {
        this.reporter.sendOpenCommentWindow();
    }

    /**
     * Unlike onCloseClicked, no BI close event is sent here; only the 1002 user cancel result
     * follows after the base class handles the key.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (RatingManager.getInstance().getListener() != null) {
            JSONObject result = new JSONObject();
            JsonUtil.put(result, "code", 1002);
            JsonUtil.put(result, "message", "user cancel");
            RatingManager.getInstance().getListener().onResult(result);
        }

    }

    /**
     * Clears ImgLoader's whole memory cache, not only images this window loaded, whenever the
     * window detaches.
     */
    @Override
    protected void onDetached() {
        ImgLoader.getCache().clearAllMemoryCache();
    }
}
