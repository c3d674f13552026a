/*
 * Wraps a CumulativeProgressView in a pop-up activity window. initView builds a fixed-size content
 * box centred in this view, holding a background, the list and a single-line description, plus a
 * hidden error box of the same size and position. It then adds a close button on a later UI pass.
 * notifyUIDataChanged runs updateData, which either adopts the config's default tab when it is
 * still the same activity or closes the window, and then updateUI, which shows the list again.
 * loadErrorView swaps the list for a retry screen, list clicks are debounced and sent to startBuy,
 * and onDetached reports which rows were visible.
 */
package com.lorlabex.giftstore.impl.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftImageLoader;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.impl.views.pack.CouponItemView;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.giftstore.view.BasePopView;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.recyclerview.KGHolder;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.List;

/**
 * Of the listener callbacks, only the four-argument onClick does any work;
 * onMaxItemPositionChanged, onItemClick and the three-argument onClick are empty.
 */
public class CumulativePopView extends BasePopView implements BaseGiftView.OnMaxItemPositionChangedListener, BaseGiftView.OnActivityViewClickListener, OnItemClickListener {

    /**
     * contentLayout holds the background, list, description and close button; errorLayout is its
     * same-sized sibling and stays empty until the first loadErrorView call.
     */
    private RelativeLayout contentLayout;
    private RelativeLayout errorLayout;

    private CumulativeProgressView giftList;
    /**
     * Time in SystemClock.elapsedRealtime milliseconds of the last accepted click. It starts at 0
     * and is not updated by rejected clicks.
     */
    private long lastClickTime;

    public CumulativePopView(ActivityInfo2 info) {
        super(info);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Both sizes are design units scaled by realSize and are shared by the content box and its
        // background image, so the background fills the box exactly.
        int width = KGGiftStore.realSize(877.0f);
        int height = KGGiftStore.realSize(548.0f);

        // The list is created first because its own layout params, read below, decide the list's
        // placement size and the description's width.
        giftList = new CumulativeProgressView((ActivityInfo2) mTabInfo, actionFrom, 0, 0.85F);
        // The list needs an id because the description's ABOVE and ALIGN_LEFT rules refer to it.
        giftList.setId(VTools.getId());

        giftList.setOnMaxItemPositionChangedListener(this);
        giftList.setIsAddToWindowManager(false);

        ViewGroup.LayoutParams layoutParams = giftList.getLayoutParams();

        contentLayout = new RelativeLayout(getContext());
        contentLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // params is reused below to size errorLayout, so the two boxes always match.
        this.addView(contentLayout, params);

        View groupBg = new View(getContext());
        groupBg.setId(VTools.getId());
        RelativeLayout.LayoutParams rlP = new RelativeLayout.LayoutParams(width, height);
        rlP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.addView(groupBg, rlP);
        // Loads the activity's image stored under "pop_background", scaled to the box, and falls
        // back to the bundled asset if that load fails.
        GiftImageLoader.loadImage(((ActivityInfo2) mTabInfo).getImageUrl("pop_background")).size(rlP.width, rlP.height).error("android_asset://kg-gift-store/sdk__cumulative_pop_vew_bg.png").asDrawable().into(groupBg);

        // The list keeps its own width and height, sitting centred at the bottom of the box, 5
        // scaled units up.
        RelativeLayout.LayoutParams gParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        gParams.bottomMargin = KGGiftStore.realSize(5.0f);
        gParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentLayout.addView(this.giftList, gParams);

        this.giftList.setOnActivityViewClickListener(this);
        this.giftList.setOnItemClickListener(this);

        AppCompatTextView descTxView = new ShadowTextView(getContext());
        descTxView.setId(VTools.getId());
        descTxView.setGravity(Gravity.CENTER_VERTICAL);
        descTxView.setSingleLine();
        descTxView.setTextColor(Color.parseColor("#FFFFFECE"));
        descTxView.setTextSize(TypedValue.COMPLEX_UNIT_PX, KGGiftStore.realSize(27.0f));
        descTxView.setShadowLayer(0.5f, 0.5f, KGGiftStore.realSizeF(2.0f), KGGiftStoreViewImpl.SHADOW_COLOR);
        RelativeLayout.LayoutParams dParamsP = new RelativeLayout.LayoutParams(layoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // ABOVE puts the text's bottom edge at the list's top edge. The negative margin lets the
        // text overlap the list by 5 scaled units.
        dParamsP.bottomMargin = -KGGiftStore.realSize(5.0f);
        dParamsP.addRule(RelativeLayout.ABOVE, giftList.getId());
        dParamsP.addRule(RelativeLayout.ALIGN_LEFT, giftList.getId());
        contentLayout.addView(descTxView, dParamsP);

        // The activity's detail string is shown on a single line.
        descTxView.setText(((ActivityInfo2) mTabInfo).detail);

        errorLayout = new RelativeLayout(getContext());
        errorLayout.setVisibility(View.GONE);
        // errorLayout is aligned to contentLayout's top-left and added after it, so it draws on
        // top of the content when visible.
        RelativeLayout.LayoutParams errParams = new RelativeLayout.LayoutParams(params.width, params.height);
        errParams.addRule(RelativeLayout.ALIGN_TOP, contentLayout.getId());
        errParams.addRule(RelativeLayout.ALIGN_LEFT, contentLayout.getId());
        this.addView(errorLayout, errParams);

        // The posted task runs after initView returns, so the close button is added last to
        // contentLayout and draws above the background and list.
        post(new Runnable() {
            @Override
            public void run() {
                addCloseButton();
            }
        });
    }

    private void addCloseButton() {
        // The 40-unit square button sits 12 units from the top and 18 from the right edge of the
        // content box.
        int size = KGGiftStore.realSize(40.0f);
        ImageView closeIv = new ImageView(getContext());
        closeIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(size, size);
        cParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cParams.topMargin = KGGiftStore.realSize(12.0f);
        cParams.rightMargin = KGGiftStore.realSize(18.0f);
        contentLayout.addView(closeIv, cParams);

        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png").size(size).into(closeIv);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeCurrentWindow();
            }
        });
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    @Override
    public void onMaxItemPositionChanged(int maxPosition) {

    }

    /**
     * The childCount check means the error screen is built only on the first call. Later calls
     * only hide the loading indicator and swap visibility.
     */
    @Override
    public void loadErrorView() {
        if (errorLayout.getChildCount() == 0) {
            // This cast holds because contentLayout was added with RelativeLayout.LayoutParams in
            // initView.
            RelativeLayout.LayoutParams cParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();

            ImageView bgIv = new ImageView(getContext());
            bgIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(cParams.width, cParams.height);
            bgParams.addRule(RelativeLayout.ALIGN_TOP, contentLayout.getId());
            bgParams.addRule(RelativeLayout.ALIGN_LEFT, contentLayout.getId());
            errorLayout.addView(bgIv, bgParams);

            // The background URL is resolved from the app's package name and cached under that
            // name. The bundled window background is shown while it loads or if it fails.
            ImgLoader.load(ResourceUrlCache.resolveUrl(KGGiftStore.get().getConfig().getPackageName())).setCustomKey(KGGiftStore.get().getConfig().getPackageName())
                    .skipMemoryCache().size(bgParams.width, bgParams.height).placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(bgIv);

            // One typeface is loaded from assets and shared by the title and retry labels.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

            TextView titleTx = new TextView(getContext());
            titleTx.setId(VTools.getId());
            titleTx.setIncludeFontPadding(false);
            titleTx.setTextColor(Color.rgb(212, 42, 42));
            titleTx.setTextSize(KGGiftStore.realSize(11.0f));
            titleTx.setSingleLine();
            titleTx.setGravity(Gravity.CENTER);
            titleTx.setTypeface(typeface);

            // The title is centred in the error box. The wifi icon sits above it and the retry
            // button 50 units below, so the three stack around the centre.
            RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480.0f), KGGiftStore.realSize(60.0f));
            tParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            errorLayout.addView(titleTx, tParams);

            TvUtil.autoFitText(titleTx, UIUtil.getString(getContext(), R.string.kg_gift_store__conn_failed_please_try_again), tParams.width, tParams.height);

            ImageView wifiIv = new ImageView(getContext());
            wifiIv.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams wParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101.0f), KGGiftStore.realSize(84.0f));
            wParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            wParams.addRule(RelativeLayout.ABOVE, titleTx.getId());
            errorLayout.addView(wifiIv, wParams);

            ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png").skipMemoryCache().asDrawable().into(wifiIv);

            TextView retryTx = new TextView(getContext());
            retryTx.setSingleLine();
            retryTx.setIncludeFontPadding(false);
            retryTx.setTextColor(Color.rgb(244, 236, 213));
            retryTx.setTextSize(KGGiftStore.realSize(10.0f));
            retryTx.setGravity(Gravity.CENTER);
            retryTx.setTypeface(typeface);
            int padding = KGGiftStore.realSize(10.0f);
            retryTx.setPadding(padding, padding, padding, padding);

            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176.0f), KGGiftStore.realSize(54.0f));
            rParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rParams.addRule(RelativeLayout.BELOW, titleTx.getId());
            rParams.topMargin = KGGiftStore.realSize(50.0f);
            errorLayout.addView(retryTx, rParams);

            TvUtil.autoFitText(retryTx, UIUtil.getString(getContext(), R.string.kg_gift_store__retry), rParams.width, rParams.height);

            ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png").skipMemoryCache().asDrawable().into(retryTx);

            retryTx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry shows the loading indicator and asks the store to re-run init. The
                    // error box stays visible until updateUI or onAttached hides it again.
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });

        }

        // This runs on every call, so a second failure re-shows the error screen without
        // rebuilding it.
        hideLoading();
        this.errorLayout.setVisibility(View.VISIBLE);
        this.giftList.setVisibility(View.GONE);
    }

    @Override
    public void updateData() {
        // The cast assumes the current tab is an ActivityInfo2, as it was when the view was
        // created.
        ActivityInfo2 oldInfo = (ActivityInfo2) mTabInfo;
        BaseWindow newWindow = KGGiftStore.get().getConfig().getDefaultTab();

        // keep the window open only while the refreshed data is still the same activity
        if (newWindow != null && newWindow.windowType == 2 && !newWindow.groupData.isEmpty() && !newWindow.groupData.get(0).gifts.isEmpty()) {
            ActivityInfo2 newInfo = (ActivityInfo2) newWindow;
            if (oldInfo.activityId.equals(newInfo.activityId) && oldInfo.activityType.equals(newInfo.activityType)) {
                // mTabInfo is replaced before the list is updated, so later clicks index into the
                // refreshed lists.
                mTabInfo = newWindow;
                this.giftList.updateData(newInfo);
                return;
            }
        }
        closeCurrentWindow();
    }

    @Override
    public void updateUI() {
        this.hideLoading();
        this.errorLayout.setVisibility(View.GONE);
        // This undoes loadErrorView's swap before the list redraws.
        this.giftList.setVisibility(View.VISIBLE);

        this.giftList.updateUI();
    }

    @Override
    public void notifyUIDataChanged() {
        // Data is refreshed before the UI. If updateData closed the window, updateUI still runs
        // afterwards.
        this.updateData();
        this.updateUI();
    }

    @Override
    protected void onAttached() {
        super.onAttached();

        // Each attach starts from the list, clearing any error screen left from an earlier show.
        this.hideLoading();
        this.errorLayout.setVisibility(View.GONE);
        this.giftList.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetached() {
        super.onDetached();

        // Visible positions are reported only when there is group data; with an empty groupData
        // nothing is reported.
        if (mTabInfo != null && !mTabInfo.groupData.isEmpty()) {
            int firstVisiblePosition = this.giftList.findFirstVisibleItemPosition();
            int lastVisiblePosition = this.giftList.findLastVisibleItemPosition();

            StoreEventReporter.getInstance().reportShowOnClose(mTabInfo, firstVisiblePosition, lastVisiblePosition, actionFrom);
        }


    }

    @Override
    public void onItemClick(KGHolder holder, View itemView, int position) {

    }

    @Override
    public void onClick(View parentView, View childView, int parentPosition) {

    }

    @Override
    public void onClick(Object itemHolder, View v, int parentPosition, int childPosition) {
        // ignore repeated clicks within 400 ms
        long currentClickTime = SystemClock.elapsedRealtime();
        // Debounce example: a click at 1000 ms is accepted, one at 1300 ms is dropped (300 < 400),
        // and one at 1450 ms is accepted, because the dropped click did not move lastClickTime.
        if ((currentClickTime - this.lastClickTime) < 400) {
            return;
        } else {
            this.lastClickTime = currentClickTime;
        }

        ActivityInfo2 info = (ActivityInfo2) mTabInfo;
        List<ActivityTask> tasks = info.tasks;

        // A CouponItemView click is a task item. parentPosition picks the task, toTaskItem turns
        // it into a group, and childPosition picks the gift within it. The task list and index are
        // also passed on through setGroups and withIndex.
        if (v instanceof CouponItemView) {
            PackageGroup group = tasks.get(parentPosition).toTaskItem();

            GiftWindowData data = new GiftWindowData();
            data.setWindow(info).setGroup(group)
                    .setChainIndex(parentPosition).setGiftPackage(group.gifts.get(childPosition))
                    .setGiftPkgIndex(childPosition).withIndex(parentPosition).setGroups(tasks)
                    .setActionFrom(actionFrom);

            super.startBuy(data);

        } else if (v instanceof RecyclerView) {

            // A RecyclerView click indexes groupData instead. Clicks from any other view type are
            // ignored, though they have already reset the debounce time.
            PackageGroup group = info.groupData.get(parentPosition);

            GiftWindowData data = new GiftWindowData();
            data.setWindow(info).setGroup(group)
                    .setChainIndex(parentPosition).setGiftPackage(group.gifts.get(childPosition))
                    .setGiftPkgIndex(childPosition).setActionFrom(actionFrom);

            super.startBuy(data);
        }
    }
}
