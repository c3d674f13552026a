/*
 * Shows one activity's gift packages in a centred popup, with an error panel on top of it and a
 * close button added after the first layout pass. mTabInfo, cast to ActivityInfo2, feeds pkgView.
 * A tap on an item's price area turns the first group's gift into a GiftWindowData and passes it
 * to startBuy. updateData keeps the popup open only while the configured default tab is the same
 * activity. loadErrorView, onAttached and updateUI switch between the error panel and pkgView.
 * initView must run first, because every other method uses the fields it creates.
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
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.giftstore.view.BasePopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

/**
 * Registers itself with pkgView as both its max-item-position listener and its activity-view click
 * listener.
 */
public class SingleGiftPkgPopup extends BasePopView implements BaseGiftView.OnMaxItemPositionChangedListener,
        BaseGiftView.OnActivityViewClickListener {

    /**
     * Created hidden in initView and filled with its children on the first loadErrorView call.
     */
    private RelativeLayout errorContainer;
    private ActivitySingleGiftPkgViewImpl pkgView;
    /**
     * Its id anchors both the error panel and the close button.
     */
    private FrameLayout pkgContainer;
    /**
     * Elapsed-realtime millis of the last click that was accepted; it starts at 0.
     */
    private long lastClickTime;

    public SingleGiftPkgPopup(BaseWindow baseWindow) {
        super(baseWindow);
    }

    /**
     * Runs from the post in initView, so pkgContainer.getHeight() is already measured. The top
     * margin centres a realSize(510)-tall band in the container. If the container is 200 px taller
     * than that band, the button sits 100 px, less realSize(1.5f), below the container's top.
     */
    private void addCloseButton(){
        int size = KGGiftStore.realSize(60);
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(size, size);
        layoutParams.topMargin = (pkgContainer.getHeight() - KGGiftStore.realSize(510)) / 2 - KGGiftStore.realSize(1.5f);
        layoutParams.rightMargin = KGGiftStore.realSize(20);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, pkgContainer.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, pkgContainer.getId());
        addView(imageView,layoutParams);

        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                .size(size)
                .into(imageView);
        imageView.setOnClickListener(new OnClickListener() {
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
    protected void initView() {
        // Throws ClassCastException if mTabInfo is not an ActivityInfo2.
        ActivityInfo2 data = (ActivityInfo2) this.mTabInfo;

        pkgView = new ActivitySingleGiftPkgViewImpl(data,this.actionFrom,0,true);
        pkgView.setOnMaxItemPositionChangedListener(this);
        // pkgView is expected to set its own layout params when it is built; their width sizes the
        // container.
        ViewGroup.LayoutParams pkgParams = pkgView.getLayoutParams();

        pkgContainer = new FrameLayout(getContext());
        pkgContainer.setId(VTools.getId());
        int padding = KGGiftStore.realSize(20);
        // The padding is on the left only, so the container is made wider by the same amount. A
        // 900 px pkgView with 20 px padding gives a 920 px container.
        pkgContainer.setPadding(padding, 0, 0, 0);
        LayoutParams params =  new LayoutParams(pkgParams.width+padding, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(pkgContainer, params);
        // Copies only width and height, without the centring rule. Sharing one params object would
        // let later addRule calls change pkgContainer's layout.
        params = new LayoutParams(params.width, params.height);
        pkgContainer.addView(pkgView,params);
        pkgView.setOnActivityViewClickListener(this);

        errorContainer = new RelativeLayout(getContext());
        errorContainer.setVisibility(View.GONE);
        // Same size as pkgContainer and aligned to its top-left corner, so the error panel covers
        // the package view exactly.
        params = new LayoutParams(params.width, params.height);
        params.addRule(RelativeLayout.ALIGN_TOP, pkgContainer.getId());
        params.addRule(RelativeLayout.ALIGN_LEFT, pkgContainer.getId());
        addView(errorContainer, params);

        // Deferred so that addCloseButton can read the container's measured height.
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

    @Override
    public void loadErrorView() {
        // The panel is built only once. Later calls reuse its children and just switch visibility
        // below.
        if (errorContainer.getChildCount() == 0) {
            LayoutParams params = (LayoutParams) pkgContainer.getLayoutParams();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(params.width, params.height);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, pkgContainer.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, pkgContainer.getId());
            errorContainer.addView(imageView, layoutParams);

            // Loads a background keyed by the configured package name, falling back to the bundled
            // window background while it loads or if it fails.
            ImgLoader.load(ResourceUrlCache.resolveUrl(KGGiftStore.get().getConfig().getPackageName()))
                    .setCustomKey(KGGiftStore.get().getConfig().getPackageName())
                    .skipMemoryCache()
                    .size(layoutParams.width, layoutParams.height)
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(imageView);
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

            TextView textView = new TextView(getContext());
            textView.setId(VTools.getId());
            textView.setIncludeFontPadding(false);
            textView.setTextColor(Color.rgb(212, 42, 42));
            textView.setTextSize(KGGiftStore.realSize(11));
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(typeface);
            // The message is fitted into a centred 480x60 box; the wifi icon sits above it and the
            // retry button below it.
            layoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480), KGGiftStore.realSize(60));
            layoutParams.addRule(CENTER_IN_PARENT);
            errorContainer.addView(textView, layoutParams);
            TvUtil.autoFitText(textView, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), layoutParams.width, layoutParams.height);

            ImageView iconView = new ImageView(getContext());
            iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            layoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101), KGGiftStore.realSize(84));
            layoutParams.addRule(CENTER_HORIZONTAL);
            layoutParams.addRule(ABOVE, textView.getId());
            errorContainer.addView(iconView, layoutParams);
            ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(iconView);

            TextView loadButton = new TextView(getContext());
            loadButton.setSingleLine();
            loadButton.setIncludeFontPadding(false);
            loadButton.setTextColor(Color.rgb(244, 236, 213));
            loadButton.setTextSize(KGGiftStore.realSize(10));
            loadButton.setGravity(Gravity.CENTER);
            loadButton.setTypeface(typeface);
            int p = KGGiftStore.realSize(10);
            loadButton.setPadding(p, p, p, p);

            layoutParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176), KGGiftStore.realSize(54));
            layoutParams.addRule(CENTER_HORIZONTAL);
            layoutParams.addRule(BELOW, textView.getId());
            layoutParams.topMargin = KGGiftStore.realSize(50);
            errorContainer.addView(loadButton, layoutParams);
            TvUtil.autoFitText(loadButton, UIUtil.getString(getContext(), R.string.kg_gift_store__retry), layoutParams.width, layoutParams.height);
            ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(loadButton);
            loadButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the loader and asks for a fresh init. The error panel stays visible
                    // until updateUI or onAttached hides it.
                    showLoading();
                    KGGiftStore.get().requestInit(false,"retry");
                }
            });
        }
        // Runs on every call, whether or not the panel was just built.
        hideLoading();
        errorContainer.setVisibility(View.VISIBLE);
        pkgView.setVisibility(View.GONE);
    }

    @Override
    public void notifyUIDataChanged() {
        // Pushes the current mTabInfo into pkgView and redraws it.
        this.pkgView.updateData((ActivityInfo2) this.mTabInfo);
        this.pkgView.updateUI();
    }

    @Override
    protected void onAttached() {
        // Re-attaching always resets the popup to the content state.
        super.onAttached();
        hideLoading();
        this.errorContainer.setVisibility(View.GONE);
        this.pkgView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View dataContent, View contentView, int position) {
        // ignore clicks that follow the previous one within 400 ms
        long now = SystemClock.elapsedRealtime();
        // Only accepted clicks move lastClickTime. Taps at 1000, 1300 and 1450 ms: the second is
        // ignored (300 < 400), and the third is accepted (450 since 1000).
        if(now - lastClickTime < 400){
            return;
        }
        this.lastClickTime = now;

        ActivityInfo2 activityInfo2 = (ActivityInfo2) mTabInfo;
        // Only the first group is used; an empty groupData throws here.
        PackageGroup bour = activityInfo2.groupData.get(0);
        // dataContent is assumed to be the package view that raised the click.
        ActivitySingleGiftPkgViewImpl pkgView =  (ActivitySingleGiftPkgViewImpl) dataContent;
        // Taps on other child views of the item are ignored.
        if(contentView == pkgView.rl_price_parent){
            GiftPackage giftPackage = bour.gifts.get(position);
            GiftWindowData windowData = new GiftWindowData();
            // The chain index is fixed at 0, and the tapped position selects both the gift and its
            // index.
            windowData.setWindow(activityInfo2).setGroup(bour)
                    .setChainIndex(0)
                    .setGiftPackage(giftPackage)
                    .setGiftPkgIndex(position)
                    .setActionFrom(actionFrom);
            this.startBuy(windowData);
        }
    }

    @Override
    public void onClick(Object o, View view, int pkgType, int groupIndex) {

    }

    @Override
    protected void onDetached() {
        super.onDetached();

        // The browse report is sent on every detach, even with no groups.
        StoreEventReporter.getInstance()
                .reportGiftPackageChainBrowse(mTabInfo,0,actionFrom);

        // Reports the first and last visible item positions at close time, but only when the tab
        // has groups.
        if(this.mTabInfo != null && !this.mTabInfo.groupData.isEmpty()){
            int minPos = pkgView.findFirstVisibleItemPosition();
            int maxPos = pkgView.findLastVisibleItemPosition();

            StoreEventReporter.getInstance()
                    .reportShowOnClose(mTabInfo,minPos,maxPos,actionFrom);
        }
    }

    @Override
    public void onMaxItemPositionChanged(int position) {

    }

    @Override
    public void updateData() {
        // The popup stays only while the configured default tab is a type-2 window whose first
        // group has gifts. Otherwise it closes.
        ActivityInfo2 actInfo = (ActivityInfo2) this.mTabInfo;
        BaseWindow switchWindow = KGGiftStore.get().getConfig().getDefaultTab();
        if(switchWindow == null || switchWindow.windowType != 2
            || switchWindow.groupData.isEmpty() || switchWindow.groupData.get(0).gifts.isEmpty()){
            closeCurrentWindow();
            return;
        }
        // The cast follows the windowType check above.
        ActivityInfo2 switchInfo = (ActivityInfo2) switchWindow;
        // A different activityId or activityType means another activity is now the default, so the
        // popup closes instead of showing foreign data.
        if(!actInfo.activityId.equals(switchInfo.activityId)
            || !actInfo.activityType.equals(switchInfo.activityType)){
            closeCurrentWindow();
            return;
        }
        // Swaps in the new tab and updates pkgView's data without redrawing; updateUI does the
        // redraw.
        this.mTabInfo = switchWindow;
        pkgView.updateData(switchInfo);
    }

    @Override
    public void updateUI() {
        // Clears the loading and error states before showing the refreshed package view.
        hideLoading();
        this.errorContainer.setVisibility(View.GONE);
        this.pkgView.setVisibility(View.VISIBLE);
        this.pkgView.updateUI();
    }
}
