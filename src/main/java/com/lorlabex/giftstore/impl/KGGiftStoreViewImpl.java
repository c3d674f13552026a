/*
 * Builds and runs the gift store window. It has a title bar with balances, a coupon view and a
 * mall-type switch, a left list of tabs, and a right area whose view depends on the selected tab's
 * windowType: a horizontal package chain list for 1, an activity view for 2 and a common tab view
 * for -1. Empty, error and loading overlays are built when first needed. The overridden create*
 * and initMainView hooks lay out the skeleton, and layoutViewAndUpdateData fills it from the
 * shared GiftStoreData in KGGiftStore.get().getConfig(), whose tab list and selectedIndex are read
 * and written by tab clicks, switchTabInfo and data refreshes. Clicks arrive through three
 * callbacks that share one 400 ms debounce and route to handlers that pass a GiftWindowData to
 * startBuy, while a self-reposting one-second task refreshes countdowns during attachment.
 */
package com.lorlabex.giftstore.impl;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.GiftStoreData;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftGroup;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftImageLoader;
import com.lorlabex.giftstore.event.GiftStoreHelper;
import com.lorlabex.giftstore.event.GiftStoreUtils;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.event.TextStyleUtil;
import com.lorlabex.giftstore.view.BaseGiftStoreView;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.giftstore.view.BaseTabGiftView;
import com.lorlabex.giftstore.impl.adapter.BigGiftHolder;
import com.lorlabex.giftstore.impl.adapter.GiftItemAdapter;
import com.lorlabex.giftstore.impl.adapter.GiftItemHolder;
import com.lorlabex.giftstore.impl.adapter.GiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.GroupGiftPkgHolder;
import com.lorlabex.giftstore.impl.adapter.MixedGiftAdapter;
import com.lorlabex.giftstore.impl.adapter.TabHolder;
import com.lorlabex.giftstore.impl.adapter.TabListAdapter;
import com.lorlabex.giftstore.impl.views.AccumulatedSpendView;
import com.lorlabex.giftstore.impl.views.ActivitySingleGiftPkgViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;
import com.lorlabex.giftstore.impl.views.CumulativeProgressView;
import com.lorlabex.giftstore.impl.views.OptionalPackageView;
import com.lorlabex.giftstore.impl.views.banner.GiftBannerView;
import com.lorlabex.giftstore.impl.views.mysterystore.MysteryStoreView;
import com.lorlabex.giftstore.impl.views.pack.CouponAcqView;
import com.lorlabex.giftstore.impl.views.pack.CouponItemView;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.transgorm.TransformTo9Patch;
import com.lorlabex.tools.widget.IToast;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the three listener interfaces itself, so every tab list, chain adapter and activity
 * view created here sends its clicks and scroll depth back to this one object.
 */
public final class KGGiftStoreViewImpl extends BaseGiftStoreView implements
        OnItemClickListener, BaseGiftView.OnMaxItemPositionChangedListener, BaseGiftView.OnActivityViewClickListener {

    /**
     * Half-transparent black: ARGB alpha 0x7F is 127 of 255, about 50% opacity, with zero red,
     * green and blue.
     */
    public static int SHADOW_COLOR = Color.argb(0x7F, 0, 0, 0);

    // 合规提示文本
    private TextView giftTipTv;
    /// 切换商店类型图标
    private ImageView switchIconView;
    // 特定活动的背景图
    private ImageView ivCriticalBg;
    /**
     * Full-size transparent loading overlay added in initLoading; showLoading and hideLoading only
     * toggle its visibility, so both need initLoading to have run first.
     */
    private KGLoadingView kg_loading;
    /**
     * Mall-type switch control; it starts INVISIBLE, and updataTitleUiStatus then makes it VISIBLE
     * or GONE depending on hasPendingData.
     */
    private RelativeLayout switchStoreRl;
    /**
     * Diamond balance group with its add button; it starts GONE and updataTitleUiStatus shows it
     * only when the store is free or forceFull is set.
     */
    private RelativeLayout diamondRl;
    private ImageView iv_icon_gold;
    private TextView switchTextView;
    /// 标题
    private TextView tv_title;
    /// 显示金币数量
    private TextView tv_gold_count;
    /**
     * Filled in updateGoldCount from the config's refreshInterval value.
     */
    private TextView tv_diamond_count;
    /// 共用的父布局
    private LinearLayout ll_content;
    // 右侧内容区
    private RelativeLayout rl_right_parent;
    // 礼包链 RecyclerView
    public RecyclerView rv_gift_pkg_chain;
    // 礼包链 RecyclerView 数据来源
    private MixedGiftAdapter rightGiftPkgAdapter;
    // 左侧布局
    private RelativeLayout rl_left_parent;
    /// Tab列表
    private RecyclerView rv_tabs;
    /// 左侧 Tab 列表适配器
    private TabListAdapter leftAdapter;

    /**
     * Either null or a two-element array {windowId, groupId} naming the one package group whose
     * description panel is open; cancelShowGiftPkgChainDesc uses it to find and close that panel.
     */
    private String[] showGiftPkgChainDescInfo;
    /// 空布局：当总tab数量为0时显示
    private RelativeLayout rl_empty;
    /**
     * Window id of the tab selected at the last layout or switch; findCurrentTabIndex uses it to
     * keep the same tab selected after the tab list is reloaded, and shows a toast when that id
     * has disappeared.
     */
    private String mLastWindowId;
    /// 空布局文本提示，框框
    private TextView tv_empty_hint;
    private RelativeLayout rl_error;
    private TextView tv_error_text;
    /**
     * Height of the content row below the title bar, set in createContentAreaParent; the cutout
     * spacer, the tab list, the tab item height and the chain list all derive from it, so that
     * hook must run before initMainView and before the chain list is built.
     */
    private int leftTabHeight;
    private CouponAcqView couponAcqView;
    /**
     * Time of the last accepted click from SystemClock.elapsedRealtime, shared by all three click
     * callbacks, so an accepted tap anywhere in the window blocks taps elsewhere for 400 ms.
     */
    private long lastClickTime;

    /// 礼包链最大可视索引
    private int maxVisibleItemPosition = 0;
    /// 打开时要显示的窗口 (window_id 或 window_key)
    private String openWindowId;
    private String openWindowKey;
    /**
     * Horizontal layout manager of the chain list, created together with that list in
     * createGiftPkgChainRecyclerViewAndShow and read wherever the visible chain range is needed.
     */
    private LinearLayoutManager llm_gift_pkg_chain;

    /**
     * Opens on whatever tab the stored selection resolves to, with no requested window.
     */
    public KGGiftStoreViewImpl(float scale) {
        super(scale);
    }

    /**
     * Remembers a window id; onAttached switches to the first tab whose windowId equals it.
     */
    public KGGiftStoreViewImpl(float scale, String id) {
        super(scale);
        this.openWindowId = id;
    }

    /**
     * Remembers openAction as a window key that onAttached compares with each tab's windowKey.
     */
    public KGGiftStoreViewImpl(float scale, String id, String openAction) {
        super(scale);
        this.openWindowKey = openAction;
    }

    /**
     * Asks the host to open its pay screen by sending {code:0, message:"ok", data:{type:...}} to
     * the registered callback; nothing happens when no callback is registered. The diamond add
     * button calls this.
     */
    private static void sendOpenPayCallback(View v) {
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (null != callback) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "code", 0);
            JsonUtil.put(json, "message", "ok");

            JSONObject data = new JSONObject();
            JsonUtil.put(data, "type", "openObterexPay");
            JsonUtil.put(json, "data", data);
            callback.onGiftStoreCallback(json);
        }
    }

    /**
     * Acts only when fillStatusText returns 3; in every other coupon state a tap does nothing.
     * With a callback registered it sends the coupon message and then closes every window in the
     * KGGiftStore group, this one included; without a callback the window stays open.
     */
    private static void receiveCoupon(GiftStoreData data, View v) {
        if (data.stateHolder.fillStatusText(new StringBuilder()) == 3) {
            OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
            if (null != callback) {
                JSONObject json = new JSONObject();
                JsonUtil.put(json, "code", 0);
                JsonUtil.put(json, "message", "ok");

                JSONObject param = new JSONObject();
                JsonUtil.put(param, "type", "recieve_coupon");
                JsonUtil.put(json, "data", param);
                callback.onGiftStoreCallback(json);

                KGWindowManager.closeWindowsByGroup(KGGiftStore.class.getName());
            }
        }
    }

    private static void switchMallType(GiftStoreData data, View v) {
        // Toggles the mall state: 1 becomes 0, and any other value, including 0, becomes 1.
        data.setState(data.getState() == 1 ? 0 : 1);

        // The reload is requested only when a store window is registered with KGWindowManager; the
        // spinner shown first is hidden again by showErrorView, which both layoutViewAndUpdateData
        // and loadErrorView call.
        BaseGiftStoreView storeWindow = KGWindowManager.getNativeWindow(BaseGiftStoreView.class);
        if (null != storeWindow) {
            storeWindow.showLoading();
            KGGiftStore.get().requestInit(false, "web");
        }

        // The callback is told the new state, read after the toggle above.
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        if (null != callback) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "code", 0);
            JsonUtil.put(json, "message", "ok");

            JSONObject param = new JSONObject();
            JsonUtil.put(param, "type", "changeMallType");
            JsonUtil.put(param, "mall_type", data.getState());
            JsonUtil.put(json, "data", param);
            callback.onGiftStoreCallback(json);
        }
    }

    /**
     * Adds the compliance notice centred at the bottom of the window, appending a tappable refund
     * policy link only when the config's channel string is non-empty; that string is also the URL
     * the link opens. Any exception while building it is swallowed, which leaves the window
     * without the notice.
     */
    private void addGiftTip() {
        try {
            giftTipTv = new TextView(this.getContext());
            giftTipTv.setGravity(Gravity.CENTER);
            giftTipTv.setMovementMethod(LinkMovementMethod.getInstance());//添加此行代码后，点击事件才能响应
            giftTipTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(14));
            giftTipTv.setTextColor(Color.parseColor("#FFFFFF"));

            String compliance_tips = UIUtil.getString(this.getContext(), "kg_gift_store__compliance_tips");
            SpannableString spannableString;
            String refundUrl = KGGiftStore.get().getConfig().getChannel();
            if (!TextUtils.isEmpty(refundUrl)) {
                String refund_policy = UIUtil.getString(this.getContext(), "kg_gift_store__refund_policy");
                spannableString = new SpannableString(compliance_tips + " " + refund_policy);
                // Two spans cover the same refund text: the ClickableSpan handles taps and draws
                // the underline, and the ForegroundColorSpan applies the same colour to the text.
                TextStyleUtil.setSpanOnText(spannableString, refund_policy, new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        GiftStoreUtils.openUrl(KGTools.getActivity(), refundUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#BAAD82"));
                        ds.setUnderlineText(true);
                    }
                });
                TextStyleUtil.setSpanOnText(spannableString, refund_policy, new ForegroundColorSpan(Color.parseColor("#BAAD82")));
            } else {
                spannableString = new SpannableString(compliance_tips);
            }
            giftTipTv.setText(spannableString);

            // Width wraps the text (-2 is WRAP_CONTENT) and height is fixed at 20 scaled units.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, KGGiftStore.realSize(20f));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = KGGiftStore.realSize(KGGiftStore.realSize(1f));
            this.addView(giftTipTv, params);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 找到当前选中的任务在会话数据中的索引
     */
    private void findCurrentTabIndex() {
        // Restores selectedIndex to the tab whose windowId equals mLastWindowId, scanning from the
        // end so the last match wins if ids repeat. If that id is gone, GiftStoreData picks the
        // index itself and a toast tells the user the data was refreshed; with no remembered id it
        // just lets GiftStoreData pick.
        GiftStoreData data = KGGiftStore.get().getConfig();
        List<BaseWindow> tabs = data.getTabs();
        if (!TextUtils.isEmpty(mLastWindowId)) {
            BaseWindow tab = null;
            for (int i = tabs.size() - 1; i >= 0; --i) {
                BaseWindow tmp = tabs.get(i);
                if (tmp.windowId.equals(mLastWindowId)) {
                    data.selectedIndex = i;
                    tab = tmp;
                    break;
                }
            }
            if (tab == null) {
                data.updateSelectedIndex();
                showToastIfCurrentWindowChanged();
            }
        } else {
            data.updateSelectedIndex();
        }
    }

    private void showToastIfCurrentWindowChanged() {
        // Shows the refresh toast with the sdk__toast_bg drawable; it is called only when the
        // remembered tab vanished after a reload.
        int toast_bg_id = UIUtil.getDrawableId(this.getContext(), "sdk__toast_bg");
        String refresh_data_tips = UIUtil.getString(this.getContext(), R.string.kg_gift_store__optional_refresh_data);
        IToast.show(this.getContext(), refresh_data_tips, toast_bg_id);
    }

    /**
     * 使坐标选中的任务项跳转至第一个位置
     *
     * @param lm       LayoutManager
     * @param position 索引
     */
    private void scrollTabPosition(RecyclerView.LayoutManager lm, int position) {
        try {
            // The cast expects a LinearLayoutManager; another type, or a null manager, throws and
            // is caught and logged instead of crashing. Offset 0 puts the item flush with the top
            // of the list.
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            llm.scrollToPositionWithOffset(position, 0);
        } catch (Exception e) {
            KGLog.e("[sdk-log-gift-store]", "[scrollTabPosition]", e);
        }
    }

    private void setCurrentTabSelected() {
        GiftStoreData data = KGGiftStore.get().getConfig();
        // Marks the selected tab enabled; selectedIndex must already be a valid index, so
        // layoutViewAndUpdateData runs findCurrentTabIndex first.
        BaseWindow currentWindow = data.getTabs().get(data.selectedIndex);
        currentWindow.enabled = true;
    }

    /**
     * 设置窗口标题
     */
    private void setWindowTitle() {
        // The size is reset to 24 scaled units on every call, then TvUtil.autoFitText fits the
        // config's subject into the title's fixed layout width and height.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(24));
        String title = KGGiftStore.get().getConfig().subject;
        TvUtil.autoFitText(tv_title, title, tv_title.getLayoutParams().width, tv_title.getLayoutParams().height);
    }

    /**
     * 设置一个动画，控件加载时候的动画，控件从右往左移动并渐变
     */
    private void setLayoutAnimation(ViewGroup viewGroup) {
        // Each child starts 15% of its own width to the right and slides in while fading from 0 to
        // 1 over 200 ms; with ORDER_NORMAL and delay 0.2, each next child starts 20% of the
        // duration, 40 ms, after the previous one.
        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.15F,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alpha = new AlphaAnimation(0, 1f);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translate);
        set.addAnimation(alpha);
        set.setDuration(200);
        LayoutAnimationController lac = new LayoutAnimationController(set);
        lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
        lac.setDelay(0.2F);
        viewGroup.setLayoutAnimation(lac);
    }

    private void updataTitleUiStatus() {
        // isFree picks the switch's icon and label: the diamond wording when not free, the cash
        // wording when free. With hasPendingData the switch is shown and the diamond group is
        // anchored to its left; without it the switch is GONE and the diamond group is anchored
        // left of the gold icon. In both branches the diamond group stays hidden unless the store
        // is free or forceFull is set.
        boolean is_full_game = KGGiftStore.get().getConfig().isFree();
        if (KGGiftStore.get().getConfig().hasPendingData) {
            String switch_text;
            ImgLoader.load(!is_full_game ? "android_asset://kg-gift-store/kg_gift_store__switch_store_diamond_icon.png"
                            : "android_asset://kg-gift-store/kg_gift_store__switch_store_cash_icon.png")
                    .asDrawable().into(switchIconView);
            switchStoreRl.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams Layo = (RelativeLayout.LayoutParams) switchTextView.getLayoutParams();
            // Paint size is reset to 18 before the label is fitted into the switch text's layout
            // size.
            switchTextView.getPaint().setTextSize(KGGiftStore.realSizeF(18));
            switch_text = UIUtil.getString(this.getContext(), !is_full_game ? "kg_gift_store__iap_store_switch_diamond_button" : "kg_gift_store__iap_store_switch_cash_button");
            TvUtil.autoFitTextWithNoPadding(switchTextView, switch_text, Layo.width, Layo.height);
            if (!is_full_game && !KGGiftStore.get().getConfig().forceFull) {
                diamondRl.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) diamondRl.getLayoutParams();
                layout.addRule(RelativeLayout.LEFT_OF, switchStoreRl.getId());
                diamondRl.setLayoutParams(layout);
                diamondRl.setVisibility(View.VISIBLE);
            }
        } else {
            switchStoreRl.setVisibility(View.GONE);
            if (!is_full_game && !KGGiftStore.get().getConfig().forceFull) {
                diamondRl.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) diamondRl.getLayoutParams();
                layout.addRule(RelativeLayout.LEFT_OF, iv_icon_gold.getId());
                diamondRl.setLayoutParams(layout);
                diamondRl.setVisibility(View.VISIBLE);
            }
        }
    }

    /// 空库存时显示页面
    public void showEmptyViewIfNeed() {
        // Treats both an empty tab list and a selectedIndex past the end as empty; for example 3
        // tabs with selectedIndex 3 shows the sold-out page. The hint view is built once, and
        // later calls only swap visibility between rl_empty and ll_content.
        GiftStoreData data = KGGiftStore.get().getConfig();
        List<BaseWindow> tabs = data.getTabs();
        if (tabs.isEmpty() || tabs.size() <= data.selectedIndex) {
            // region empty view
            if (tv_empty_hint == null) {
                Activity activity = KGTools.getActivity();
                tv_empty_hint = new TextView(activity);
                tv_empty_hint.setSingleLine();
                tv_empty_hint.setIncludeFontPadding(false);
                tv_empty_hint.setTextSize(KGGiftStore.realSize(8.5f));
                tv_empty_hint.setGravity(Gravity.CENTER);
                tv_empty_hint.setTextColor(Color.rgb(0x87, 0x82, 0x70));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(KGGiftStore.realSize(343f), KGGiftStore.realSize(176.75f));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl_empty.addView(tv_empty_hint, params);

                // The sold-out image is loaded as the hint's own drawable, and the text is fitted
                // over it below.
                ImgLoader.load("android_asset://kg-gift-store/sdk__empty.png")
                        .skipMemoryCache()
                        .asDrawable()
                        .into(tv_empty_hint);
                String content = UIUtil.getString(activity, R.string.kg_gift_store__sold_out);
                TvUtil.autoFitText(tv_empty_hint, content, params.width, params.height);
            }
            rl_empty.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
            // endregion
        } else {
            rl_empty.setVisibility(View.GONE);
            ll_content.setVisibility(View.VISIBLE);
        }
    }

    /// 网络不好或者网络错误显示重试页面
    private void showErrorView(boolean isShowError) {
        // Hides the loading overlay in both cases, so every call ends any pending spinner. The
        // error page with its wifi image, message and retry button is built on the first error
        // only; after that it is just shown or hidden, swapping visibility with ll_content.
        hideLoading();
        if (isShowError) {
            if (tv_error_text == null) {
                Activity activity = KGTools.getActivity();
                // One Typeface from the asset font is shared by the message and the retry button.
                Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/CALISTB.TTF");

                tv_error_text = new TextView(activity);
                // The message gets a generated id before it is added because the wifi image is
                // placed ABOVE it and the retry button BELOW it by that id.
                tv_error_text.setId(VTools.getId());
                tv_error_text.setIncludeFontPadding(false);
                tv_error_text.setTextColor(Color.rgb(0xD4, 0x2A, 0x2A));
                tv_error_text.setTextSize(KGGiftStore.realSize(11));
                tv_error_text.setSingleLine();
                tv_error_text.setGravity(Gravity.CENTER);
                tv_error_text.setTypeface(tf);
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
                para.addRule(RelativeLayout.CENTER_IN_PARENT);
                rl_error.addView(tv_error_text, para);

                String msg = UIUtil.getString(activity, R.string.kg_gift_store__conn_failed_please_try_again);
                TvUtil.autoFitText(tv_error_text, msg, para.width, para.height);

                // region wifi error image
                ImageView wifi_iv = new ImageView(activity);
                wifi_iv.setScaleType(ScaleType.FIT_XY);
                RelativeLayout.LayoutParams wifi_lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
                wifi_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                wifi_lp.addRule(RelativeLayout.ABOVE, tv_error_text.getId());
                rl_error.addView(wifi_iv, wifi_lp);

                ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png").skipMemoryCache()
                        .asDrawable().into(wifi_iv);
                // endregion

                // region retry button
                TextView retry_btn = new TextView(activity);
                retry_btn.setSingleLine();
                retry_btn.setIncludeFontPadding(false);
                retry_btn.setTextColor(Color.rgb(0xF4, 0xEC, 0xD5));
                retry_btn.setTextSize(KGGiftStore.realSize(10));
                retry_btn.setGravity(Gravity.CENTER);
                retry_btn.setTypeface(tf);
                int pad = KGGiftStore.realSize(10);
                retry_btn.setPadding(pad, pad, pad, pad);
                RelativeLayout.LayoutParams retry_btn_lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
                retry_btn_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                retry_btn_lp.addRule(RelativeLayout.BELOW, tv_error_text.getId());
                retry_btn_lp.topMargin = KGGiftStore.realSize(50);
                rl_error.addView(retry_btn, retry_btn_lp);

                String btn_str = UIUtil.getString(activity, R.string.kg_gift_store__retry);
                TvUtil.autoFitText(retry_btn, btn_str, retry_btn_lp.width, retry_btn_lp.height);
                ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png").skipMemoryCache()
                        .asDrawable().into(retry_btn);

                // Retry shows the spinner and requests a reload; the spinner is hidden again when
                // showErrorView next runs through layoutViewAndUpdateData or loadErrorView.
                retry_btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        KGGiftStore.get().requestInit(false, "retry");
                    }
                });
                // endregion
            }
            rl_error.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
        } else {
            rl_error.setVisibility(View.GONE);
            ll_content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void createEmptyAndErrorViewParent(int cutout, int cutoutWidth) {
        // Both overlays fill the window (-1 is MATCH_PARENT) and start with no children;
        // showEmptyViewIfNeed and showErrorView add their contents when first needed.
        rl_empty = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams rl_empty_lp = new RelativeLayout.LayoutParams(-1, -1);
        this.addView(rl_empty, rl_empty_lp);

        rl_error = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams rl_error_lp = new RelativeLayout.LayoutParams(-1, -1);
        this.addView(rl_error, rl_error_lp);
    }

    @Override
    protected void createContentAreaParent(int cutout, int cutoutWidth) {
        // The content row sits below the 51-unit title bar, with width equal to the screen width
        // minus mCutout and height equal to cutoutWidth minus that bar. For example, with realSize
        // as identity, a 2000 screen width, mCutout 80 and cutoutWidth 1080, the row is 1920 by
        // 1029 with top margin 51.
        ll_content = new LinearLayout(KGTools.getActivity());
        ll_content.setOrientation(LinearLayout.HORIZONTAL);
        ll_content.setGravity(Gravity.CENTER);

        int residueHeight = KGGiftStore.realSize(51f);
        int scWidth = UIUtil.scWidth();
        RelativeLayout.LayoutParams return_lp = new RelativeLayout.LayoutParams(scWidth - mCutout, cutoutWidth - residueHeight);
        return_lp.topMargin = residueHeight;
        this.addView(ll_content, return_lp);
        // Stored for the tab list, the spacer and the chain list heights built later.
        leftTabHeight = return_lp.height;
    }

    @Override
    protected void createTitleBarFirst(int cutout, int cutoutWidth) {
        // Builds the title bar from right to left: the close button anchors to the right edge, the
        // gold counter and gold icon sit left of it, the mall switch left of the icon, the diamond
        // group left of the switch and the coupon view left of the diamond group. Each later view
        // refers to an earlier one by id, so this order of creation must be kept.
        Activity activity = KGTools.getActivity();

        int tv_icon_size = KGGiftStore.realSize(52);
        int tv_icon_width = tv_icon_size / 2;

        // The gold icon overlaps the counter by half its own width: the counter is widened and
        // left-padded by that half, and the icon's right margin puts it at the counter's left
        // edge. With realSize as identity the icon is 52, the half is 26, the counter is 176 wide
        // and the icon's right margin is 150.
        int l_tv_gold_count_width = KGGiftStore.realSize(150) + tv_icon_width;
        int l_tv_gold_count_height = KGGiftStore.realSize(37);

        // region [special critical bg]

        ivCriticalBg = new ImageView(KGTools.getActivity());
        // Full-window background used by some activity types; it stays hidden until
        // createActivityTypeViewAndShow shows it, and each left tab click hides it again.
        ivCriticalBg.setScaleType(ScaleType.CENTER_CROP);
        this.addView(ivCriticalBg, new RelativeLayout.LayoutParams(-1, -1));
        ivCriticalBg.setVisibility(View.GONE);

        // endregion

        // region title view

        String title_bg_url;
        int title_width;
        GiftStoreData giftStoreData = KGGiftStore.get().getConfig();
        // Status values 0 and 1, for which updateCouponTime hides the coupon view, get the long
        // 478-wide title background; every other value gets the short 323-wide one, which leaves
        // room for the coupon view.
        switch (giftStoreData.stateHolder.fillStatusText(new StringBuilder())) {
            case 0:
            case 1:
                title_bg_url = "android_asset://kg-gift-store/sdk__window_title_bg.png";
                title_width = KGGiftStore.realSize(478);
                break;
            default:
                title_bg_url = "android_asset://kg-gift-store/sdk__window_title_bg_short.png";
                title_width = KGGiftStore.realSize(323);
                break;
        }

        AssetManager mgr = getResources().getAssets();
        Typeface tf = Typeface.createFromAsset(mgr, "fonts/CALIST.TTF");
        tv_title = new TextView(activity);
        tv_title.setId(VTools.getId());
        tv_title.setTextColor(Color.parseColor("#FFCAD7E3"));
        tv_title.setIncludeFontPadding(false);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTypeface(tf);
        tv_title.setPadding(KGGiftStore.realSize(110), KGGiftStore.realSize(6), KGGiftStore.realSize(36), 0);

        RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(title_width, KGGiftStore.realSize(51));
        this.addView(tv_title, title_lp);

        // The title text is fitted before its background is loaded; setWindowTitle reads the
        // layout params just set, so the view must be added first.
        setWindowTitle();
        ImgLoader.load(title_bg_url)
                .skipMemoryCache()
                .asDrawable()
                .into(tv_title);
        // endregion

        // region close view
        ImageView iv_close = new ImageView(activity);
        iv_close.setId(VTools.getId());
        iv_close.setBackground(null);
        iv_close.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp_close;

        float close_baseWidth = 142f;
        float close_baseHeight = 66f;
        float close_baseRightDistance = 12f;
        int rightDistance = KGGiftStore.realSize(close_baseRightDistance);

        // When the cutout is wider than the 12-unit right gap, the button grows by the excess and
        // the image is nine-patched to stretch only its last column (width-1 to width), so the
        // icon keeps its shape while the extra width covers the cutout. With realSize as identity
        // and mCutout 40 the width is 88 + 40 - 12 = 116; otherwise the size is 142 by 66.
        if (mCutout > rightDistance) {
            lp_close = new RelativeLayout.LayoutParams(KGGiftStore.realSize(88f) + mCutout - rightDistance,
                    KGGiftStore.realSize(close_baseHeight));
        } else {
            lp_close = new RelativeLayout.LayoutParams(KGGiftStore.realSize(close_baseWidth), KGGiftStore.realSize(close_baseHeight));
        }
        lp_close.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.addView(iv_close, lp_close);
        (mCutout > rightDistance
                ? ImgLoader.load("android_asset://kg-gift-store/sdk__close.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int width) {
                        return new int[]{width - 1, width};
                    }

                    @Override
                    public int[] getDivY(int height) {
                        return new int[]{0, height};
                    }
                }).skipMemoryCache()
                .asDrawable()
                : ImgLoader.load("android_asset://kg-gift-store/sdk__close.png")
                .skipMemoryCache()).into(iv_close);

        iv_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
        // endregion

        // region textview tv_gold_count


        tv_gold_count = new TextView(activity);
        tv_gold_count.setId(VTools.getId());
        tv_gold_count.setTextColor(Color.rgb(0xE0, 0xD6, 0xB5));
        tv_gold_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(22));
        tv_gold_count.setGravity(Gravity.CENTER);
        tv_gold_count.setSingleLine();
        tv_gold_count.setPadding(tv_icon_width, 0, KGGiftStore.realSize(5), 0);
        tv_gold_count.setTypeface(tf);

        RelativeLayout.LayoutParams l_tv_gold_count_lp = new RelativeLayout.LayoutParams(l_tv_gold_count_width, l_tv_gold_count_height);
        l_tv_gold_count_lp.rightMargin = KGGiftStore.realSize(5);
        l_tv_gold_count_lp.addRule(RelativeLayout.LEFT_OF, iv_close.getId());
        l_tv_gold_count_lp.topMargin = KGGiftStore.realSize(7);
        this.addView(tv_gold_count, l_tv_gold_count_lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__gold_count_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int width) {
                        int one = width / 2;
                        return new int[]{one, one + 1};
                    }

                    @Override
                    public int[] getDivY(int height) {
                        int one = height / 2;
                        return new int[]{one, one + 1};
                    }
                })
                .asDrawable().skipMemoryCache().into(tv_gold_count);
        // endregion

        // region imageview iv_icon_gold
        // 金币图标
        iv_icon_gold = new ImageView(activity);
        iv_icon_gold.setId(VTools.getId());
        iv_icon_gold.setScaleType(ScaleType.FIT_XY);
        iv_icon_gold.setBackground(null);

        RelativeLayout.LayoutParams l_iv_icon_gold_lp = new RelativeLayout.LayoutParams(tv_icon_size, tv_icon_size);
        l_iv_icon_gold_lp.rightMargin = l_tv_gold_count_width - tv_icon_width;
        l_iv_icon_gold_lp.addRule(RelativeLayout.LEFT_OF, iv_close.getId());
        this.addView(iv_icon_gold, l_iv_icon_gold_lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__icon_small_gold.png")
                .size(tv_icon_size)
                .skipMemoryCache()
                .into(iv_icon_gold);

        //endregion

        // region 切换模式，主要通过点击切换CASH与钻石
        switchStoreRl = new RelativeLayout(activity);
        switchStoreRl.setId(VTools.getId());
        RelativeLayout.LayoutParams switchStoreRlp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(120), KGGiftStore.realSize(30));
        switchStoreRlp.rightMargin = KGGiftStore.realSize(11);
        switchStoreRlp.addRule(RelativeLayout.LEFT_OF, iv_icon_gold.getId());
        switchStoreRlp.topMargin = KGGiftStore.realSize(10);
        this.addView(switchStoreRl, switchStoreRlp);
        // INVISIBLE keeps the switch's slot in the layout until updataTitleUiStatus makes it
        // VISIBLE or GONE.
        switchStoreRl.setVisibility(View.INVISIBLE);


        // endregion

        // region 钻石数量
        diamondRl = new RelativeLayout(activity);
        diamondRl.setId(VTools.getId());
        RelativeLayout.LayoutParams diamondRlp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(162), KGGiftStore.realSize(33));
        // This first anchor is replaced by updataTitleUiStatus, which places the group left of
        // either the switch or the gold icon.
        diamondRlp.addRule(RelativeLayout.LEFT_OF, switchStoreRl.getId());
        diamondRlp.rightMargin = KGGiftStore.realSize(11);
        diamondRlp.topMargin = KGGiftStore.realSize(7);
        this.addView(diamondRl, diamondRlp);
        diamondRl.setVisibility(View.GONE);

        tv_diamond_count = new TextView(activity);
        tv_diamond_count.setId(VTools.getId());
        tv_diamond_count.setTextColor(Color.rgb(0xE0, 0xD6, 0xB5));
        tv_diamond_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
        tv_diamond_count.setGravity(Gravity.CENTER);
        tv_diamond_count.setSingleLine();
        tv_diamond_count.setTypeface(tf);
        RelativeLayout.LayoutParams diamondCountLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(130), KGGiftStore.realSize(28));
        diamondCountLp.bottomMargin = KGGiftStore.realSize(2);
        diamondCountLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        diamondCountLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        diamondRl.addView(tv_diamond_count, diamondCountLp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__gold_count_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {
                    @Override
                    public int[] getDivX(int width) {
                        int one = width / 2;
                        return new int[]{one, one + 1};
                    }

                    @Override
                    public int[] getDivY(int height) {
                        int one = height / 2;
                        return new int[]{one, one + 1};
                    }
                })
                .asDrawable().into(tv_diamond_count);

        ImageView iv_diamond = new ImageView(activity);
        iv_diamond.setScaleType(ScaleType.FIT_XY);
        RelativeLayout.LayoutParams iv_diamond_lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(33), KGGiftStore.realSize(33));
        iv_diamond_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        diamondRl.addView(iv_diamond, iv_diamond_lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__gift_diamond.png").into(iv_diamond);
        // 充值按钮
        ImageView iv_icon_add_diamondview = new ImageView(activity);
        iv_icon_add_diamondview.setScaleType(ScaleType.FIT_XY);

        RelativeLayout.LayoutParams l_iv_icon_add_diamond_lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(30), KGGiftStore.realSize(30));
        l_iv_icon_add_diamond_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        l_iv_icon_add_diamond_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        diamondRl.addView(iv_icon_add_diamondview, l_iv_icon_add_diamond_lp);
        ImgLoader.load("android_asset://kg-gift-store/kg_gift_store__add_icon.png").into(iv_icon_add_diamondview);
        // The add button asks the host to open its pay screen through sendOpenPayCallback.
        iv_icon_add_diamondview.setOnClickListener(v -> sendOpenPayCallback(v));

        ImgLoader.load("android_asset://kg-gift-store/kg_gift_store__switch_store_type_bg.png")
                .asDrawable()
                .into(switchStoreRl);
        // 添加icon
        switchIconView = new ImageView(activity);
        switchIconView.setId(VTools.getId());
        switchIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams switchIconViewLp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(30), KGGiftStore.realSize(30));
        switchIconViewLp.leftMargin = KGGiftStore.realSize(2);
        switchIconViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
        switchStoreRl.addView(switchIconView, switchIconViewLp);
        // 添加文本
        switchTextView = new TextView(activity);
        switchTextView.setTextColor(Color.parseColor("#FFFFFFCF"));
        switchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSizeF(20));
        switchTextView.setSingleLine();
        switchTextView.setGravity(Gravity.CENTER);
        switchTextView.setPadding(0, 0, KGGiftStore.realSize(4), 0);
        // The text takes the switch's width minus the icon and its left margin: with realSize as
        // identity that is 120 - 30 - 2 = 88.
        RelativeLayout.LayoutParams switchTextViewSp = new RelativeLayout.LayoutParams(
                switchStoreRlp.width - switchIconViewLp.width - KGGiftStore.realSize(2),
                switchStoreRlp.height);
        switchTextViewSp.addRule(RelativeLayout.RIGHT_OF, switchIconView.getId());
        switchStoreRl.addView(switchTextView, switchTextViewSp);
        // giftStoreData is the config object captured while building; each tap toggles its state
        // and requests a reload.
        switchStoreRl.setOnClickListener(v -> switchMallType(giftStoreData, v));
        // endregion

        // region coupon view
        couponAcqView = new CouponAcqView(activity, KGGiftStore.realSize(161), KGGiftStore.realSize(47));
        couponAcqView.setId(VTools.getId());
        RelativeLayout.LayoutParams coupon_lp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(161), KGGiftStore.realSize(47));
        coupon_lp.addRule(RelativeLayout.LEFT_OF, diamondRl.getId());
        coupon_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        coupon_lp.rightMargin = KGGiftStore.realSize(4);
        coupon_lp.topMargin = KGGiftStore.realSize(2);
        this.addView(couponAcqView, coupon_lp);
        // The coupon tap only acts in status 3; see receiveCoupon.
        couponAcqView.setOnClickListener(v -> receiveCoupon(giftStoreData, v));
        // Sets the coupon view's first visibility and label; delayUpdateTask refreshes both every
        // second while the window is attached.
        updateCouponTime();
        // endregion
        updateGoldCount();

    }

    @Override
    protected void createTitleBarLast(int cutout, int cutoutWidth) {
        // The compliance notice is added at this final title-bar step.
        addGiftTip();
    }

    /**
     * 左侧 Tab 父布局
     */
    @Override
    protected void createLeftTabViewParent(int cutout, int cutoutWidth) {
        rl_left_parent = new RelativeLayout(this.getContext());
        // Width wraps its children, the cutout spacer and the tab list, and height fills the row.
        RelativeLayout.LayoutParams rl_left_Lp = new RelativeLayout.LayoutParams(-2, -1);
        ll_content.addView(rl_left_parent, rl_left_Lp);
    }

    /// 右侧内容区
    @Override
    protected void createRightContentParent(int cutout, int cutoutWidth) {
        rl_right_parent = new RelativeLayout(this.getContext());
        // Fills the rest of the row; its single child is replaced whenever the selected tab needs
        // a different kind of view.
        RelativeLayout.LayoutParams rl_right_Lp = new RelativeLayout.LayoutParams(-1, -1);
        ll_content.addView(rl_right_parent, rl_right_Lp);
    }

    /**
     * Raises maxVisibleItemPosition to the last visible chain item each time scrolling stops, so
     * it records the deepest item seen since the last reset.
     */
    private RecyclerView.OnScrollListener onGiftPkgChainScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastPos = llm_gift_pkg_chain.findLastVisibleItemPosition();
                if (lastPos > maxVisibleItemPosition) {
                    maxVisibleItemPosition = lastPos;
                }
            }
        }
    };

    @Override
    protected void initMainView(int cutout, int cutoutWidth) {
        // 只处理刘海
        Space space = new Space(this.getContext());
        // A Space mCutout wide keeps the tabs clear of the display cutout on the left.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(mCutout, leftTabHeight);
        rl_left_parent.addView(space, param);

        Activity context = KGTools.getActivity();

        // The list is realSize(162) - realSize(155) wider than each tab item, and that difference
        // becomes its right padding; both widths include mCutout.
        int tWidth = KGGiftStore.realSize(162 + 0) + mCutout; // RecyclerView 宽度
        int margin = KGGiftStore.realSize(30 + 0); // 上下 内间距
        int tiWidth = KGGiftStore.realSize(155 + 0) + mCutout; // 左侧单个Tab宽度

        rv_tabs = new RecyclerView(context);
        rv_tabs.setHasFixedSize(true);
        rv_tabs.setItemAnimator(null);
        rv_tabs.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_tabs.setLayoutManager(new LinearLayoutManager(context));
        rv_tabs.setPadding(0, margin, tWidth - tiWidth, margin); // left，top，right，bottom

        RelativeLayout.LayoutParams rv_tabs_lp = new RelativeLayout.LayoutParams(tWidth, leftTabHeight);
        rl_left_parent.addView(rv_tabs, rv_tabs_lp);

        // region left
        ImgLoader.load("android_asset://kg-gift-store/sdk__left_tabs_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {

                    @Override
                    public int[] getDivX(int width) {
                        int innerLift = 70;
                        return new int[]{0, innerLift};
                    }

                    @Override
                    public int[] getDivY(int height) {
                        return new int[]{0, height};
                    }
                })
                .asDrawable()
                .into(rv_tabs);

        // Item height fits six and a half tabs into the padded list height; for example
        // leftTabHeight 1029 with margin 30 gives (1029 - 60) / 6.5 = 149.
        int itemHeight = (int) ((leftTabHeight - margin * 2) / 6.5F);
        leftAdapter = new TabListAdapter(tiWidth, itemHeight, mCutout);
        leftAdapter.setOnItemClickListener(this);
        rv_tabs.setAdapter(leftAdapter);

        // endregion
    }

    @Override
    public void hideLoading() {
        // Both toggles require initLoading to have created the overlay.
        kg_loading.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        kg_loading.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initLoading() {
        // setIsAddToWindowManager(false) keeps the overlay as an ordinary full-size child of this
        // window.
        kg_loading = KGLoadingView.create(KGGiftStore.SCALE);
        kg_loading.setIsAddToWindowManager(false);
        kg_loading.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams loading_lp = new RelativeLayout.LayoutParams(-1, -1);
        this.addView(kg_loading, loading_lp);
    }

    /**
     * 创建活动界面样式
     *
     * @param activity ActivityInfo2
     */
    private void createActivityTypeViewAndShow(ActivityInfo2 activity) {
        // For pay_progress, task_card and mystery_store the full-window background is shown,
        // loading the activity's big background with the bundled image as placeholder and error
        // fallback. Other types leave it as it was; handleLeftTabItemClickEvent hides it before a
        // switch.
        if (activity.activityType.equals("pay_progress")
                || activity.activityType.equals("task_card")
                || activity.activityType.equals("mystery_store")) {// 使用新的背景切图
            ivCriticalBg.setVisibility(View.VISIBLE);
            GiftImageLoader.loadImage(activity.getBigBackground())
                    .placeholder("android_asset://kg-gift-store/sdk__critical_package_bg.png")
                    .error("android_asset://kg-gift-store/sdk__critical_package_bg.png")
                    .into(ivCriticalBg);
        }

        rl_right_parent.setVisibility(VISIBLE);
        // If the right area already shows a BaseGiftView with the same activity type and window
        // id, that view is refreshed in place and nothing is rebuilt or animated; any other child
        // is removed and a new view is created.
        if (rl_right_parent.getChildCount() != 0) {
            View child = rl_right_parent.getChildAt(0);
            if (child instanceof BaseGiftView) {
                BaseGiftView giftView = (BaseGiftView) child;
                if (giftView.getActivityType().equals(activity.activityType)
                        && giftView.getTabWindowId().equals(activity.windowId)) {
                    giftView.updateData(activity);
                    giftView.updateUI();
                    return;
                }
            }
            rl_right_parent.removeAllViews();
        }

        BaseGiftView createView = createActivityView(activity);
        // The window background follows the new view's image path before the view is added, and
        // the entry animation is then set on the right area.
        updateBg(createView.getBgImagePath());
        rl_right_parent.addView(createView);
        setLayoutAnimation(rl_right_parent);
    }

    /**
     * 活动界面
     */
    private BaseGiftView createActivityView(ActivityInfo2 activity) {
        // BaseGiftView.create picks the concrete view for the activity. This window registers as
        // its item, max-position and activity listener, so its events reach onItemClick,
        // onMaxItemPositionChanged and onClick. The view keeps its own width and height in new
        // RelativeLayout params centred in the right area, while its margins are dropped.
        BaseGiftView giftView = BaseGiftView.create(activity, actionFrom, 0);
        giftView.setOnItemClickListener(this);// Item点击监听器事件
        giftView.setOnMaxItemPositionChangedListener(this);
        giftView.setOnActivityViewClickListener(this);

        MarginLayoutParams mcp = (MarginLayoutParams) giftView.getLayoutParams();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mcp.width, mcp.height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        giftView.setLayoutParams(params);
        return giftView;
    }

    /**
     * 通用界面样式
     */
    private BaseTabGiftView createCommonView(BaseWindow window) {
        // Same as createActivityView but through BaseTabGiftView.createView, and the view's four
        // margins are copied into the new centred params.
        BaseTabGiftView giftView = BaseTabGiftView.createView(window, actionFrom, 0);
        giftView.setOnItemClickListener(this);// Item点击监听器事件
        giftView.setOnMaxItemPositionChangedListener(this);
        giftView.setOnActivityViewClickListener(this);

        MarginLayoutParams mcp = (MarginLayoutParams) giftView.getLayoutParams();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mcp.width, mcp.height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.leftMargin = mcp.leftMargin;
        params.topMargin = mcp.topMargin;
        params.rightMargin = mcp.rightMargin;
        params.bottomMargin = mcp.bottomMargin;
        giftView.setLayoutParams(params);
        return giftView;
    }

    /**
     * 通用界面样式
     */
    private void createCommonViewAndShow(BaseWindow window) {
        // The child is replaced on every call, unlike the activity path, which can reuse it;
        // clipping is turned off so the common view's children may draw beyond their own bounds.
        rl_right_parent.setClipChildren(false);
        rl_right_parent.setVisibility(VISIBLE);
        if (rl_right_parent.getChildCount() != 0) {
            rl_right_parent.removeAllViews();
        }
        BaseTabGiftView createView = createCommonView(window);
        updateBg(createView.getBgImagePath());
        rl_right_parent.addView(createView);
        setLayoutAnimation(rl_right_parent);
    }

    /**
     * 创建礼包链样式
     */
    private void createGiftPkgChainRecyclerViewAndShow() {
        // The chain list, its adapter and its layout manager are built once and kept across tab
        // switches; later calls only reattach the list. Right padding of 10 units plus mCutout,
        // with clipToPadding off, lets the last item scroll clear of the cutout while items still
        // draw into the padding.
        if (rv_gift_pkg_chain == null) {
            Activity context = KGTools.getActivity();
            rv_gift_pkg_chain = new RecyclerView(context);
            rv_gift_pkg_chain.setClipToPadding(false);
            rv_gift_pkg_chain.setHasFixedSize(true);
            rv_gift_pkg_chain.setItemAnimator(null);
            rv_gift_pkg_chain.setOverScrollMode(View.OVER_SCROLL_NEVER);
            rv_gift_pkg_chain.setPadding(0, 0, KGGiftStore.realSize(0 + 10) + mCutout, 0); // left，top，right，bottom
            llm_gift_pkg_chain = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rv_gift_pkg_chain.setLayoutManager(llm_gift_pkg_chain);
            // Adapter item height is the row height minus 30 scaled units.
            rightGiftPkgAdapter = new MixedGiftAdapter(leftTabHeight - KGGiftStore.realSize(30 + 0));
            rightGiftPkgAdapter.setOnItemClickListener(this);
            rv_gift_pkg_chain.setAdapter(rightGiftPkgAdapter);
            setLayoutAnimation(rv_gift_pkg_chain);

            rv_gift_pkg_chain.addOnScrollListener(onGiftPkgChainScrollListener);
        }
        rl_right_parent.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams rcc_lp;
        // The list is added when the right area is empty and swapped in when another view is
        // there; if it is already the first child nothing changes.
        if (rl_right_parent.getChildCount() == 0) {
            rcc_lp = new RelativeLayout.LayoutParams(-1, leftTabHeight);
            rcc_lp.addRule(RelativeLayout.CENTER_VERTICAL);
            rl_right_parent.addView(rv_gift_pkg_chain, rcc_lp);
        } else if (rl_right_parent.getChildAt(0) != rv_gift_pkg_chain) {
            rl_right_parent.removeAllViews();
            rcc_lp = new RelativeLayout.LayoutParams(-1, leftTabHeight);
            rcc_lp.addRule(RelativeLayout.CENTER_VERTICAL);
            rl_right_parent.addView(rv_gift_pkg_chain, rcc_lp);
        }
    }

    @Override
    public void layoutViewAndUpdateData(boolean isUpdateGiftData, String tAction) {
        // Order matters: showErrorView(false) hides the spinner and error page,
        // showEmptyViewIfNeed chooses between the sold-out page and the content, and
        // findCurrentTabIndex must settle selectedIndex before setCurrentTabSelected and
        // setLastWindowId index the tab list.
        setWindowTitle();
        showErrorView(false);
        showEmptyViewIfNeed();
        GiftStoreData data = KGGiftStore.get().getConfig();
        List<BaseWindow> tabs = data.getTabs();
        int activityCount = tabs.size();
        if (activityCount != 0) {
            findCurrentTabIndex();
            setCurrentTabSelected();
            setLastWindowId();
            // With two or more tabs the tab list is shown and refilled. With exactly one tab the
            // list is hidden, but the left parent stays visible to keep the cutout spacer.
            if (activityCount != 1) {
                createLeftTabs();
                rv_tabs.setVisibility(VISIBLE);
                leftAdapter.updateAllData(tabs);
                leftAdapter.notifyDataSetChanged();
                rl_left_parent.setVisibility(VISIBLE);
                rl_right_parent.setVisibility(VISIBLE);
                handleSwitchLayout(false);
            } else {
                rv_tabs.setVisibility(View.GONE);
                rl_left_parent.setVisibility(VISIBLE);
                rl_right_parent.setVisibility(VISIBLE);
                handleSwitchLayout(true);
            }
        } else {
            setLastWindowId();
            // With no tabs both panes are hidden; showEmptyViewIfNeed has already switched to the
            // sold-out page.
            rl_left_parent.setVisibility(View.GONE);
            rl_right_parent.setVisibility(View.GONE);
        }

        // On a fresh data load the tab list scrolls to the config's default tab and the opened tab
        // is reported.
        if (isUpdateGiftData) {
            scrollTabPosition(rv_tabs.getLayoutManager(), KGGiftStore.get().getConfig().getDefaultTabIndex());
            initOpenTabWindowBI();
        }
        // Title bar controls are refreshed last, after the tab state they sit beside is in place.
        updataTitleUiStatus();
    }

    private void createLeftTabs() {
        // initMainView already builds rv_tabs, so normally this only makes it visible again. If it
        // is built here, it goes into ll_content at index 0, ahead of the left parent, with the
        // same sizes and background as in initMainView.
        if (rv_tabs != null) {
            rv_tabs.setVisibility(VISIBLE);
            return;
        }

        Activity context = KGTools.getActivity();

        int tWidth = KGGiftStore.realSize(162 + 0) + mCutout; // RecyclerView 宽度
        int margin = KGGiftStore.realSize(30 + 0); // 上下 内间距
        int tiWidth = KGGiftStore.realSize(155 + 0) + mCutout; // 左侧单个Tab宽度

        rv_tabs = new RecyclerView(context);
        rv_tabs.setHasFixedSize(true);
        rv_tabs.setItemAnimator(null);
        rv_tabs.setOverScrollMode(View.OVER_SCROLL_NEVER);
        rv_tabs.setLayoutManager(new LinearLayoutManager(context));
        rv_tabs.setPadding(0, margin, tWidth - tiWidth, margin); // left，top，right，bottom
        ll_content.addView(rv_tabs, 0, new LinearLayout.LayoutParams(tWidth, leftTabHeight));

        ImgLoader.load("android_asset://kg-gift-store/sdk__left_tabs_bg.png")
                .transformDrawable(new TransformTo9Patch(KGGiftStore.SCALE) {

                    @Override
                    public int[] getDivX(int width) {
                        int innerLift = 70;
                        return new int[]{0, innerLift};
                    }

                    @Override
                    public int[] getDivY(int height) {
                        return new int[]{0, height};
                    }
                })
                .asDrawable()
                .into(rv_tabs);
        int itemHeight = (int) ((leftTabHeight - margin * 2) / 6.5F);
        leftAdapter = new TabListAdapter(tiWidth, itemHeight, mCutout);
        leftAdapter.setOnItemClickListener(this);
        rv_tabs.setAdapter(leftAdapter);
    }

    @Override
    public void loadErrorView() {
        showErrorView(true);
    }

    @Override
    public void notifyLeftTabUI() {
        // Skipped before the tab adapter exists and after the window is detached.
        if (leftAdapter != null && !isDetached()) {
            leftAdapter.notifyDataSetChanged();
        }
    }

    private void biCurrentShowGiftPkgChain(BaseWindow tabData) {
        // Reports which items of the tab were on screen at close. Chain tabs read the range from
        // the chain's layout manager, and activity tabs ask the BaseGiftView in the right area;
        // other types, or a right area holding another view, report -1 for both. Tabs with no
        // package groups report nothing.
        if (tabData.groupData.isEmpty()) {
            return;
        }
        int firstPos = -1;
        int lastPos = -1;

        switch (tabData.windowType) {
            case 1:
                firstPos = llm_gift_pkg_chain.findFirstVisibleItemPosition();
                lastPos = llm_gift_pkg_chain.findLastVisibleItemPosition();
                break;
            case 2:
                View rightView = rl_right_parent.getChildAt(0);
                if (rightView instanceof BaseGiftView) {
                    BaseGiftView giftView = (BaseGiftView) rightView;
                    firstPos = giftView.findFirstVisibleItemPosition();
                    lastPos = giftView.findLastVisibleItemPosition();
                }
                break;
            default:
                break;
        }
        StoreEventReporter.getInstance().reportShowOnClose(tabData, firstPos, lastPos, actionFrom);
    }

    private boolean checkIsNeedRequestInit() {
        // Returns true and clears the flag when isLoaded is set, so each set asks for one reload.
        // Otherwise it returns true as soon as any chain group or activity has an end time at or
        // before the server time; zero or negative end times mean no expiry. With serverTime 1000,
        // endTime 900 or 1000 triggers a reload, while 1001 or 0 does not.
        if (KGGiftStore.get().getConfig().isLoaded) {
            KGGiftStore.get().getConfig().isLoaded = false;
            return true;
        }
        long serverTime = KGGiftStore.get().getConfig().getServerTime();
        List<BaseWindow> tabs = KGGiftStore.get().getConfig().getTabs();
        for (int i = 0; i < tabs.size(); i++) {
            BaseWindow tab = tabs.get(i);
            if (tab.windowType == 1) {
                // 礼包链中有礼包已到期
                List<PackageGroup> groups = tab.groupData;
                for (int j = 0; j < groups.size(); j++) {
                    long endTime = groups.get(j).endTime;
                    if (endTime > 0L && endTime <= serverTime) {
                        return true;
                    }
                }
            } else if (tab.windowType == 2) {
                // 活动已到期
                long expireTime = ((ActivityInfo2) tab).endTime;
                if (expireTime > 0L && expireTime <= serverTime) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initOpenTabWindowBI() {
        // Reports the selected tab as opened with false as the second argument, whereas user tab
        // switches pass true.
        List<BaseWindow> tabs = KGGiftStore.get().getConfig().getTabs();
        if (!tabs.isEmpty()) {
            BaseWindow currentWindowData = tabs.get(KGGiftStore.get().getConfig().selectedIndex);
            StoreEventReporter.getInstance().reportClickTab(currentWindowData, false);
        }
    }

    @Override
    protected void onAttached() {
        // Running delayUpdateTask directly starts the one-second refresh loop, which reposts
        // itself until detach; the depth counter is then reset for the new session before the base
        // class attaches.
        delayUpdateTask.run();
        maxVisibleItemPosition = 0;
        super.onAttached();
        // Opens at the window the game named, once the first layout has selected the default tab.
        List<BaseWindow> openTabs = KGGiftStore.get().getConfig().getTabs();
        for (int i = 0; i < openTabs.size(); i++) {
            // windowId must match exactly; windowKey is compared only when a non-empty key was
            // given.
            if (openTabs.get(i).windowId.equals(openWindowId)
                    || !TextUtils.isEmpty(openWindowKey) && openWindowKey.equals(openTabs.get(i).windowKey)) {
                switchTabInfo(i);
                break;
            }
        }
        // Both requested targets are cleared, so a later reattach opens on the remembered tab
        // instead.
        openWindowId = openWindowKey = null;
        // A reload follows either a consumed isLoaded flag or expired content, and the spinner
        // covers the window until showErrorView runs again.
        if (checkIsNeedRequestInit()) {
            showLoading();
            KGGiftStore.get().requestInit(false, "event"); // 显示的时候，需要重新获取数据
        }
    }

    @Override
    protected void onDetached() {
        // Reports browse depth and the visible range for the selected tab before the base class
        // detaches, then stops the refresh loop and closes any open description panel without
        // touching the adapter.
        List<BaseWindow> tabsData = KGGiftStore.get().getConfig().getTabs();
        if (tabsData.size() > 0) {
            BaseWindow currentWindowData = tabsData.get(KGGiftStore.get().getConfig().selectedIndex);
            StoreEventReporter.getInstance().reportGiftPackageChainBrowse(currentWindowData, maxVisibleItemPosition, actionFrom);
            biCurrentShowGiftPkgChain(currentWindowData);
        }
        removeCallbacks(delayUpdateTask);
        super.onDetached();
        cancelShowGiftPkgChainDesc(false);
    }

    public String big_background(List<PackageGroup> groups) {
        // Returns the "big_bg" entry of the first group's image map, or null when the list is null
        // or empty or the first group has no images; callers pass it through
        // ResourceUrlCache.resolveUrl into updateBg.
        String url = null;
        if (groups != null && groups.size() > 0) {
            PackageGroup item = groups.get(0);
            Map<String, String> imgMap = item.images;
            if (imgMap != null) {
                url = imgMap.get("big_bg");
            }
        }
        return url;
    }

    /**
     * 切换视图样式：包括礼包链模式, 单个活动模式
     */
    private void handleSwitchLayout(boolean needAni) {
        // Builds the right area for the selected tab and marks that tab read through the base
        // class. selectedIndex must be valid; layoutViewAndUpdateData calls this only when tabs
        // exist and after findCurrentTabIndex.
        GiftStoreData data = KGGiftStore.get().getConfig();
        BaseWindow tabData = data.getTabs().get(data.selectedIndex);
        super.requestSetGiftPkgChainRead(tabData);

        switch (tabData.windowType) {
            case 1:
                createGiftPkgChainRecyclerViewAndShow();
                rightGiftPkgAdapter.updateAllData(tabData.groupData);
                rightGiftPkgAdapter.notifyDataSetChanged();
                // 初始化 maxVisibleItemPosition
                rv_gift_pkg_chain.post(new Runnable() {

                    @Override
                    public void run() {
                        int lastPos = llm_gift_pkg_chain.findLastVisibleItemPosition();
                        if (lastPos > maxVisibleItemPosition) {
                            maxVisibleItemPosition = lastPos;
                        }
                    }
                });

                updateBg(ResourceUrlCache.resolveUrl(big_background(tabData.groupData)));
                break;
            case 2:
                createActivityTypeViewAndShow((ActivityInfo2) tabData);
                break;
            case -1:
                createCommonViewAndShow(tabData);
                break;
            default:
                break;
        }

    }

    private void setLastWindowId() {
        GiftStoreData data = KGGiftStore.get().getConfig();
        // A negative selectedIndex clears the remembered id; otherwise the selected tab's windowId
        // is kept for findCurrentTabIndex after the next reload.
        if (data.selectedIndex < 0) {
            mLastWindowId = null;
        } else if (data.selectedIndex >= 0) {
            BaseWindow tab = data.getTabs().get(data.selectedIndex);
            mLastWindowId = tab.windowId;
            KGLog.i("[sdk-log]", "[KGGiftStoreViewImpl|setLastWindowId]==> currentTabIndex: ", data.selectedIndex);
        }
    }

    /**
     * 数据变化后刷新当前 Tab 的内容
     */
    @Override
    public void notifyUIDataChanged() {
        // Re-resolves the selection by the remembered window id first. If the index is inside the
        // list, chain tabs rebind all items and activity tabs push the new ActivityInfo2 into the
        // existing view, while other types are left unchanged; an index past the end closes the
        // window.
        List<BaseWindow> windows = KGGiftStore.get().getConfig().getTabs();
        findCurrentTabIndex();
        if (KGGiftStore.get().getConfig().selectedIndex < windows.size()) {
            BaseWindow tabData = windows.get(KGGiftStore.get().getConfig().selectedIndex);
            switch (tabData.windowType) {
                case 1:
                    rightGiftPkgAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    View childAt = rl_right_parent.getChildAt(0);
                    if (childAt instanceof BaseGiftView) {
                        BaseGiftView giftView = (BaseGiftView) childAt;
                        giftView.updateData((ActivityInfo2) tabData);
                        giftView.updateUI();
                    }
                    break;
                default:
                    break;
            }
        } else {
            closeCurrentWindow();
        }
    }

    @Override
    public void updateGoldCount() {
        // Posted to this view's message queue, so the fitting runs on the UI thread after work
        // already queued. Both counters reset their paint size to 20 before autoFitText, and the
        // diamond counter shows the config's refreshInterval.
        post(new Runnable() {
            @Override
            public void run() {
                GiftStoreData data = KGGiftStore.get().getConfig();
                ViewGroup.LayoutParams layoutParams = tv_gold_count.getLayoutParams();
                tv_gold_count.getPaint().setTextSize(KGGiftStore.realSizeF(20f));
                TvUtil.autoFitText(tv_gold_count, data.getGoldCount(), layoutParams.width, layoutParams.height);
                ViewGroup.LayoutParams layoutParams2 = tv_diamond_count.getLayoutParams();
                tv_diamond_count.getPaint().setTextSize(KGGiftStore.realSizeF(20f));
                TvUtil.autoFitText(tv_diamond_count, String.valueOf(data.refreshInterval), layoutParams2.width, layoutParams2.height);
            }
        });

    }

    @Override
    public void switchTabInfo(int index) {
        // Programmatic tab switch, used by onAttached; it does nothing before the tab adapter
        // exists. selectedIndex is written before the equality check, so repeating the current
        // index changes nothing else. Otherwise the old tab is disabled, the new one is enabled
        // and marked read, the open description is closed, the old tab's depth is reported and
        // reset, and the right area is rebuilt for the new type.
        if (leftAdapter == null) {
            return;
        }
        GiftStoreData data = KGGiftStore.get().getConfig();
        int preIndex = data.selectedIndex;
        data.selectedIndex = index;
        if (preIndex == index) {
            return;
        }

        List<BaseWindow> tabData = data.getTabs();
        tabData.get(preIndex).enabled = false;
        leftAdapter.notifyItemChanged(preIndex);

        BaseWindow baseWindow = tabData.get(index);
        baseWindow.enabled = true;
        super.requestSetGiftPkgChainRead(baseWindow);
        leftAdapter.notifyItemChanged(index);

        cancelShowGiftPkgChainDesc(false);

        StoreEventReporter.getInstance().reportGiftPackageChainBrowse(tabData.get(preIndex), maxVisibleItemPosition, actionFrom);
        maxVisibleItemPosition = 0;

        StoreEventReporter.getInstance().reportClickTab(baseWindow, true);

        switch (baseWindow.windowType) {
            case -1:
                rl_right_parent.removeAllViews();
                createCommonViewAndShow(baseWindow);
                break;
            case 2:
                rl_right_parent.removeAllViews();
                createActivityTypeViewAndShow((ActivityInfo2) baseWindow);
                break;
            case 1:
                createGiftPkgChainRecyclerViewAndShow();
                rv_tabs.smoothScrollToPosition(data.selectedIndex);
                rightGiftPkgAdapter.updateAllData(baseWindow.groupData);
                rightGiftPkgAdapter.notifyDataSetChanged();
                // When the new data is non-empty, the chain is cleared and then refilled in a
                // posted runnable that also starts the layout animation, so the items animate in
                // after the empty state has been laid out.
                if (rightGiftPkgAdapter.getData().size() > 0) {
                    rightGiftPkgAdapter.updateAllData(null);
                    rightGiftPkgAdapter.notifyDataSetChanged();
                }
                rv_gift_pkg_chain.post(new Runnable() {

                    @Override
                    public void run() {
                        rv_gift_pkg_chain.startLayoutAnimation();
                        rightGiftPkgAdapter.updateAllData(baseWindow.groupData);
                        rightGiftPkgAdapter.notifyDataSetChanged();
                    }
                });
                updateBg(ResourceUrlCache.resolveUrl(big_background(baseWindow.groupData)));
                break;
        }
        setLastWindowId();
        showEmptyViewIfNeed();
    }

    /**
     * One-second ticker: it rebinds every chain item with the "update_time" payload, updates the
     * coupon label, and reposts itself while the window is attached. onAttached starts it and
     * onDetached removes it.
     */
    private Runnable delayUpdateTask = new Runnable() {

        @Override
        public void run() {
            KGGiftStore.get().getConfig().getServerTime();
            if (rightGiftPkgAdapter != null && KGGiftStore.get().getConfig().selectedIndex >= 0) {
                rightGiftPkgAdapter.notifyItemRangeChanged(0, rightGiftPkgAdapter.getItemCount(), "update_time");
            }
            updateCouponTime();
            if (!isDetached()) {
                postDelayed(this, 1000);
            }
        }

    };

    /**
     * fillStatusText writes the label into the builder and returns a status. Statuses 0 and 1 hide
     * the coupon view, 2 shows the label in green, 3 to 5 show it in white, and any other value
     * leaves the view unchanged.
     */
    private void updateCouponTime() {
        GiftStoreData data = KGGiftStore.get().getConfig();
        StringBuilder time = new StringBuilder();
        switch (data.stateHolder.fillStatusText(time)) {
            case 0:
            case 1:
                couponAcqView.setVisibility(View.GONE);
                break;
            case 2:
                couponAcqView.setVisibility(View.VISIBLE);
                couponAcqView.setLabel(time.toString(), Color.rgb(0xA0, 0xEC, 0x74));
                break;
            case 3:
            case 4:
            case 5:
                couponAcqView.setVisibility(View.VISIBLE);
                couponAcqView.setLabel(time.toString(), Color.WHITE);
                break;
        }
    }

    /**
     * 普通礼包链：点赞按钮、描述按钮、商品左右选择、购买按钮
     */
    private void handleSmallGiftPkgItemClickEvent(GiftPkgHolder holder, View view, int position) {
        // position serves both as the adapter position and as the index into the selected tab's
        // groupData, so the adapter must hold exactly that list.
        GiftStoreData data = KGGiftStore.get().getConfig();
        BaseWindow tabData = data.getTabs().get(data.selectedIndex);
        PackageGroup group = tabData.groupData.get(position);
        if (view == holder.helpIcon) { // 点击描述按钮
            cancelShowGiftPkgChainDesc(true);   // 取消显示上一个显示描述倒计时的
            // Only one description is open at a time: the previous one is closed and rebound
            // first, then this group is recorded, flagged visible=false and rebound with the
            // "desc" payload.
            showGiftPkgChainDescInfo = new String[]{tabData.windowId, group.groupId};
            group.visible = false;

            int dx = holder.itemView.getLeft();
            holder.getAdapter().notifyItemChanged(position, "desc");
            //如果描述部分被遮挡,移动RecyclerView显示描述部分
            if (dx < 0) {
                rv_gift_pkg_chain.smoothScrollToPosition(position);
            }
        } else if (view == holder.desc_back) {
            showGiftPkgChainDescInfo = null;
            group.visible = true;
            holder.getAdapter().notifyItemChanged(position, "desc");
        } else if (view == holder.leftArrow) {
            // The arrows move defaultIndex within 0 to gifts.size()-1 and do nothing at either
            // end; with 3 gifts and defaultIndex 2, the right arrow is ignored.
            int frontIndex = group.defaultIndex - 1;
            if (frontIndex >= 0) {
                group.defaultIndex = frontIndex;
                holder.getAdapter().notifyItemChanged(position);
            }
        } else if (view == holder.rightArrow) {
            int backIndex = group.defaultIndex + 1;
            if (backIndex < group.gifts.size()) {
                group.defaultIndex = backIndex;
                holder.getAdapter().notifyItemChanged(position);
            }
        } else if (view == holder.buyButton) {
            // Buying uses the gift the arrows last chose (defaultIndex) together with the tab, the
            // group and its chain position, and passes them to the base class's startBuy.
            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(group)
                    .setChainIndex(position)
                    .setGiftPackage(group.gifts.get(group.defaultIndex))
                    .setGiftPkgIndex(group.defaultIndex)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        }
    }

    private void cancelShowGiftPkgChainDesc(boolean canUpdate) {
        // Closes the open description, found by the stored {windowId, groupId} pair, by making
        // that group visible again. With canUpdate the chain adapter rebinds item j with the
        // "desc" payload, j matching the group's index in groupData. The record is cleared whether
        // or not the group is still found.
        if (showGiftPkgChainDescInfo == null) {
            return;
        }
        List<BaseWindow> windows = KGGiftStore.get().getConfig().getTabs();
        for (int i = windows.size() - 1; i >= 0; i--) {
            BaseWindow w = windows.get(i);
            if (!w.windowId.equals(showGiftPkgChainDescInfo[0])) {
                continue;
            }
            List<PackageGroup> groups = w.groupData;
            for (int j = 0; j < groups.size(); j++) {
                PackageGroup group = groups.get(j);
                if (group.groupId.equals(showGiftPkgChainDescInfo[1])) {
                    group.visible = true;
                    if (canUpdate) {
                        if (rightGiftPkgAdapter != null) {
                            rightGiftPkgAdapter.notifyItemChanged(j, "desc");
                        }
                    }
                    showGiftPkgChainDescInfo = null;
                    return;
                }
            }
        }
        showGiftPkgChainDescInfo = null;
    }

    /**
     * 大礼包：描述按钮、商品左右选择、购买按钮
     */
    private void handleBigGiftPkgItemClickEvent(BigGiftHolder holder, View view, int position) {
        // Follows the same rules as the small chain item: one open description at a time, arrows
        // bounded by the gift count, and buying at defaultIndex. Only the button fields differ.
        GiftStoreData data = KGGiftStore.get().getConfig();
        BaseWindow tabData = data.getTabs().get(data.selectedIndex);
        PackageGroup group = tabData.groupData.get(position);
        if (view == holder.descCloseButton) {
            showGiftPkgChainDescInfo = null;
            group.visible = true;
            holder.getAdapter().notifyItemChanged(position, "desc");
        } else if (view == holder.helpButton) {
            cancelShowGiftPkgChainDesc(true);   // 取消显示上一个显示描述倒计时的
            showGiftPkgChainDescInfo = new String[]{tabData.windowId, group.groupId};
            group.visible = false;

            int dx = holder.itemView.getLeft();
            holder.getAdapter().notifyItemChanged(position, "desc");
            //如果描述部分被遮挡,移动RecyclerView显示描述部分
            if (dx < 0) {
                rv_gift_pkg_chain.smoothScrollToPosition(position);
            }
        } else if (view == holder.leftArrow) {
            int frontIndex = group.defaultIndex - 1;
            if (frontIndex >= 0) {
                group.defaultIndex = frontIndex;
                holder.getAdapter().notifyItemChanged(position);
            }
        } else if (view == holder.rightArrow) {
            int backIndex = group.defaultIndex + 1;
            if (backIndex < group.gifts.size()) {
                group.defaultIndex = backIndex;
                holder.getAdapter().notifyItemChanged(position);
            }
        } else if (view == holder.buyButton) {
            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(group)
                    .setChainIndex(position)
                    .setGiftPackage(group.gifts.get(group.defaultIndex))
                    .setGiftPkgIndex(group.defaultIndex)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        }
    }

    private void handleActivityGiftPkgItemEvent(GiftItemHolder holder, View view, int position) {
        // Only the buy text reacts; it buys the defaultIndex gift of the group at position in the
        // selected activity's groupData.
        if (view == holder.buyText) {
            BaseWindow tabData = (ActivityInfo2) KGGiftStore.get().getConfig().getTabs().get(KGGiftStore.get().getConfig().selectedIndex);
            PackageGroup packageGroup = tabData.groupData.get(position);
            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(packageGroup)
                    .setChainIndex(position)
                    .setGiftPackage(packageGroup.gifts.get(packageGroup.defaultIndex))
                    .setGiftPkgIndex(packageGroup.defaultIndex)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        }
    }

    /**
     * 处理活动界面 二级界面自选礼包点击事件
     *
     * @param holder   OptionalItemHolder
     * @param view     Click View
     * @param position Item 位置
     */
    private void handleOptionalGiftItemEvent(GiftItemAdapter.GiftItemHolder holder, View view, int position, int giftIndex) {
        // Unlike chain items, the gift here is picked by giftIndex, the clicked cell inside the
        // group, not by defaultIndex.
        GiftStoreData data = KGGiftStore.get().getConfig();
        BaseWindow tabData = (ActivityInfo2) data.getTabs().get(data.selectedIndex);
        PackageGroup group = tabData.groupData.get(position);
        if (view == holder.buyLabel) {
            GiftPackage giftPackage = group.gifts.get(giftIndex);
            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(group)
                    .setChainIndex(position)
                    .setGiftPackage(giftPackage)
                    .setGiftPkgIndex(giftIndex)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        }
    }

    private void handleOptionalGiftFreePkgEvent(OptionalPackageView optionalView, View view, int giftIndex) {
        // The free reward lives outside groupData, so a one-item PackageGroup is built from
        // freeGroup's id, name, description and first package, then bought at chain index 0. A
        // missing freeGroup is logged and the click is ignored.
        GiftStoreData data = KGGiftStore.get().getConfig();
        BaseWindow tabData = (ActivityInfo2) data.getTabs().get(data.selectedIndex);
        if (view == optionalView.claimButton) {
            GiftGroup freeGroup = tabData.freeGroup;
            if (freeGroup == null) {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
                return;
            }
            GiftPackage giftPackage = freeGroup.packages.get(0);
            PackageGroup group = new PackageGroup();
            group.groupId = freeGroup.getGroupId();
            group.name = freeGroup.getName();
            group.desc = freeGroup.getDesc();
            group.gifts = new ArrayList<>();
            group.gifts.add(giftPackage);

            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(group)
                    .setChainIndex(0)
                    .setGiftPackage(giftPackage)
                    .setGiftPkgIndex(0)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        }
    }

    private void handleAccumulatedGiftFreePkgEvent(AccumulatedSpendView accView, View view, int giftIndex) {
        // Follows the same free-claim flow as handleOptionalGiftFreePkgEvent, for the
        // accumulated-spend view's claim button.
        GiftStoreData data = KGGiftStore.get().getConfig();
        BaseWindow tabData = (ActivityInfo2) data.getTabs().get(data.selectedIndex);
        if (view == accView.claimButton) {
            GiftGroup freeGroup = tabData.freeGroup;
            if (freeGroup == null) {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
                return;
            }
            GiftPackage giftPackage = freeGroup.packages.get(0);
            PackageGroup group = new PackageGroup();
            group.groupId = freeGroup.getGroupId();
            group.name = freeGroup.getName();
            group.desc = freeGroup.getDesc();
            group.gifts = new ArrayList<>();
            group.gifts.add(giftPackage);

            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(group)
                    .setChainIndex(0)
                    .setGiftPackage(giftPackage)
                    .setGiftPkgIndex(0)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        }
    }

    /**
     * 累计消费活动：购买按钮与任务按钮
     */
    private void handleAccumulatedGiftPkgEvent(AccumulatedSpendView accView, View view, int giftIndex, int cellIndex) {
        // Tapping the reward count, or the action text when cellIndex is 1, buys the task at
        // giftIndex as converted by toTaskItem, passing the whole task list and that index. The
        // action text with cellIndex 0 instead reports a go-to-pay event and opens the IAP window.
        // A null task list is logged and ignored.
        GiftStoreData data = KGGiftStore.get().getConfig();
        ActivityInfo2 tabData = (ActivityInfo2) data.getTabs().get(data.selectedIndex);
        List<ActivityTask> tasks = tabData.tasks;
        if (tasks == null) {
            KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
            return;
        }
        if (view == accView.rewardCountView || (view == accView.actionText && cellIndex == 1)) {
            PackageGroup group = tasks.get(giftIndex).toTaskItem();
            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(group)
                    .setChainIndex(giftIndex)
                    .setGiftPackage(group.gifts.get(0))
                    .setGiftPkgIndex(0)
                    .withIndex(giftIndex)
                    .setGroups(tasks)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        } else if (view == accView.actionText && cellIndex == 0) {
            StoreEventReporter.getInstance().reportGoToPay(tabData, actionFrom);
            new GiftStoreHelper().openIapWindow();
        }
    }

    /**
     * 处理活动界面 单个礼包购买事件
     */
    private void handleSingleGiftPkgActivity(ActivitySingleGiftPkgViewImpl impl, View view, int giftIndex) {
        // Single-package activities use only the first group; giftIndex picks the gift in it, and
        // only the price area reacts.
        GiftStoreData data = KGGiftStore.get().getConfig();
        BaseWindow tabData = (ActivityInfo2) data.getTabs().get(data.selectedIndex);
        PackageGroup group = tabData.groupData.get(0);
        if (view == impl.rl_price_parent) {
            GiftPackage giftPackage = group.gifts.get(giftIndex);
            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(group)
                    .setChainIndex(0)
                    .setGiftPackage(giftPackage)
                    .setGiftPkgIndex(giftIndex)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        }
    }

    /**
     * 处理计数触发
     */
    private void handleCumulativePurchaseViewImpl(CumulativeProgressView progressView, View view,
                                                  int giftIndex, int cellIndex) {
        // The clicked view's type picks the source: a CouponItemView buys cell cellIndex of the
        // task at giftIndex, and a RecyclerView buys cell cellIndex of the groupData entry at
        // giftIndex. Other view types do nothing.
        GiftStoreData data = KGGiftStore.get().getConfig();
        ActivityInfo2 tabData = (ActivityInfo2) data.getTabs().get(data.selectedIndex);
        List<ActivityTask> tasks = tabData.tasks;
        if (view instanceof CouponItemView) {
            PackageGroup group = tasks.get(giftIndex).toTaskItem();
            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(group)
                    .setChainIndex(giftIndex)
                    .setGiftPackage(group.gifts.get(cellIndex))
                    .setGiftPkgIndex(cellIndex)
                    .setGroups(tasks)
                    .withIndex(giftIndex)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        } else if (view instanceof RecyclerView) {
            PackageGroup group = tabData.groupData.get(giftIndex);

            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(group)
                    .setChainIndex(giftIndex)
                    .setGiftPackage(group.gifts.get(cellIndex))
                    .setGiftPkgIndex(cellIndex)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        }
    }

    private void handleTaskCardPkgActivity(ActivityTaskCardViewImpl impl, View view, int giftIndex) {
        // Only tvBuy reacts; it buys gift giftIndex of the activity's first group.
        GiftStoreData data = KGGiftStore.get().getConfig();
        BaseWindow tabData = (ActivityInfo2) data.getTabs().get(data.selectedIndex);
        if (view == impl.tvBuy) {
            PackageGroup group = tabData.groupData.get(0);
            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(group)
                    .setChainIndex(0)
                    .setGiftPackage(group.gifts.get(giftIndex))
                    .setGiftPkgIndex(giftIndex)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        }
    }

    private void handleMysteryStoreViewImpl(MysteryStoreView mysteryView, View view, int giftIndex) {
        // Any click from this mystery store view buys the first gift of the group at giftIndex;
        // the clicked view itself is not checked.
        GiftStoreData data = KGGiftStore.get().getConfig();
        BaseWindow tabData = (ActivityInfo2) data.getTabs().get(data.selectedIndex);
        PackageGroup group = tabData.groupData.get(giftIndex);
        GiftWindowData giftWindowData = new GiftWindowData();
        giftWindowData.setWindow(tabData)
                .setGroup(group)
                .setChainIndex(giftIndex)
                .setGiftPackage(group.gifts.get(0))
                .setGiftPkgIndex(0)
                .setActionFrom(actionFrom);
        super.startBuy(giftWindowData);
    }

    private void handleMysteryStoreViewImpl(com.lorlabex.giftstore.impl.views.mystery.MysteryStoreView mysteryView, View view, int giftIndex) {
        // Makes the same purchase as the overload above, for the MysteryStoreView class of the
        // mystery package.
        GiftStoreData data = KGGiftStore.get().getConfig();
        BaseWindow tabData = (ActivityInfo2) data.getTabs().get(data.selectedIndex);
        PackageGroup group = tabData.groupData.get(giftIndex);
        GiftWindowData giftWindowData = new GiftWindowData();
        giftWindowData.setWindow(tabData)
                .setGroup(group)
                .setChainIndex(giftIndex)
                .setGiftPackage(group.gifts.get(0))
                .setGiftPkgIndex(0)
                .setActionFrom(actionFrom);
        super.startBuy(giftWindowData);
    }

    /**
     * 主视图横幅Banner点击事件
     */
    private void handleHomePageViewImpl(GiftBannerView bannerView, View view,
                                        int giftIndex, int cellIndex) {
        // Only the banner's buy button reacts; giftIndex selects the group in the current tab and
        // cellIndex selects the gift within it.
        GiftStoreData data = KGGiftStore.get().getConfig();
        BaseWindow tabData = data.getTabs().get(data.selectedIndex);
        PackageGroup group = tabData.groupData.get(giftIndex);
        if (view == bannerView.buyButton) {
            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(group)
                    .setChainIndex(giftIndex)
                    .setGiftPackage(group.gifts.get(cellIndex))
                    .setGiftPkgIndex(cellIndex)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        }
    }

    @Override
    public void onClick(Object parent, View view, int giftIndex, int cellIndex) {
        // This debounce is shared with the other two entry points: a click less than 400 ms after
        // the last accepted one is dropped without updating lastClickTime. Accepted at 1000 ms, a
        // click at 1300 is dropped and one at 1450 is accepted.
        long nowTime = SystemClock.elapsedRealtime();
        if (nowTime - lastClickTime < 400) {
            return;
        }
        lastClickTime = nowTime;
        // Each type check is a separate if, so every check runs against the parent.
        if (parent instanceof GiftItemAdapter.GiftItemHolder) {
            handleOptionalGiftItemEvent((GiftItemAdapter.GiftItemHolder) parent, view, giftIndex, cellIndex);
        }

        if (parent instanceof AccumulatedSpendView) {
            handleAccumulatedGiftPkgEvent((AccumulatedSpendView) parent, view, giftIndex, cellIndex);
        }

        if (parent instanceof CumulativeProgressView) {
            handleCumulativePurchaseViewImpl((CumulativeProgressView) parent, view, giftIndex, cellIndex);
        }

        if (parent instanceof GiftBannerView) {
            handleHomePageViewImpl((GiftBannerView) parent, view, giftIndex, cellIndex);
        }
    }

    @Override
    public void onClick(View parent, View view, int position) {
        long nowTime = SystemClock.elapsedRealtime();
        if (nowTime - lastClickTime < 400) {
            return;
        }
        lastClickTime = nowTime;
        // Routes clicks from whole activity views by their class, with position passed on as
        // giftIndex.
        if (parent instanceof ActivitySingleGiftPkgViewImpl) {
            handleSingleGiftPkgActivity((ActivitySingleGiftPkgViewImpl) parent, view, position);
        } else if (parent instanceof OptionalPackageView) {
            handleOptionalGiftFreePkgEvent((OptionalPackageView) parent, view, position);
        } else if (parent instanceof AccumulatedSpendView) {
            handleAccumulatedGiftFreePkgEvent((AccumulatedSpendView) parent, view, position);
        } else if (parent instanceof ActivityTaskCardViewImpl) {
            handleTaskCardPkgActivity((ActivityTaskCardViewImpl) parent, view, position);
        } else if (parent instanceof MysteryStoreView) {
            handleMysteryStoreViewImpl((MysteryStoreView) parent, view, position);
        } else if (parent instanceof com.lorlabex.giftstore.impl.views.mystery.MysteryStoreView) {
            handleMysteryStoreViewImpl((com.lorlabex.giftstore.impl.views.mystery.MysteryStoreView) parent, view, position);
        }
    }

    @Override
    public void onItemClick(KGHolder holder, View v, int position) {
        long nowTime = SystemClock.elapsedRealtime();
        if (nowTime - lastClickTime < 400) {
            return;
        }
        lastClickTime = nowTime;
        // Checks run in order and the first matching holder type wins: tab holders switch tabs,
        // chain holders handle descriptions, arrows and buying, and activity holders buy.
        if (holder instanceof TabHolder) {
            // 处理点击事件
            handleLeftTabItemClickEvent((TabHolder) holder, v, position);
        } else if (holder instanceof BigGiftHolder) {
            handleBigGiftPkgItemClickEvent((BigGiftHolder) holder, v, position);
        } else if (holder instanceof GiftPkgHolder) {
            handleSmallGiftPkgItemClickEvent((GiftPkgHolder) holder, v, position);
        } else if (holder instanceof GiftItemHolder) {
            handleActivityGiftPkgItemEvent((GiftItemHolder) holder, v, position);
        } else if (holder instanceof GroupGiftPkgHolder) {
            handleGroupGiftPkgItemEvent((GroupGiftPkgHolder) holder, v, position);
        }
    }

    @Override
    public void onMaxItemPositionChanged(int maxItemPosition) {
        // Keeps only the largest position reported by child views; values at or below the current
        // maximum are ignored.
        if (maxItemPosition > maxVisibleItemPosition) {
            maxVisibleItemPosition = maxItemPosition;
        }
    }

    private void handleLeftTabItemClickEvent(TabHolder tabHolder, View view, int position) {
        // Runs the same switch sequence as switchTabInfo, but for a tap. It also hides the
        // activity background first, which createActivityTypeViewAndShow shows again for the types
        // that use it, and refreshes rows through the tapped holder's adapter.
        GiftStoreData data = KGGiftStore.get().getConfig();
        int preIndex = data.selectedIndex;
        // selectedIndex is written before the check, so tapping the selected tab changes nothing
        // else.
        data.selectedIndex = position;
        if (preIndex == position) {
            return;
        }

        ivCriticalBg.setVisibility(View.GONE);
        List<BaseWindow> tabData = data.getTabs();
        tabData.get(preIndex).enabled = false;
        BaseWindow baseWindow = tabData.get(position);
        baseWindow.enabled = true;
        super.requestSetGiftPkgChainRead(baseWindow);
        tabHolder.getAdapter().notifyItemChanged(preIndex);
        tabHolder.getAdapter().notifyItemChanged(position);

        cancelShowGiftPkgChainDesc(false);

        // The old tab's browse depth is reported before the counter is reset for the new tab.
        StoreEventReporter.getInstance().reportGiftPackageChainBrowse(tabData.get(preIndex), maxVisibleItemPosition, actionFrom);
        maxVisibleItemPosition = 0;

        StoreEventReporter.getInstance().reportClickTab(baseWindow, true);
        switch (baseWindow.windowType) {
            case 1:
                // 刷新右侧礼包链界面
                createGiftPkgChainRecyclerViewAndShow();
                rv_tabs.smoothScrollToPosition(data.selectedIndex);
                rightGiftPkgAdapter.updateAllData(baseWindow.groupData);
                rightGiftPkgAdapter.notifyDataSetChanged();
                // A non-empty chain is cleared and then refilled in the posted runnable, which
                // starts the layout animation so the new items animate in.
                if (rightGiftPkgAdapter.getData().size() > 0) {
                    rightGiftPkgAdapter.updateAllData(null);
                    rightGiftPkgAdapter.notifyDataSetChanged();
                }
                rv_gift_pkg_chain.post(new Runnable() {

                    @Override
                    public void run() {
                        rv_gift_pkg_chain.startLayoutAnimation();
                        rightGiftPkgAdapter.updateAllData(baseWindow.groupData);
                        rightGiftPkgAdapter.notifyDataSetChanged();
                    }
                });
                updateBg(ResourceUrlCache.resolveUrl(big_background(baseWindow.groupData)));
                break;
            case 2:
                rl_right_parent.removeAllViews();
                createActivityTypeViewAndShow((ActivityInfo2) baseWindow);
                break;
            case -1:
                rl_right_parent.removeAllViews();
                createCommonViewAndShow(baseWindow);
                break;
        }
        setLastWindowId();
        showEmptyViewIfNeed();
    }

    private void handleGroupGiftPkgItemEvent(GroupGiftPkgHolder holder, View view, int position) {
        // Only the price area of the holder's package view reacts; it buys the defaultIndex gift
        // of the group at position.
        GiftStoreData data = KGGiftStore.get().getConfig();
        BaseWindow tabData = data.getTabs().get(data.selectedIndex);
        PackageGroup group = tabData.groupData.get(position);
        if (view == holder.pkgView.rl_price_parent) {
            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(tabData)
                    .setGroup(group)
                    .setChainIndex(position)
                    .setGiftPackage(group.gifts.get(group.defaultIndex))
                    .setGiftPkgIndex(group.defaultIndex)
                    .setActionFrom(actionFrom);
            super.startBuy(giftWindowData);
        }
    }

}
