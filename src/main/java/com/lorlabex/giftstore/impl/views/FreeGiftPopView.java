/*
 * Wraps an OptionalPackageView in a pop-up activity window. It is placed in a content box of the
 * view's own size, centred in this view, with a same-sized hidden error box over it and a close
 * button added on a later UI pass. Refresh, error and retry handling follow the same path as the
 * cumulative pop-up: updateData keeps the window only while the default tab is the same activity.
 * Two click paths lead to startBuy. The claim button buys the first package of the window's free
 * group, wrapped in a one-gift group, and an item's buy label buys that package from groupData.
 * Both paths share one debounce timestamp.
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
import com.lorlabex.giftstore.data.GiftGroup;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.impl.adapter.GiftItemAdapter;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.giftstore.view.BasePopView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;

public class FreeGiftPopView extends BasePopView implements BaseGiftView.OnMaxItemPositionChangedListener, BaseGiftView.OnActivityViewClickListener {

    private RelativeLayout errorLayout;
    private OptionalPackageView CD;
    private FrameLayout contentLayout;
    /**
     * The elapsedRealtime of the last accepted click, shared by both onClick overloads.
     */
    private long lastClickTime;

    public FreeGiftPopView(BaseWindow info) {
        super(info);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        this.CD = new OptionalPackageView((ActivityInfo2) mTabInfo, actionFrom, 0);
        this.CD.setOnMaxItemPositionChangedListener(this);

        // The content box takes its width and height from the optional view's own layout params,
        // so the view fills the box exactly.
        ViewGroup.LayoutParams layoutParams = this.CD.getLayoutParams();

        this.contentLayout = new FrameLayout(getContext());
        this.contentLayout.setId(VTools.getId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(this.contentLayout, params);

        RelativeLayout.LayoutParams gParams = new RelativeLayout.LayoutParams(params.width, params.height);
        this.contentLayout.addView(this.CD, gParams);

        this.CD.setOnActivityViewClickListener(this);

        errorLayout = new RelativeLayout(getContext());
        errorLayout.setVisibility(View.GONE);
        // errorLayout reuses the box size and is aligned to its top-left. Because it is added
        // later, it draws above the content when visible.
        RelativeLayout.LayoutParams errParams = new RelativeLayout.LayoutParams(params.width, params.height);
        errParams.addRule(RelativeLayout.ALIGN_TOP, contentLayout.getId());
        errParams.addRule(RelativeLayout.ALIGN_LEFT, contentLayout.getId());
        this.addView(errorLayout, errParams);

        // The posted task adds the close button after initView returns, as the last child of this
        // view, so it draws above both boxes.
        post(new Runnable() {
            @Override
            public void run() {
                addCloseButton();
            }
        });
    }


    private void addCloseButton() {

        // The button is added to this view rather than to contentLayout. contentLayout is a
        // FrameLayout, so the ALIGN_TOP and ALIGN_RIGHT rules only work as siblings in this
        // RelativeLayout. The button is 60 units square, set 40 units below the box's top at its
        // right edge.
        int size = KGGiftStore.realSize(60.0f);
        ImageView closeIv = new ImageView(getContext());
        closeIv.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(size, size);
        cParams.topMargin = KGGiftStore.realSize(40.0f);
        cParams.addRule(RelativeLayout.ALIGN_TOP, contentLayout.getId());
        cParams.addRule(RelativeLayout.ALIGN_RIGHT, contentLayout.getId());
        this.addView(closeIv, cParams);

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

    @Override
    public void loadErrorView() {
        // The error screen is built only on the first call; later calls only swap visibility.
        if (this.errorLayout.getChildCount() == 0) {
            // This cast holds because contentLayout was added to this RelativeLayout with
            // RelativeLayout.LayoutParams.
            RelativeLayout.LayoutParams cParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();

            ImageView bgIv = new ImageView(getContext());
            bgIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(cParams.width, cParams.height);
            bgParams.addRule(RelativeLayout.ALIGN_TOP, contentLayout.getId());
            bgParams.addRule(RelativeLayout.ALIGN_LEFT, contentLayout.getId());
            errorLayout.addView(bgIv, bgParams);

            // The background URL is resolved and cached by package name, with the bundled window
            // background as placeholder and fallback.
            ImgLoader.load(ResourceUrlCache.resolveUrl(KGGiftStore.get().getConfig().getPackageName())).setCustomKey(KGGiftStore.get().getConfig().getPackageName())
                    .skipMemoryCache().size(bgParams.width, bgParams.height).placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(bgIv);

            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/CALISTB.TTF");

            TextView titleTx = new TextView(getContext());
            titleTx.setId(VTools.getId());
            titleTx.setIncludeFontPadding(false);
            titleTx.setTextColor(Color.rgb(212, 42, 42));
            titleTx.setTextSize(KGGiftStore.realSize(11.0f));
            titleTx.setSingleLine();
            titleTx.setGravity(Gravity.CENTER);
            titleTx.setTypeface(typeface);

            // The title is centred in the error box, with the wifi icon above it and the retry
            // button 50 units below.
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
                    // Retry shows loading and re-runs store init. The error box remains until
                    // updateUI or onAttached hides it.
                    showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });

        }

        // hideLoading runs on every call, so repeated failures re-show the error screen without
        // rebuilding it.
        hideLoading();
        this.errorLayout.setVisibility(View.VISIBLE);
        this.CD.setVisibility(View.GONE);
    }

    @Override
    public void updateData() {
        ActivityInfo2 oldInfo = (ActivityInfo2) mTabInfo;
        BaseWindow newWindow = KGGiftStore.get().getConfig().getDefaultTab();

        // keep the window open only while the refreshed data is still the same activity
        if (newWindow != null && newWindow.windowType == 2 && !newWindow.groupData.isEmpty() && !newWindow.groupData.get(0).gifts.isEmpty()) {
            ActivityInfo2 newInfo = (ActivityInfo2) newWindow;
            if (oldInfo.activityId.equals(newInfo.activityId) && oldInfo.activityType.equals(newInfo.activityType)) {
                // The tab is swapped before the child view is updated, so later clicks index into
                // the new groupData.
                mTabInfo = newWindow;
                this.CD.updateData(newInfo);
                return;
            }
        }
        closeCurrentWindow();
    }

    @Override
    public void updateUI() {
        this.hideLoading();
        this.errorLayout.setVisibility(View.GONE);
        this.CD.setVisibility(View.VISIBLE);

        this.CD.updateUI();
    }

    @Override
    public void notifyUIDataChanged() {
        // Data is refreshed first. updateUI still runs even if updateData has just closed the
        // window.
        this.updateData();
        this.updateUI();
    }

    @Override
    protected void onAttached() {
        super.onAttached();

        // Every attach resets the view to show content rather than a stale error screen.
        this.hideLoading();
        this.errorLayout.setVisibility(View.GONE);
        this.CD.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetached() {
        super.onDetached();

        // Visible positions are only reported when groupData is non-empty.
        if (mTabInfo != null && !mTabInfo.groupData.isEmpty()) {
            int firstVisiblePosition = this.CD.findFirstVisibleItemPosition();
            int lastVisiblePosition = this.CD.findLastVisibleItemPosition();

            StoreEventReporter.getInstance().reportShowOnClose(mTabInfo, firstVisiblePosition, lastVisiblePosition, actionFrom);
        }


    }

    @Override
    public void onClick(View parentView, View childView, int position) {
        // ignore repeated clicks within 400 ms
        long currentClickTime = SystemClock.elapsedRealtime();
        if ((currentClickTime - this.lastClickTime) < 400) {
            return;
        } else {
            this.lastClickTime = currentClickTime;
        }

        // parentView is cast to OptionalPackageView and compared by identity with its claimButton.
        // Any other child is ignored, but it has already consumed the debounce window.
        if (childView == ((OptionalPackageView) parentView).claimButton) {
            GiftGroup freeGroup = mTabInfo.freeGroup;
            // Without a free group there is nothing to claim; the click is logged and dropped.
            if (freeGroup == null) {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
                return;
            }

            // Only the first package of the free group is claimed. It is wrapped in a new
            // single-gift group carrying the free group's id, name and description.
            GiftPackage giftPackage = freeGroup.packages.get(0);
            PackageGroup group = new PackageGroup();
            group.groupId = freeGroup.getGroupId();
            group.name = freeGroup.getName();
            group.desc = freeGroup.getDesc();
            group.gifts = new ArrayList<>();
            group.gifts.add(giftPackage);

            GiftWindowData data = new GiftWindowData();
            // The chain and package indexes are both 0, because the built group holds exactly one
            // gift.
            data.setWindow(mTabInfo).setGroup(group)
                    .setChainIndex(0).setGiftPackage(giftPackage)
                    .setGiftPkgIndex(0).setActionFrom(actionFrom);

            super.startBuy(data);
        }
    }

    @Override
    public void onClick(Object itemHolder, View v, int parentPosition, int childPosition) {
        // This shares lastClickTime with the other overload. A claim tap at 1000 ms therefore
        // blocks an item tap at 1200 ms (200 < 400).
        long currentClickTime = SystemClock.elapsedRealtime();
        if ((currentClickTime - this.lastClickTime) < 400) {
            return;
        } else {
            this.lastClickTime = currentClickTime;
        }

        ActivityInfo2 info = (ActivityInfo2) mTabInfo;
        // The group is looked up before the view check, so parentPosition must be valid for
        // groupData even when the click is not on the buy label.
        PackageGroup group = info.groupData.get(parentPosition);
        // itemHolder is cast to GiftItemAdapter.GiftItemHolder, and only a tap on its buyLabel
        // starts a purchase of the gift at childPosition.
        if (v == ((GiftItemAdapter.GiftItemHolder) itemHolder).buyLabel) {
            GiftPackage giftPackage = group.gifts.get(childPosition);

            GiftWindowData data = new GiftWindowData();
            data.setWindow(info).setGroup(group)
                    .setChainIndex(parentPosition).setGiftPackage(giftPackage)
                    .setGiftPkgIndex(childPosition).setActionFrom(actionFrom);

            super.startBuy(data);

        }
    }
}
