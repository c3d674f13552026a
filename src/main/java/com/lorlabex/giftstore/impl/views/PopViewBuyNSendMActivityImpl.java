/*
 * Shows a buy-N-send-M activity as a popup. An ActivityBuyNSendMViewImpl sits in a centred frame,
 * an error panel of the same size overlays that frame, and a close button sits on the frame's
 * top-right corner. Data and UI refreshes use the store config's default tab and are accepted only
 * when it is a type-2 window with groups whose activity id and type match the current tab;
 * otherwise updateData closes the window. Clicks on an item's buy text are turned into a
 * GiftWindowData for startBuy, and detaching reports the deepest item position reached and the
 * visible range.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.impl.adapter.GiftItemHolder;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.giftstore.view.BasePopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

public class PopViewBuyNSendMActivityImpl extends BasePopView implements OnItemClickListener, BaseGiftView.OnMaxItemPositionChangedListener {
    private RelativeLayout rl_error;
    private FrameLayout fl_activity_parent;
    private ActivityBuyNSendMViewImpl activityView;
    /**
     * Highest item position the activity view has reported; it only grows and is reported on
     * detach.
     */
    private int maxVisibleItemPosition = 0;

    public PopViewBuyNSendMActivityImpl(BaseWindow windowInfo) {
        super(windowInfo);
    }

    @Override
    protected void initView() {
        int adSize = KGGiftStore.realSize(60f);
        int adMargin = KGGiftStore.realSize(15f);

        activityView = new ActivityBuyNSendMViewImpl((ActivityInfo2) mTabInfo, actionFrom, adSize + adMargin, true);
        activityView.setOnMaxItemPositionChangedListener(this);
        // The frame copies the size the activity view set on its own layout params, so the view
        // must be created first.
        ViewGroup.LayoutParams params = activityView.getLayoutParams();

        fl_activity_parent = new FrameLayout(getContext());
        // A generated id lets the error panel and close button align to the frame through relative
        // rules.
        fl_activity_parent.setId(VTools.getId());

        LayoutParams flParams = new LayoutParams(params.width, params.height);
        flParams.addRule(CENTER_IN_PARENT);
        addView(fl_activity_parent, flParams);

        LayoutParams avParams = new LayoutParams(flParams.width, flParams.height);
        fl_activity_parent.addView(activityView, avParams);
        activityView.setOnItemClickListener(this);

        // 至始至终，errorView都只会创建一次，创建出来后，设为不可见，当请求到数据时，隐藏它并显示activityView
        rl_error = new RelativeLayout(getContext());
        rl_error.setVisibility(GONE);

        // New params object with the same size, so the error panel exactly covers the frame from
        // its top-left instead of sharing the frame's centring params.
        flParams = new LayoutParams(flParams.width, flParams.height);
        flParams.addRule(ALIGN_TOP, fl_activity_parent.getId());
        flParams.addRule(ALIGN_LEFT, fl_activity_parent.getId());
        addView(rl_error, flParams);

        // 将关闭按钮的 Margin 往右上移各 2.5
        ImageView post = new ImageView(getContext());
        post.setScaleType(ScaleType.FIT_XY);
        post.setBackground(null);
        LayoutParams lp = new LayoutParams(adSize, adSize);
        // Negative margins move the button 2.5 scaled units up and to the right, past the frame's
        // corner.
        lp.topMargin = -KGGiftStore.realSize(2.5f);
        lp.rightMargin = -KGGiftStore.realSize(2.5f);
        lp.addRule(ALIGN_TOP, fl_activity_parent.getId());
        lp.addRule(ALIGN_RIGHT, fl_activity_parent.getId());
        addView(post, lp);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").size(adSize).into(post);
        post.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onMaxItemPositionChanged(int maxPosition) {
        // Smaller positions, e.g. after scrolling back up, are ignored so the maximum is kept.
        if (maxPosition > this.maxVisibleItemPosition) {
            this.maxVisibleItemPosition = maxPosition;
        }
    }

    @Override
    public void updateData() {
        ActivityInfo2 tabInfo = (ActivityInfo2) mTabInfo;
        BaseWindow serverWindow = KGGiftStore.get().getConfig().getDefaultTab();
        // The server copy is used only if it is the same activity (same id and type) and has
        // groups; anything else closes the popup.
        if (serverWindow != null && serverWindow.windowType == 2
                && !serverWindow.groupData.isEmpty() && tabInfo.activityId.equals(((ActivityInfo2) serverWindow).activityId)
                && tabInfo.activityType.equals(((ActivityInfo2) serverWindow).activityType)) {
            // mTabInfo is swapped for the server object so later buy clicks and reports read the
            // fresh group list.
            mTabInfo = serverWindow;
            activityView.updateData((ActivityInfo2) serverWindow);
        } else {
            closeCurrentWindow();
        }
    }

    @Override
    public void notifyUIDataChanged() {
        activityView.updateUI();
    }

    @Override
    public void loadErrorView() {
        // The panel's children are built only on the first error; later errors just swap
        // visibility.
        if (rl_error.getChildCount() == 0) {
            // The frame's params hold the activity view's size, so the background covers the same
            // area.
            LayoutParams avParams = (LayoutParams) fl_activity_parent.getLayoutParams();

            ImageView bgImg = new ImageView(getContext());
            bgImg.setScaleType(ScaleType.CENTER_CROP);
            LayoutParams bgParams = new LayoutParams(avParams.width, avParams.height);
            bgParams.addRule(ALIGN_TOP, fl_activity_parent.getId());
            bgParams.addRule(ALIGN_LEFT, fl_activity_parent.getId());
            rl_error.addView(bgImg, bgParams);
            // The background is loaded without the memory cache and falls back to the bundled
            // window background on placeholder and error.
            ImgLoader.load(ResourceUrlCache.resolveUrl(KGGiftStore.get().getConfig().getPackageName()))
                    .setCustomKey(KGGiftStore.get().getConfig().getPackageName())
                    .skipMemoryCache()
                    .size(bgParams.width, bgParams.height)
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(bgImg);


            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

            // 提示文本
            TextView txt = new TextView(getContext());
            txt.setId(VTools.getId());
            txt.setIncludeFontPadding(false);
            txt.setTextColor(Color.rgb(0xd4, 0x2a, 0x2a));
            txt.setTextSize(KGGiftStore.realSize(11f));
            txt.setSingleLine();
            txt.setGravity(Gravity.CENTER);
            txt.setTypeface(tf);
            LayoutParams txtParams = new LayoutParams(KGGiftStore.realSize(480f), KGGiftStore.realSize(60f));
            txtParams.addRule(CENTER_IN_PARENT);
            rl_error.addView(txt, txtParams);
            // The failure message is shrunk to fit the 480x60 scaled box on one line.
            TvUtil.autoFitText(txt, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), txtParams.width, txtParams.height);


            ImageView wifi_fi = new ImageView(getContext());
            wifi_fi.setScaleType(ScaleType.FIT_XY);
            LayoutParams wifi_fi_params = new LayoutParams(KGGiftStore.realSize(101f), KGGiftStore.realSize(84f));
            wifi_fi_params.addRule(CENTER_HORIZONTAL);
            // The wifi icon is stacked above the message and the retry button 50 units below it,
            // both centred horizontally.
            wifi_fi_params.addRule(ABOVE, txt.getId());
            rl_error.addView(wifi_fi, wifi_fi_params);
            ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png").skipMemoryCache().asDrawable().into(wifi_fi);


            TextView btn = new TextView(getContext());
            btn.setSingleLine();
            btn.setIncludeFontPadding(false);
            btn.setTextColor(Color.rgb(0xf4, 0xec, 0xd5));
            btn.setTextSize(KGGiftStore.realSize(10f));
            btn.setGravity(Gravity.CENTER);
            btn.setTypeface(tf);
            int px = KGGiftStore.realSize(10f);
            btn.setPadding(px, px, px, px);
            LayoutParams btnParams = new LayoutParams(KGGiftStore.realSize(176f), KGGiftStore.realSize(54f));
            btnParams.addRule(CENTER_HORIZONTAL);
            btnParams.addRule(BELOW, txt.getId());
            btnParams.topMargin = KGGiftStore.realSize(50f);
            rl_error.addView(btn, btnParams);
            TvUtil.autoFitText(btn, UIUtil.getString(getContext(), R.string.kg_gift_store__retry), btnParams.width, btnParams.height);
            ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png").skipMemoryCache().asDrawable().into(btn);

            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The error panel stays visible after retry until updateUI accepts new data
                    // and hides it.
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });
        }
        // Loading is hidden and the error panel replaces the activity view whether or not the
        // panel was just built.
        hideLoading();
        rl_error.setVisibility(VISIBLE);
        activityView.setVisibility(GONE);
    }

    @Override
    public void updateUI() {
        // Loading is hidden even if the check below fails; in that case the panels keep their
        // current visibility.
        hideLoading();
        ActivityInfo2 tabInfo = (ActivityInfo2) mTabInfo;
        BaseWindow serverWindow = KGGiftStore.get().getConfig().getDefaultTab();
        // Same match as in updateData, but a mismatch here leaves the window open.
        if (serverWindow != null && serverWindow.windowType == 2
                && !serverWindow.groupData.isEmpty() && tabInfo.activityId.equals(((ActivityInfo2) serverWindow).activityId)
                && tabInfo.activityType.equals(((ActivityInfo2) serverWindow).activityType)) {

            mTabInfo = serverWindow;
            rl_error.setVisibility(GONE);
            activityView.setVisibility(VISIBLE);
            activityView.updateUI();
        }
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // The UI is refreshed on attach so it reflects the config as it is at that moment.
        updateUI();
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // Browse depth is reported on every detach; the visible-range report below needs at least
        // one group.
        StoreEventReporter.getInstance().reportGiftPackageChainBrowse(mTabInfo, maxVisibleItemPosition, actionFrom);
        // 关闭时上报当前可见的组索引范围
        if (mTabInfo != null && !mTabInfo.groupData.isEmpty()) {
            int firstVisible = activityView.findFirstVisibleItemPosition();
            int lastVisible = activityView.findLastVisibleItemPosition();
            StoreEventReporter.getInstance().reportShowOnClose(mTabInfo, firstVisible, lastVisible, actionFrom);
        }
    }

    @Override
    public void onItemClick(KGHolder holder, View view, int position) {
        if (holder instanceof GiftItemHolder) {
            handleActivityGiftPkgItemEvent((GiftItemHolder) holder, view, position);
        }
    }

    private void handleActivityGiftPkgItemEvent(GiftItemHolder holder, View view, int position) {
        // Only taps on the buy text start a purchase; position indexes mTabInfo.groupData, so the
        // adapter order must match that list.
        if (view == holder.buyText) {
            PackageGroup group = mTabInfo.groupData.get(position);

            ActivityInfo2 tabInfo = (ActivityInfo2) mTabInfo;

            GiftWindowData windowData = new GiftWindowData();
            windowData.setWindow(tabInfo)
                    .setGroup(group)
                    .setChainIndex(position)
                    .setGiftPackage(group.gifts.get(group.defaultIndex))
                    .setGiftPkgIndex(group.defaultIndex)
                    .setActionFrom(actionFrom);
            startBuy(windowData);
        }
    }
}
