/*
 * Drives a set of server-configured game buttons, and the H5 dialogs they open, without being a
 * View itself: it renders into whichever LinearGameBoxView or FrameGameBoxView has been set, and
 * isLinearLayout chooses between them. setContent is the entry point. It filters by channel and
 * drops an update that repeats a flow that is still counting down. It then either opens or
 * pre-caches an H5 page, or rebuilds every button through buttons. A tap on a button may start
 * countdown timers and switch labels across the group, and it then runs handleButtonClick, which
 * posts to the server through gamePostData, asks for text in an input dialog, or opens a page with
 * showH5. Timers, web view lists and the page cache are shared state that clearViews and
 * clearViews2 release.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.GameWebViewInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameBoxH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.InputBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SmallGameWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.OnMultiClickListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.TimeUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.MyTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no view of its own; every child lookup goes through getChildCount and getChildAt, which
 * read whichever container isLinearLayout selects.
 */
public class GameButton {

    private Context mContext;
    /**
     * Built in the constructor on the calling thread's Looper, so the constructor must run on a
     * thread that has one. It handles what=1 to reveal a delayed button and what=0 to shake one,
     * which lets delayed posts and background Timer threads reach views on that thread.
     */
    private final Handler mHandler;
    private FrameLayout webLayout;// 游戏box的h5界面根布局
    /**
     * Web views that nativeToH5 broadcasts to; showH5 appends the dialog's view on each call,
     * closeWebView removes it, and clearViews2 empties the list.
     */
    private final List<SmallGameWebView> webs = new ArrayList<>();
    /**
     * Button countdowns started by buttonTimer; clearViews cancels and empties them, and a group
     * click forces each entry through onFinish before the group restarts.
     */
    private final List<CountDownTimer> mTimers = new ArrayList<>();

    /**
     * Preloaded pages keyed by their urlName; cacheH5 adds at most one per key, and showH5 reuses
     * a matching entry instead of loading it again.
     */
    private final List<SmallGameWebView> cacheWeb = new ArrayList<>();

    /**
     * java.util.Timer instances that drive the repeating shake after a slide-in; they run off the
     * UI thread, so each tick only posts to mHandler.
     */
    private final List<Timer> mTimers2 = new ArrayList<>();

    /**
     * Selects which container getChildCount, getChildAt and buttons use; removeAllViews and
     * setVisibility act on both containers regardless.
     */
    private boolean isLinearLayout = true;
    private LinearGameBoxView mLinearGameBoxView;
    private FrameGameBoxView mFrameGameBoxView;
    /**
     * JavaScript function name used to push launch parameters into a page, both when a cached page
     * is shown again and when a page calls gameH5.
     */
    private static final String h5FunctionName = "Event_addEventListener_minigame_show";

    public GameButton(Context context) {
        mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what=1 comes from the delay logic in buttons and makes the hidden item visible
                // once its delay has passed.
                if (msg.what == 1) {
                    View view = (View) msg.obj;
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
                // what=0 comes from the repeat Timer started in moveAnimation, which fires every
                // 2000 ms.
                if (msg.what == 0) {
                    shake((View) msg.obj);
                }
            }
        };

        mContext = context;
    }

    /**
     * Returns the live list rather than a copy, so a caller that modifies it changes what showH5
     * and cacheH5 see.
     */
    public List<SmallGameWebView> getCacheWeb() {
        return cacheWeb;
    }

    public boolean isLinearLayout() {
        return isLinearLayout;
    }

    public LinearGameBoxView getLinearGameBoxView() {
        return mLinearGameBoxView;
    }

    public void setLinearGameBoxView(LinearGameBoxView linearGameBoxView) {
        this.mLinearGameBoxView = linearGameBoxView;
    }

    public FrameGameBoxView getFrameGameBoxView() {
        return mFrameGameBoxView;
    }

    public void setFrameGameBoxView(FrameGameBoxView frameGameBoxView) {
        this.mFrameGameBoxView = frameGameBoxView;
    }

    public void setLinearLayout(boolean linearLayout) {
        isLinearLayout = linearLayout;
    }


    /**
     * Content that is not an RTMGameBoxBean clears every button. A bean either opens or pre-caches
     * its openUrl page or rebuilds the buttons, and skip only suppresses the rebuild for
     * RTM-sourced beans.
     */
    public void setContent(Object content, long cid, boolean skip) {
        if (content instanceof RTMGameBoxBean) {
            RTMGameBoxBean bean = (RTMGameBoxBean) content;

            // Channel 0 means any channel; any other value must equal cid. With cid 7, channel 0
            // or 7 passes and channel 3 is dropped.
            if (bean.getChannelId() != 0 && bean.getChannelId() != cid) {
                return;
            }
            //已存在相同flowId且带倒计时的按钮时，忽略本次数据
            if (bean.getButtons() != null && bean.getButtons().size() > 0) {
                // Each incoming button is matched by its params flowId against the tag of every
                // shown child. One match that has a running countdown aborts the whole update,
                // even if other buttons in the bean are new.
                for (RTMGameBoxBean.Button mButton : bean.getButtons()) {
                    String flowId = "";
                    if (mButton != null) {
                        boolean isHave = false;
                        if (mButton.getParams() != null && mButton.getParams().has("flowId")) {
                            flowId = mButton.getParams().get("flowId").getAsString();
                        }
                        for (int i = 0; i < getChildCount(); i++) {
                            View view = getChildAt(i);
                            if (view != null) {
                                Object tHost = view.getTag();
                                if (tHost instanceof RTMGameBoxBean.Button) {
                                    RTMGameBoxBean.Button mButton2 = (RTMGameBoxBean.Button) tHost;
                                    if (flowId != null && mButton2.getParams() != null && mButton2.getParams().has("flowId")) {
                                        if (flowId.equals(mButton2.getParams().get("flowId").getAsString())) {
                                            isHave = true;
                                            // Clears the incoming button's appear animations so
                                            // that a flow already on screen does not slide in
                                            // again when the set is rebuilt; this change stays on
                                            // the bean even if a later button triggers the early
                                            // return.
                                            mButton.setAppearAnimation(0);
                                            mButton.setAppearedAnimation(0);
                                        }
                                    }
                                }
                            }
                        }
                        // countDown2 wins when it is non-zero, the same rule buttons uses. For
                        // example, countDown 5000 with countDown2 0 gives 5000, and a matched flow
                        // with cd 5000 keeps the current buttons and their timers.
                        int cd = mButton.getCountDown2() == 0 ? mButton.getCountDown() : mButton.getCountDown2();
                        if (isHave && cd > 0) {
                            return;
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(bean.getOpenUrl())) {
                // Foreground pages open at once with the bean's params. Background pages are only
                // preloaded, keyed by their full URL, so when the cached name has a query, only a
                // showH5 call with loadInBattle true strips it and matches the entry.
                if (!bean.isLoadBackground()) {   // 非后台H5，直接展示
                    showH5(bean.getOpenUrl(), bean.getParams(), false);
                } else {
                    SmallGameWebView webView = new SmallGameWebView(mContext);
                    cacheH5(webView, bean.getOpenUrl(), true); //后台H5
                }
            } else {
                // For RTM beans, skip suppresses the rebuild; non-RTM beans always refresh the
                // buttons.
                if (bean.isRTM()) { //回收到的RTM
                    if (!skip) {
                        buttons(bean);
                    }
                } else {
                    // 刷新按钮
                    buttons(bean);
                }
            }
        } else {  //非按钮数据，清空
            clearViews();
        }

    }


    /**
     * Builds the key with getSubUrl, so a foreground page is keyed without its query and a
     * background page with its full URL; for example, 'g.html?a=1' is keyed 'g.html' when
     * loadBackground is false. If the key already exists, the passed webView is left unused and
     * nothing reloads.
     */
    public void cacheH5(SmallGameWebView webView, String url, boolean loadBackground) {
        String subUrl = getSubUrl(url, loadBackground);
        boolean isHave = false;  //不存在
        for (SmallGameWebView cWeb : cacheWeb) {
            if (cWeb != null && subUrl.equals(cWeb.getUrlName())) {
                isHave = true;
                break;
            }
        }
        if (!isHave) {
            webView.setUrlName(subUrl);
            // Loads the key, not the original URL, so a foreground preload drops the query; showH5
            // later delivers those values through nativeToJsParams instead.
            webView.loadPage(subUrl);
            cacheWeb.add(webView);
        }
    }


    /**
     * Strips the query only for foreground pages; getUrlFromCache applies the opposite condition.
     */
    private String getSubUrl(String url, boolean loadBackground) {
        String subUrl = url;
        if (!loadBackground && url.contains("?")) {
            subUrl = url.substring(0, url.indexOf("?"));
        }
        return subUrl;
    }


    /**
     * Applied to a cached urlName during lookup: with loadBackground true, a background entry
     * stored with its query, for example 'g.html?a=1', compares as 'g.html'.
     */
    private String getUrlFromCache(String url, boolean loadBackground) {
        String subUrl = url;
        if (loadBackground && url.contains("?")) {
            subUrl = url.substring(0, url.indexOf("?"));
        }
        return subUrl;
    }

    /**
     * Dialog from the most recent showH5 call. The callbacks registered there read this field, so
     * after another showH5 they see the newer dialog rather than the one that hosts the calling
     * page.
     */
    private GameBoxH5Dialog mCommonH5Dialog = null;
    /**
     * Root of the last inflated button. The loop in buttons reassigns it for every button, so
     * anything kept for later use must take a local copy.
     */
    private View item = null;

    /**
     * 在H5Box中展示页面
     *
     * @param _openUrl     页面资源地址
     * @param _js_params   向页面中传递的参数
     * @param loadInBattle true:按去掉参数的缓存地址匹配页面
     */
    public void showH5(String _openUrl, JsonObject _js_params, boolean loadInBattle) {
        // Built before the lookup so that the same merged parameters, query values included, serve
        // both the immediate push to a cached page and the later gameH5 callback.
        JsonObject mJsonObject = contractParams(_openUrl, _js_params);
        // A URL with no query is used whole as the key. A URL with a query
        // is always reduced to the part before '?', whatever loadInBattle is.
        String openUrl = _openUrl;
        if (_openUrl.contains("?")) {
            openUrl = _openUrl.substring(0, _openUrl.indexOf("?"));
        }
        SmallGameWebView CommonWeb = null;
        boolean isHave = false;
        // Takes the first cached view whose adjusted name equals openUrl; isHave then means the
        // page is already loaded and only needs to be shown.
        for (SmallGameWebView cWeb : cacheWeb) {
            String urlCache = getUrlFromCache(cWeb.getUrlName(), loadInBattle);
            if (cWeb != null && openUrl.equals(urlCache)) {
                isHave = true;
                CommonWeb = cWeb;
                break;
            }
        }
        // A view without a dialog gets one built on webLayout. A view that already has one reuses
        // it, so a hidden page comes back in the same dialog.
        if (CommonWeb == null) {
            mCommonH5Dialog = new GameBoxH5Dialog(webLayout);
            CommonWeb = new SmallGameWebView(mContext);
            CommonWeb.setParentDialog(mCommonH5Dialog);
        } else {
            if (CommonWeb.getGameBoxH5Dialog() == null) {
                mCommonH5Dialog = new GameBoxH5Dialog(webLayout);
                CommonWeb.setParentDialog(mCommonH5Dialog);
            } else {
                mCommonH5Dialog = CommonWeb.getGameBoxH5Dialog();
            }
        }
        // Adds the view only when it has no parent, because a reused view may already sit in its
        // dialog and an Android view cannot be added to a second parent.
        if (CommonWeb.getParent() == null) {
            mCommonH5Dialog.addWeb(CommonWeb);
        }

        // The close control stays visible until the page reports closeLoading, and a tap dismisses
        // the dialog only while it is showing.
        if (mCommonH5Dialog.getWebView() != null && mCommonH5Dialog.getWebView().getClose_web() != null) {
            mCommonH5Dialog.getWebView().getClose_web().setVisibility(View.VISIBLE);
            mCommonH5Dialog.getWebView().getClose_web().setOnClickListener(v -> {
                if (mCommonH5Dialog.isShowing()) {
                    mCommonH5Dialog.dismiss();
                }
            });
        }

        // Registers the dialog's view for nativeToH5 broadcasts; the entry stays until
        // closeWebView or clearViews2 removes it.
        webs.add(mCommonH5Dialog.getWebView());


        mCommonH5Dialog.setWebViewId(R.id.web_view_game_box_dialog);
        // The page talks back through these callbacks. Most of them forward to mGameMSCallBack and
        // do nothing when that callback is unset.
        mCommonH5Dialog.setWebViewInfoInterface(new GameWebViewInterface() {

            @Override
            public void showToast(SmallGameWebView mWebView, String content) {
                ToastUtils.toastShort(mContext, content);
            }

            @Override
            public void closeLoading(SmallGameWebView mWebView, String content) {
                // Hides the close control both on the current dialog's view and on the calling
                // view; the two differ when a newer showH5 has replaced mCommonH5Dialog.
                if (mCommonH5Dialog.getWebView() != null) {
                    mCommonH5Dialog.getWebView().getClose_web().setVisibility(View.GONE);
                }
                if (mWebView != null) {
                    mWebView.getClose_web().setVisibility(View.GONE);
                }
            }

            @Override
            public void rtm(SmallGameWebView mWebView, String content, String content2) {

                if (mGameMSCallBack != null) {
                    mGameMSCallBack.receiveRTM(content, content2);
                }
            }

            @Override
            public void gameH5(SmallGameWebView mWebView, String content, String content2) {
                // Pushes the launch parameters only while the current dialog is showing. For a
                // freshly loaded page this is the only delivery path, because the direct push at
                // the end of showH5 runs only for cached pages.
                if (mJsonObject != null) {
                    try {
                        String params = GsonUtils.bean2Json(mJsonObject);
                        if (mCommonH5Dialog != null && mCommonH5Dialog.isShowing()) {
                            if (mWebView != null) {
                                JSONObject postData = new JSONObject(params);
                                mWebView.nativeToJsParams(postData, h5FunctionName);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public JSONObject getParameterJson(SmallGameWebView mWebView, String content) {
                // Builds token, language and suid fresh on each call, so the page sees the current
                // values.
                return getGameBoxParameterJson();
            }

            @Override
            public void closeWebView(SmallGameWebView mWebView, String content, String content2) {
                // Dismisses the view and removes it from both lists, so the next showH5 for this
                // URL builds and loads a fresh page.
                if (mWebView != null && mWebView.getGameBoxH5Dialog() != null) {
                    mWebView.getGameBoxH5Dialog().dismiss();
                }
                if (mWebView != null) {
                    webs.remove(mWebView);
                    cacheWeb.remove(mWebView);
                }
            }

            @Override
            public void webHide(SmallGameWebView mWebView, String content, String content2) {
                // Only hides the dialog. The view stays in cacheWeb, so the next showH5 for the
                // URL finds it and calls show instead of reloading.
                if (mWebView != null && mWebView.getGameBoxH5Dialog() != null) {
                    mWebView.getGameBoxH5Dialog().hide();
                }
            }

            @Override
            public void openGiftListModule(String url, String typeId) {
                if (mGameMSCallBack != null) {
                    mGameMSCallBack.openGiftListModule(url);
                }
            }

            @Override
            public void gameOverCallback(String url, String typeId) {
                if (mGameMSCallBack != null) {
                    mGameMSCallBack.gameOverCallback(url);
                }
            }

        });
        // A cached page is simply shown, and its parameters are pushed below. A new page loads the
        // full URL, query included, and receives its parameters through gameH5.
        if (isHave) {
            mCommonH5Dialog.show();
        } else {
            mCommonH5Dialog.loadPage(_openUrl);
        }
        if (isHave) {
            try {
                String params = GsonUtils.bean2Json(mJsonObject);
                if (mCommonH5Dialog.getWebView() != null) {
                    JSONObject postData = new JSONObject(params);
                    mCommonH5Dialog.getWebView().nativeToJsParams(postData, h5FunctionName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the object before the puts, so a JSONException returns whatever fields were already
     * added rather than null; suid is sent as a string.
     */
    private JSONObject getGameBoxParameterJson() {
        JSONObject ret = null;
        try {
            ret = new JSONObject();
            ret.put("token", GSSLib.getAccessToken());
            ret.put("language", GSSLib.geLanguage());
            ret.put("suid", GSSLib.getsSUid() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Host callback for messages, coin prompts and module requests; every use is null-checked, so
     * these events are dropped while it is unset.
     */
    private GameMSCallBack mGameMSCallBack;

    public void setGameMSCallBack(GameMSCallBack mGameMSCallBack) {
        this.mGameMSCallBack = mGameMSCallBack;
    }


    //拼接H5传输参数
    private JsonObject contractParams(String _openUrl, JsonObject _js_params) {
        // Copies the explicit params first and the query pairs second, so a query value replaces a
        // params value with the same key. For example, params {room:1} with '?room=5&mode' give
        // room '5', and 'mode' is skipped because it has no '='.
        JsonObject mJsonObject = new JsonObject();
        // A null or empty URL returns an empty object and ignores _js_params as well.
        if (TextUtils.isEmpty(_openUrl)) {
            return mJsonObject;
        }
        if (_js_params != null) {
            Set<Map.Entry<String, JsonElement>> entries = _js_params.entrySet();
            for (Map.Entry<String, JsonElement> entry : entries) {
                mJsonObject.add(entry.getKey(), entry.getValue());
            }
        }
        if (_openUrl.contains("?")) {
            String ur = _openUrl.substring(_openUrl.indexOf("?") + 1); //获取所有参数
            String[] params = ur.split("&");
            if (params != null) {
                for (String p : params) {
                    // Values are not URL-decoded and do not survive past a second '=': 'a=b=c'
                    // yields a='b'. Every value is stored as a JSON string.
                    String[] pps = p.split("=");
                    if (pps != null && pps.length > 1) {
                        mJsonObject.addProperty(pps[0], pps[1]);
                    }
                }
            }
        }
        return mJsonObject;
    }

    /**
     * Rebuilds the whole set: it clears timers and views, makes the containers visible, and then
     * inflates one item per non-null button. A null or empty list only clears.
     */
    private void buttons(RTMGameBoxBean bean) {
        if (bean.getButtons() != null && bean.getButtons().size() > 0) {
            clearViews();

            setVisibility(View.VISIBLE);

            // Delay in ms for hiding the current item; with a random delay, a positive value
            // carries over to every later button.
            int pretime = 0;
            for (RTMGameBoxBean.Button mButton : bean.getButtons()) {
                if (mButton != null) {
                    if (isLinearLayout) {
                        item = LayoutInflater.from(mContext).inflate(R.layout.gss_res_gamebox_layout, null);
                    } else {
                        item = LayoutInflater.from(mContext).inflate(R.layout.gss_res_gamebox_layout2, null);
                    }
                    ImageView lotteryImageView =
                            item.findViewById(R.id.iv_lottery_image);
                    ImageView gift_bag_close_btn = item.findViewById(R.id.gift_bag_close_btn);
                    StrokeTextView tv_timer_view = item.findViewById(R.id.tv_timer_view);

                    // setContent's flowId check, the group timers and checkAllButtonClickStatus
                    // all read this button tag back from each child.
                    item.setTag(mButton);
                    //关闭功能
                    if (mButton.getClose() == 1) {
                        gift_bag_close_btn.setVisibility(View.VISIBLE);
                        // Copies the current item into a local because the field is reassigned for
                        // the next button before any tap happens. The close button only hides the
                        // item, so the item still counts as a child.
                        View closeItem = item;
                        gift_bag_close_btn.setOnClickListener(v -> {
                            closeItem.setVisibility(View.GONE);
                        });
                    } else {
                        gift_bag_close_btn.setVisibility(View.GONE);
                    }

                    MyTextView lotteryTextInfo = item.findViewById(R.id.tv_lottery_context);
                    // local_title takes priority over title. Language types 0, 1 and 2 pick
                    // English, simplified Chinese or traditional Chinese, any other type keeps
                    // English, and an empty result hides the title view.
                    if (mButton.getLocal_title() != null) {
                        lotteryTextInfo.setClickable(true);
                        lotteryTextInfo.setEnabled(true);
                        String text = mButton.getLocal_title().getEn();
                        switch (LanguageUtils.getInstance().getType()) {
                            case 0:
                                text = mButton.getLocal_title().getEn();
                                break;
                            case 1:
                                text = mButton.getLocal_title().getZh_CN();
                                break;
                            case 2:
                                text = mButton.getLocal_title().getZh_TW();
                                break;
                        }
                        if (text == null || "".equals(text)) {
                            lotteryTextInfo.setVisibility(View.GONE);
                        } else {
                            lotteryTextInfo.setVisibility(View.VISIBLE);
                            lotteryTextInfo.setText(text);
                        }

                    } else {
                        if (mButton.getTitle() == null || "".equals(mButton.getTitle())) {
                            lotteryTextInfo.setVisibility(View.GONE);
                        } else {
                            lotteryTextInfo.setVisibility(View.VISIBLE);
                            lotteryTextInfo.setText(mButton.getTitle());
                        }

                    }

                    if (!TextUtils.isEmpty(mButton.getIcon())) {
                        Glide.with(mContext).load(mButton.getIcon()).error(R.drawable.gss_resicon_gift_lift_item_default).fitCenter().into(lotteryImageView);
                    }
                    // Only the exact value 'off' disables the icon; any other value, or none,
                    // leaves it tappable.
                    if (mButton.getOnclick() != null && "off".equals(mButton.getOnclick())) {
                        lotteryImageView.setClickable(false);
                        lotteryImageView.setEnabled(false);
                    } else {
                        lotteryImageView.setClickable(true);
                        lotteryImageView.setEnabled(true);
                    }
                    // The full countdown in ms is kept as the timer view's tag, and every later
                    // tap restarts from this value, not from whatever time was left.
                    int countDown = mButton.getCountDown2() == 0 ? mButton.getCountDown() : mButton.getCountDown2();
                    tv_timer_view.setTag(countDown);

                    // Preloads pages for html5 buttons and their sub-buttons under their
                    // query-less URL, so the showH5 call made by a later tap finds them without
                    // loading.
                    if ("html5".equals(mButton.getAction())
                            && mButton.isNeedH5Cache()) {  //配置需要加载、配置为主H5缓存
                        SmallGameWebView webView = new SmallGameWebView(mContext);
                        cacheH5(webView, mButton.getHtmlUrl(), false);
                    }

                    if (mButton.getSubButtons() != null) {
                        for (RTMGameBoxBean.Button subButton : mButton.getSubButtons()) {
                            if ("html5".equals(subButton.getAction())
                                    && subButton.isNeedH5Cache()) {  //配置需要加载、配置为子H5缓存
                                SmallGameWebView webView = new SmallGameWebView(mContext);
                                cacheH5(webView, subButton.getHtmlUrl(), false);
                            }
                        }
                    }


                    // Reads the countdown from the tag at tap time; a positive value disables the
                    // icon and starts timing before the action runs.
                    lotteryImageView.setOnClickListener(new OnMultiClickListener() {
                        @Override
                        public void onMultiClick(View view) {
                            int countDown = (int) tv_timer_view.getTag();
                            if (countDown > 0) {
                                lotteryImageView.setClickable(false);
                                lotteryImageView.setEnabled(false);
                                // Grouped countdown: every tracked timer is first forced through
                                // onFinish, which resets its views, and then cancelled. Each child
                                // then restarts from its own tagged countdown. For example,
                                // buttons tagged 3000 and 5000 both restart when either one,
                                // having a positive countdown, is tapped.
                                if (bean.isCountDownGroup() || bean.getGroupActionType() == 1) {
                                    for (CountDownTimer timer : mTimers) {
                                        if (timer != null) {
                                            timer.onFinish();
                                            timer.cancel();
                                        }
                                    }
                                    for (int i = 0; i < getChildCount(); i++) {
                                        View childAt = getChildAt(i);
                                        if (childAt != null) {
                                            ImageView mImageView = childAt.findViewById(R.id.iv_lottery_image);
                                            StrokeTextView mTextView = childAt.findViewById(R.id.tv_timer_view);
                                            if (mImageView != null && mTextView != null) {
                                                int countDown2 = (int) mTextView.getTag();
                                                Object childTag = childAt.getTag();
                                                // A child whose tag is not a button falls back to
                                                // the tapped button for the rule applied after the
                                                // countdown.
                                                buttonTimer(mImageView, mTextView, countDown2, childTag instanceof RTMGameBoxBean.Button ? (RTMGameBoxBean.Button) childTag : mButton);
                                            }
                                        }
                                    }
                                } else {
                                    buttonTimer(lotteryImageView, tv_timer_view, countDown, mButton);
                                }
                            }
                            //互斥切换，则关闭所有按钮
                            if (bean.getGroupActionType() == 2) {
                                checkAllButtonClickStatus();
                            }
                            // The tapped button's action runs first, then each sub-button's action
                            // with the same views, so all their responses update the same icon and
                            // title.
                            handleButtonClick(mButton, lotteryImageView, lotteryTextInfo, tv_timer_view);

                            if (mButton.getSubButtons() != null) {
                                for (RTMGameBoxBean.Button subButton : mButton.getSubButtons()) {
                                    handleButtonClick(subButton, lotteryImageView, lotteryTextInfo, tv_timer_view);
                                }
                            }

                        }
                    });

                    // Items are attached only to the container isLinearLayout selects, and only if
                    // that container is set. The frame variant places each item by the button's
                    // position and size, so both must be present.
                    if (isLinearLayout) {
                        if (getLinearGameBoxView() != null) {
                            getLinearGameBoxView().addView(item);
                        }
                    } else {
                        if (getFrameGameBoxView() != null) {
                            getFrameGameBoxView().layoutButton(item, mButton.getPosition().getX(), mButton.getPosition().getY(), mButton.getSize().getW(), mButton.getSize().getH(), mButton.getSize().getScale(), true);
                        }
                    }

                    // delay2 wins when it is non-zero. Without a random delay, each button is
                    // hidden for its own delay: delays 500, 0 and 300 hide the items for 500 ms,
                    // not at all, and 300 ms, because pretime returns to 0 after each button.
                    int delay = mButton.getDelay2() == 0 ? mButton.getDelay() : mButton.getDelay2();
                    // 随机延时时所有按钮共用第一次算出的延时
                    int nextPretime;
                    if (pretime <= 0) {
                        if (!bean.isRandDelay()) {
                            nextPretime = pretime;
                            pretime = delay;
                        } else {
                            // A random delay picks an integer from 1 to delay minus 1 and reuses
                            // it for all later buttons; for example, delay 1000 might give 427 for
                            // every item.
                            pretime = (int) (1 + (delay - 1) * Math.random());
                            nextPretime = pretime;
                        }
                    } else {
                        nextPretime = pretime;
                    }

                    // A delayed item starts as GONE, and the what=1 message reveals it after
                    // pretime ms.
                    if (pretime > 0) {
                        item.setVisibility(View.GONE);
                        Message msgc = Message.obtain();
                        msgc.what = 1;
                        msgc.obj = item;
                        mHandler.sendMessageDelayed(msgc, pretime);
                    }

                    // The slide-in starts right away, independent of the delay above;
                    // appearedAnimation 1 adds the repeating shake once the slide-in ends.
                    if (mButton.getAppearAnimation() == 1) {
                        moveAnimation(item, mButton.getAppearedAnimation() == 1);
                    }
                    pretime = nextPretime;
                }
            }
        } else {
            clearViews();
        }

    }

    /**
     * Animates translationX through the values 6, 0, 0 with a two-cycle interpolator, played twice
     * at 200 ms each, which gives a short sideways jiggle that ends at 0.
     */
    private void shake(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 6, 0, 0);
        animator.setInterpolator(new CycleInterpolator(2));
        animator.setRepeatCount(1);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Slides the view in from 100 dp to the right of its current translation over 600 ms. With
     * isRepeat set, a Timer then has mHandler shake the view 1 s later and every 2 s after that,
     * until clearViews cancels the Timer.
     */
    private void moveAnimation(final View mView, final boolean isRepeat) {
        float x = mView.getTranslationX();
        ObjectAnimator animator = ObjectAnimator.ofFloat(mView, "translationX", Utils.dp2px(mContext, 100), x, x);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(600);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isRepeat) {
                    // A java.util.Timer thread cannot animate views, so each tick only posts
                    // what=0 to mHandler; registering the Timer in mTimers2 is what lets
                    // clearViews stop it.
                    final Timer t2 = new Timer();
                    mTimers2.add(t2);
                    t2.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = 0;
                            msg.obj = mView;
                            mHandler.sendMessage(msg);
                        }
                    }, 1000, 2000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Sends the same data to every registered page in webs, in the order they were registered.
     */
    public void nativeToH5(JSONObject data, String functionName) {
        for (SmallGameWebView webView : webs) {
            if (webView != null) {
                webView.nativeToJsParams(data, functionName);
            }
        }
    }

    /**
     * Used for groupActionType 2. Every child with a switch icon or switch title gets it applied
     * and its icon made unclickable; setEnabled is left untouched, and an empty switch title keeps
     * the old text.
     */
    private void checkAllButtonClickStatus() {
        for (int i = 0; i < getChildCount(); i++) {
            View childAt = getChildAt(i);
            Object tag = childAt.getTag();
            if (tag instanceof RTMGameBoxBean.Button) {
                RTMGameBoxBean.Button mButton = (RTMGameBoxBean.Button) tag;
                if (childAt != null) {
                    ImageView mImageView = childAt.findViewById(R.id.iv_lottery_image);
                    TextView mTextView = childAt.findViewById(R.id.tv_lottery_context);
                    if (!TextUtils.isEmpty(mButton.getFlow_switch_icon())) {
                        if (mImageView != null) {
                            mImageView.setClickable(false);
                            Glide.with(mContext).load(mButton.getFlow_switch_icon()).error(R.drawable.gss_resicon_gift_lift_item_default).fitCenter().into(mImageView);
                        }
                    }
                    if (mButton.getSwitch_local_title() != null) {
                        if (mImageView != null) {
                            mImageView.setClickable(false);
                        }
                        if (mTextView != null) {
                            String text = convertTitle(mButton.getSwitch_local_title());
                            if (!TextUtils.isEmpty(text)) {
                                mTextView.setVisibility(View.VISIBLE);
                                mTextView.setText(text);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the string for language type 0, 1 or 2, and falls back to English for any other type.
     */
    private String convertTitle(RTMGameBoxBean.Button.SwitchParams local_title) {
        String text = local_title.getEn();
        switch (LanguageUtils.getInstance().getType()) {
            case 0:
                text = local_title.getEn();
                break;
            case 1:
                text = local_title.getZh_CN();
                break;
            case 2:
                text = local_title.getZh_TW();
                break;
        }
        return text;
    }

    //启动计时器
    private void buttonTimer(ImageView lotteryImageView, StrokeTextView tv_timer_view, int countDown, final RTMGameBoxBean.Button mButton) {

        lotteryImageView.setClickable(false);
        lotteryImageView.setEnabled(false);
        tv_timer_view.setVisibility(View.VISIBLE);
        tv_timer_view.setStrokeText(TimeUtils.formatDuration(countDown));

        CountDownTimer timer = new CountDownTimer(countDown, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_timer_view.setStrokeText(TimeUtils.formatDuration(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // gamePostData checks for this empty text before re-enabling the icon, so a
                // response that arrives during a countdown leaves the icon disabled.
                tv_timer_view.setStrokeText("");
                tv_timer_view.setVisibility(View.GONE);
                lotteryImageView.setClickable(true);
                lotteryImageView.setEnabled(true);
                //配置了切换文字的按钮结束后保持不可点击
                if (mButton.getSwitch_local_title() != null && convertTitle(mButton.getSwitch_local_title()) != null && !"".equals(convertTitle(mButton.getSwitch_local_title()))) {
                    lotteryImageView.setClickable(false);
                    lotteryImageView.setEnabled(false);
                }
                cancel();
            }
        };
        timer.start();
        // Tracked so that clearViews can cancel it and group taps can force it to finish.
        mTimers.add(timer);
    }

    //RTM发送post消息
    public void gamePostData(RTMGameBoxBean.Button mButton, TextView lotteryTextInfo, ImageView lotteryImageView, StrokeTextView tv_timer_view) {
        AuthApi mAuthApi = RequestClient.getApi(AuthApi.class, mContext);
        Call<BaseModel<Object>> commandCall = mAuthApi.gameBoxPost(GSSLib.getAccessToken(), mButton.getParams());
        commandCall.enqueue(new Callback<BaseModel<Object>>() {
            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                if (mInputBoxDialog != null) {
                    mInputBoxDialog.dismiss();
                }
                if (tv_timer_view != null && "".contentEquals(tv_timer_view.getText())) {
                    lotteryImageView.setEnabled(true);
                    lotteryImageView.setClickable(true);
                }
                BaseModel<Object> _res = response.body();
                // A non-2xx response or an empty body changes nothing further. A success reply
                // switches the title and icon and passes on the typed text, and a failure reply is
                // routed by its code.
                if (response.isSuccessful() && _res != null) {
                    if (_res.isSuccess()) {
                        if (mButton.getSwitch_local_title() != null) {

                            //根据本地配置，切换按钮文字
                            String text = convertTitle(mButton.getSwitch_local_title());
                            if (lotteryTextInfo != null && text != null && !"".equals(text)) {
                                lotteryTextInfo.setVisibility(View.VISIBLE);
                                lotteryTextInfo.setText(text);
                                if (lotteryImageView != null) {
                                    lotteryImageView.setClickable(false);
                                    lotteryImageView.setEnabled(false);
                                }
                                // The host hears about the switch only when a non-empty title was
                                // actually applied, and it receives all three languages.
                                if (mGameMSCallBack != null) {
                                    mGameMSCallBack.sendMs2(mButton.getSwitch_local_title().getEn(), mButton.getSwitch_local_title().getZh_CN(), mButton.getSwitch_local_title().getZh_TW());
                                }
                            }
                        }
                        if (mButton.getFlow_switch_icon() != null && !"".equals(mButton.getFlow_switch_icon())) {


                            if (lotteryImageView != null) {
                                Glide.with(mContext).load(mButton.getFlow_switch_icon()).error(R.drawable.gss_resicon_gift_lift_item_default).fitCenter().into(lotteryImageView);
                            }
                        }
                        if (mGameMSCallBack != null) {
                            // inputStr is present only after the comment dialog has stored it on
                            // these params; params must not be null at this point.
                            if (mButton.getParams().get("inputStr") != null) {
                                String msg = mButton.getParams().get("inputStr").getAsString();
                                mGameMSCallBack.sendMs(msg);
                            }
                        }
                    } else {
                        // Code 1000000 passes on the server message only for comment posts, whose
                        // params hold input. Code 41004 removes every button. Codes 20000 and
                        // 1000001 go to the host as a coin error or a coin prompt, and 1000001
                        // parses the message as JSON with desc and costNum. Any other code is
                        // shown as a toast.
                        if (_res.getCode() == 1000000) {
                            if (mGameMSCallBack != null) {
                                if (mButton.getParams().get("input") != null) {
                                    mGameMSCallBack.sendMs(_res.getMessage());
                                }
                            }
                        } else if (_res.getCode() == 41004) {
                            clearViews();
                            ToastUtils.toastShort(mContext, _res.getMessage());
                        } else if (_res.getCode() == 20000) {
                            if (mGameMSCallBack != null) {
                                mGameMSCallBack.postCoinError(_res.getMessage());
                            }
                        } else if (_res.getCode() == 1000001) {
                            if (mGameMSCallBack != null) {
                                String message = _res.getMessage();
                                try {
                                    JSONObject jsonObject = new JSONObject(message);
                                    mGameMSCallBack.postCoin(jsonObject.optString("desc"), jsonObject.optInt("costNum"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            ToastUtils.toastShort(mContext, _res.getMessage());
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                // On network failure, the same re-enable rule applies as for a response, followed
                // by a localized error toast.
                if (tv_timer_view != null && "".contentEquals(tv_timer_view.getText())) {
                    lotteryImageView.setEnabled(true);
                    lotteryImageView.setClickable(true);
                }
                if (mInputBoxDialog != null) {
                    mInputBoxDialog.dismiss();
                }
                ToastUtils.toastShort(mContext, mContext.getApplicationContext().getResources().getString(R.string.gss_res_network_error));
            }
        });


    }

    /**
     * Replaced on every comment tap; gamePostData's callbacks dismiss whichever dialog this holds
     * when the response arrives.
     */
    private InputBoxDialog mInputBoxDialog;

    /**
     * Builds a fresh dialog for the button; both cancel and dismiss clear its typed text.
     */
    private void showInputBoxDialog(RTMGameBoxBean.Button mButton, TextView lotteryTextInfo, ImageView lotteryImageView, StrokeTextView tv_timer_view) {
        mInputBoxDialog = new InputBoxDialog(mContext);
        mInputBoxDialog.setButton(mButton);
        mInputBoxDialog.setOnCancelListener(dialog -> {
            if (mInputBoxDialog != null) {
                mInputBoxDialog.clearInput();
            }
        });

        mInputBoxDialog.setOnDismissListener(dialog -> {
            if (mInputBoxDialog != null) {
                mInputBoxDialog.clearInput();
            }
        });
        // A blank or whitespace-only entry only shows a toast and keeps the dialog open; with no
        // network, it shows a toast and closes without sending.
        mInputBoxDialog.setOnSendClickListener(v -> {
            if (TextUtils.isEmpty(mInputBoxDialog.getInputText().trim())) {
                String mToast = LanguageUtils.getInstance().getString("gss_res_can_not_send_blank_message");
                ToastUtils.toastShort(mContext, mToast);
                return;
            }
            if (!NetworkUtils.isNetworkAvaialble(mContext, false)) {
                ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_res_network_error"));
                if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                    mInputBoxDialog.dismiss();
                }
                return;
            }
            if (mButton.getParams() != null) {
                String msg = mInputBoxDialog.getInputText().trim();
                String msgUrl = urlEncodeURL(msg);
                // Stores the trimmed text raw as inputStr and encoded as input on the button's own
                // params, so both are sent with this post and remain on the params for later posts
                // from the same button.
                mButton.getParams().addProperty("inputStr", msg);
                mButton.getParams().addProperty("input", msgUrl);
                lotteryImageView.setEnabled(false);
                lotteryImageView.setClickable(false);
                gamePostData(mButton, lotteryTextInfo, lotteryImageView, tv_timer_view);
            }
        });
        // Back is handled only on key up, where it closes the dialog and consumes the event; every
        // other event returns false and gets default handling.
        mInputBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                        mInputBoxDialog.dismiss();
                        return true;
                    }
                }
            }
            return false;
        });
        mInputBoxDialog.show();
    }

    /**
     * Form-encodes the text as UTF-8, restores ':' and '/', and turns '+' into '%20'; for example,
     * 'hi there/a:1' becomes 'hi%20there/a:1'. A typed '+' is already '%2B' before the swap, so it
     * survives. Returns null only if encoding throws.
     */
    private static String urlEncodeURL(String param) {
        String encodeURL = null;
        try {
            String encoded = URLEncoder.encode(param, "UTF-8");
            encodeURL = encoded.replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("\\+",
                    "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodeURL;
    }

    //RTM按钮的点击处理
    private void handleButtonClick(RTMGameBoxBean.Button mButton, ImageView lotteryImageView, TextView lotteryTextInfo, StrokeTextView tv_timer_view) {
        switch (mButton.getAction()) {
            case "httpRequest":
                if (mButton.getParams() != null) {
                    lotteryImageView.setEnabled(false);
                    lotteryImageView.setClickable(false);
                    gamePostData(mButton, lotteryTextInfo, lotteryImageView, tv_timer_view);
                }
                break;
            case "comment":
                if (mButton.getParams() != null) {
                    showInputBoxDialog(mButton, lotteryTextInfo, lotteryImageView, tv_timer_view);
                }
                break;
            case "html5":
                if (!TextUtils.isEmpty(mButton.getHtmlUrl())) {
                    showH5(mButton.getHtmlUrl(), mButton.getParams(), false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts the children of the container isLinearLayout selects, or returns 0 when that
     * container is unset, so loops over the children then do nothing.
     */
    public int getChildCount() {
        if (isLinearLayout) {
            if (getLinearGameBoxView() != null) {
                return getLinearGameBoxView().getChildCount();
            }
        } else {
            if (getFrameGameBoxView() != null) {
                return getFrameGameBoxView().getChildCount();
            }
        }
        return 0;

    }

    /**
     * Returns null when the selected container is unset.
     */
    public View getChildAt(int i) {
        if (isLinearLayout) {
            if (getLinearGameBoxView() != null) {
                return getLinearGameBoxView().getChildAt(i);
            }
        } else {
            if (getFrameGameBoxView() != null) {
                return getFrameGameBoxView().getChildAt(i);
            }
        }
        return null;

    }

    /**
     * Clears both containers, not only the selected one, so switching isLinearLayout leaves no
     * stale items behind.
     */
    public void removeAllViews() {
        if (getLinearGameBoxView() != null) {
            getLinearGameBoxView().removeAllViews();
        }
        if (getFrameGameBoxView() != null) {
            getFrameGameBoxView().removeAllViews();
        }
    }

    public void setVisibility(int visibility) {
        if (getLinearGameBoxView() != null) {
            getLinearGameBoxView().setVisibility(visibility);
        }
        if (getFrameGameBoxView() != null) {
            getFrameGameBoxView().setVisibility(visibility);
        }
    }

    /**
     * Stops and forgets every countdown and shake timer, then empties and hides both containers.
     * cacheWeb and webs are kept, so preloaded pages survive a refresh.
     */
    public void clearViews() {
        for (CountDownTimer timer : mTimers) {
            if (timer != null) {
                timer.cancel();
            }
        }
        for (Timer timer : mTimers2) {
            if (timer != null) {
                timer.cancel();
            }
        }
        mTimers.clear();
        mTimers2.clear();
        removeAllViews();
        setVisibility(View.GONE);
    }

    /**
     * Does the same as clearViews and also forgets every cached and registered page; the web views
     * are only dropped from the lists here.
     */
    public void clearViews2() {
        for (CountDownTimer timer : mTimers) {
            if (timer != null) {
                timer.cancel();
            }
        }
        for (Timer timer : mTimers2) {
            if (timer != null) {
                timer.cancel();
            }
        }
        cacheWeb.clear();
        mTimers.clear();
        mTimers2.clear();
        webs.clear();
        removeAllViews();
        setVisibility(View.GONE);
    }

    /**
     * Parent for every GameBoxH5Dialog that showH5 creates. It is read when each dialog is built,
     * so set it before any page opens.
     */
    public void setWebRootLayout(FrameLayout webRootLayout) {
        webLayout = webRootLayout;
    }
}
