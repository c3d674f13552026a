/*
 * Shows a popup window with one gift-package panel built from the first package group of the
 * window data. The window also has a close button, a network-error layer with a retry button, and
 * a click handler that starts a purchase. initView builds a centred content frame around the panel
 * and posts addCloseButton so that it runs after layout. updateData takes the default tab from the
 * store config and either feeds group 0 to the panel or closes the window. updateUI, onAttached
 * and loadErrorView hide the loading indicator and switch between the panel and the error layer.
 * onDetached reports browse and close events.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.view.BasePopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

public class GroupGiftWindowView extends BasePopView implements View.OnClickListener {
    /**
     * Hosts the package panel. Its id anchors the close button and the error layer, so it needs an
     * id before those are laid out.
     */
    private FrameLayout contentFrame;
    private GroupGiftPkgViewImpl giftPkgView;
    private RelativeLayout errorLayer;
    /**
     * Elapsed-realtime of the last accepted click, used by onClick to drop taps that come too soon
     * after it.
     */
    private long lastClickTime;

    public GroupGiftWindowView(BaseWindow info) {
        super(info);
    }






















    /**
     * Must run after contentFrame has been laid out, because the top margin reads the frame's
     * measured height; initView posts this call for that reason.
     */
    private void addCloseButton() {
        int closeBtnSize = KGGiftStore.realSize(60.0f);
        ImageView closeView = new ImageView(getContext());
        closeView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(closeBtnSize, closeBtnSize);
        // Centres a 510-unit band in the frame and puts the button at the band's top, moved up by
        // the scaled 1.5 units. For a 600 px frame where 510 units are 510 px, the margin is 45 px
        // minus that offset.
        params.topMargin = (contentFrame.getHeight() - KGGiftStore.realSize(510.0f)) / 2 - KGGiftStore.realSize(1.5f);
        params.rightMargin = KGGiftStore.realSize(20.0f);
        // Aligning to the frame's top and right edges makes both margins relative to the frame
        // rather than to the window.
        params.addRule(ALIGN_TOP, contentFrame.getId());
        params.addRule(ALIGN_RIGHT, contentFrame.getId());

        addView(closeView, params);
        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                .size(closeBtnSize)
                .into(closeView);

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentWindow();
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * With no group data the panel is built without a group. The panel's own layout params then
     * decide how wide the frame is.
     */
    @Override
    protected void initView() {

        GroupGiftPkgViewImpl view1;
        if (mTabInfo != null && mTabInfo.groupData != null && !mTabInfo.groupData.isEmpty()) {
            view1 = new GroupGiftPkgViewImpl(mTabInfo.groupData.get(0), true);
        } else {
            view1 = new GroupGiftPkgViewImpl(true);
        }
        giftPkgView = view1;
        // The panel must already carry layout params from its constructor, because their width
        // sizes the frame below.
        ViewGroup.LayoutParams layoutParams = giftPkgView.getLayoutParams();

        contentFrame = new FrameLayout(getContext());
        contentFrame.setId(VTools.getId());
        int paddingLeft = KGGiftStore.realSize(20.0f);
        contentFrame.setPadding(paddingLeft, 0, 0, 0);
        // The frame's width is the panel width plus the left padding, e.g. a 800 px panel with 20
        // px padding gives an 820 px frame; its height fills the window.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                layoutParams.width + paddingLeft,
                ViewGroup.LayoutParams.MATCH_PARENT);

        params.addRule(CENTER_IN_PARENT);
        addView(contentFrame, params);
        // The panel gets the same width as the frame and MATCH_PARENT height.
        RelativeLayout.LayoutParams pkgViewParams = new RelativeLayout.LayoutParams(params.width, params.height);
        contentFrame.addView(giftPkgView, pkgViewParams);
        // Only the price area routes clicks to this view's onClick.
        giftPkgView.rl_price_parent.setOnClickListener(this);

        // The error layer copies the frame's size and top-left alignment so that it covers the
        // same area. It stays hidden until loadErrorView.
        errorLayer = new RelativeLayout(getContext());
        errorLayer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(params.width, params.height);
        layoutParams1.addRule(ALIGN_TOP, contentFrame.getId());
        layoutParams1.addRule( ALIGN_LEFT,contentFrame.getId());
        addView(errorLayer, layoutParams1);
        // Deferred to after the layout pass, so that contentFrame.getHeight() returns its real
        // height when the button is placed.
        post(new Runnable() {
            @Override
            public void run() {
                addCloseButton();
            }
        });

    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    /**
     * Builds the layer's children only on the first call, when the layer has no children. Later
     * calls reuse them and only switch visibility.
     */
    @Override
    public void loadErrorView() {
        if (errorLayer.getChildCount() == 0) {
            RelativeLayout.LayoutParams contentFrameParams = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
            ImageView bgView = new ImageView(getContext());
            bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(contentFrameParams.width, contentFrameParams.height);
            lp1.addRule(ALIGN_TOP, contentFrame.getId());
            lp1.addRule(ALIGN_LEFT, contentFrame.getId());
            errorLayer.addView(bgView, lp1);
            // The background image is resolved from the package name and cached under that name,
            // skipping the memory cache. The bundled window background is shown while it loads or
            // if it fails.
            ImgLoader.load(ResourceUrlCache.resolveUrl(KGGiftStore.get().getConfig().getPackageName()))
                    .setCustomKey(KGGiftStore.get().getConfig().getPackageName())
                    .skipMemoryCache()
                    .size(lp1.width, lp1.height)
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(bgView);

            // The message and the retry button share this asset typeface.
            Typeface boldTypefaceFromAsset = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

            TextView errorTextView = new TextView(getContext());
            errorTextView.setId(VTools.getId());
            errorTextView.setIncludeFontPadding(false);
            errorTextView.setTextColor(Color.rgb(0xD4, 0x2A, 0x2A));
            // The argument is realSize(11). setTextSize without a unit treats it as sp.
            errorTextView.setTextSize(KGGiftStore.realSize(22.0f / 2));
            errorTextView.setSingleLine();
            errorTextView.setGravity(Gravity.CENTER);
            errorTextView.setTypeface(boldTypefaceFromAsset);
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480.0f), KGGiftStore.realSize(60.0f));
            lp3.addRule(CENTER_IN_PARENT);
            errorLayer.addView(errorTextView, lp3);
            TvUtil.autoFitText(errorTextView,
                    UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again),
                    lp3.width,
                    lp3.height);

            // The icon is centred horizontally and placed directly above the message via ABOVE,
            // which is why errorTextView needs an id.
            ImageView errorImageView = new ImageView(getContext());
            errorImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101.0f), KGGiftStore.realSize(84.0f));
            lp4.addRule(CENTER_HORIZONTAL);
            lp4.addRule(ABOVE, errorTextView.getId());
            errorLayer.addView(errorImageView, lp4);
            ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png").skipMemoryCache().asDrawable().into(errorImageView);

            TextView btnText = new TextView(getContext());
            btnText.setSingleLine();
            btnText.setIncludeFontPadding(false);
            btnText.setTextColor(Color.rgb(0xF4, 0xEC, 0xD5));
            btnText.setTextSize(KGGiftStore.realSize(20.0f / 2));
            btnText.setGravity(Gravity.CENTER);
            btnText.setTypeface(boldTypefaceFromAsset);
            int padding = KGGiftStore.realSize(10.0f);
            btnText.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176.0f), KGGiftStore.realSize(54.0f));
            lp5.addRule(CENTER_HORIZONTAL);
            lp5.addRule(BELOW, errorTextView.getId());
            lp5.topMargin = KGGiftStore.realSize(50.0f);
            errorLayer.addView(btnText, lp5);
            TvUtil.autoFitText(btnText,
                    UIUtil.getString(getContext(), R.string.kg_gift_store__retry),
                    lp5.width,
                    lp5.height);

            // The red button image is loaded as a drawable onto the retry text view itself.
            ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(btnText);
            // Retry shows the loading indicator and asks the store to re-initialise. In this
            // class, the error layer stays visible until updateUI or onAttached switches back to
            // the panel.
            btnText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    KGGiftStore.get().requestInit(false,"retry");
                }
            });
        }

        // Runs on every call, so a second error after a retry shows the existing layer again and
        // hides the loading indicator.
        hideLoading();
        errorLayer.setVisibility(View.VISIBLE);
        giftPkgView.setVisibility(View.GONE);
    }

    /**
     * Refreshes the panel from group 0. When there is no group data nothing happens and the panel
     * keeps its old content.
     */
    @Override
    public void notifyUIDataChanged() {
        if (mTabInfo != null && mTabInfo.groupData != null && !mTabInfo.groupData.isEmpty()) {
            giftPkgView.updateData(mTabInfo.groupData.get(0));
            giftPkgView.updateUI();
        }
    }



    /**
     * Every attach starts with the panel visible and the error layer hidden.
     */
    @Override
    protected void onAttached() {
        super.onAttached();
        hideLoading();
        errorLayer.setVisibility(View.GONE);
        giftPkgView.setVisibility(View.VISIBLE);
    }

    /**
     * Debounce: a tap at 1000 ms after an accepted one at 700 ms is dropped (300 < 400), and
     * lastClickTime stays at 700.
     */
    @Override
    public void onClick(View v) {
        long currentTime= SystemClock.elapsedRealtime();
        if(currentTime-lastClickTime<400){
            return;
        }
        lastClickTime=currentTime;

        if(v==giftPkgView.rl_price_parent && mTabInfo != null && mTabInfo.groupData != null
                && !mTabInfo.groupData.isEmpty()){
            // Requires group 0 to exist, as in notifyUIDataChanged, and assumes its defaultIndex
            // is valid.
            PackageGroup pkgGroup = mTabInfo.groupData.get(0);
            GiftPackage giftPkgItem = pkgGroup.gifts.get(pkgGroup.defaultIndex);

            // Builds the purchase request for chain 0 from the group's default package and its
            // index, tagged with actionFrom.
            GiftWindowData giftWindowData = new GiftWindowData();
            giftWindowData.setWindow(mTabInfo)
                    .setGroup(pkgGroup) //加载过来的组数据
                    .setChainIndex(0) //链=0
                    .setGiftPackage(giftPkgItem)
                    .setGiftPkgIndex(pkgGroup.defaultIndex)
                    .setActionFrom(actionFrom);
            startBuy(giftWindowData);
        }

    }

    /**
     * The chain-browse event is reported on every detach, even without data. The show-on-close
     * event needs at least one group.
     */
    @Override
    protected void onDetached() {
        super.onDetached();
        StoreEventReporter.getInstance().reportGiftPackageChainBrowse(mTabInfo, 0, actionFrom);
        if (mTabInfo != null && mTabInfo.groupData != null && !mTabInfo.groupData.isEmpty()) {
            StoreEventReporter.getInstance().reportShowOnClose(mTabInfo, 0, 0, actionFrom);
        }
    }

    /**
     * Accepts the default tab only when windowType is 2 and its first group holds at least one
     * gift. Otherwise the window closes itself, and mTabInfo is left unchanged.
     */
    @Override
    public void updateData() {
        BaseWindow rcmdActTabInfo = KGGiftStore.get().getConfig().getDefaultTab();
        if (rcmdActTabInfo != null && rcmdActTabInfo.windowType == 2
                && !rcmdActTabInfo.groupData.isEmpty() && !rcmdActTabInfo.groupData.get(0).gifts.isEmpty()) {
            mTabInfo = rcmdActTabInfo;
            giftPkgView.updateData(rcmdActTabInfo.groupData.get(0));
        } else {
            closeCurrentWindow();
        }
    }

    /**
     * Always brings the panel back into view before redrawing it, clearing any error state from
     * loadErrorView.
     */
    @Override
    public void updateUI() {
        hideLoading();
        errorLayer.setVisibility(View.GONE);
        giftPkgView.setVisibility(View.VISIBLE);
        giftPkgView.updateUI();
    }
}
