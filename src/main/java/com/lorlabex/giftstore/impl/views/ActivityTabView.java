/*
 * Shows an activity window as a pop-up: a centered accumulated-spend grid built from the window's
 * ActivityInfo2, an error panel laid over the same area, and a close button pinned to the grid's
 * top-right corner. initView builds the grid and the error container, then posts addCloseButton.
 * loadErrorView swaps the grid for the error panel, and onAttached and updateUI swap back.
 * updateData keeps the view only while the config's default tab still matches this activity;
 * otherwise the window closes. Both click handlers share one 400 ms debounce and hand purchases to
 * startBuy as a GiftWindowData built for the clicked item.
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
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftGroup;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftStoreHelper;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.view.BaseGiftView;
import com.lorlabex.giftstore.view.BasePopView;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.VTools;
import com.lorlabex.tools.imgloader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

public class ActivityTabView extends BasePopView implements BaseGiftView.OnMaxItemPositionChangedListener, BaseGiftView.OnActivityViewClickListener{
    private FrameLayout gridContainer;
    /**
     * Built from the ActivityInfo2 held in mTabInfo; it reports claim-button clicks and task-row
     * clicks back to this view through the two onClick overloads.
     */
    private AccumulatedSpendView giftGrid;
    /**
     * Overlay with the same size and top-left corner as gridContainer; it stays empty and GONE
     * until loadErrorView fills it once and shows it.
     */
    private RelativeLayout errorContainer;

    /**
     * Elapsed-realtime timestamp of the last accepted click, shared by both onClick overloads; it
     * starts at 0, so the first click is always taken.
     */
    private long lastClickTime;

    public ActivityTabView(BaseWindow tabInfo) {
        super(tabInfo);
    }

    private void addCloseButton() {
        int closeSize = KGGiftStore.realSize(60f);

        ImageView closeButton = new ImageView(getContext());
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);

        // 紧贴gridContainer右上角
        LayoutParams pp = new LayoutParams(closeSize, closeSize);
        // The top margin moves the button down from the grid's top edge, while its right edge
        // stays flush with the grid's right edge.
        pp.topMargin = KGGiftStore.realSize(40f);
        // Both rules refer to gridContainer by id, so gridContainer must already exist and be
        // added; initView only posts this method after adding it.
        pp.addRule(ALIGN_TOP, gridContainer.getId());
        pp.addRule(ALIGN_RIGHT, gridContainer.getId());
        this.addView(closeButton, pp);

        ImgLoader.load("android_asset://kg-gift-store/sdk__pop_close.png")
                .size(closeSize)
                .into(closeButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTabView.this.closeCurrentWindow();
            }
        });
    }

    @Override
    public boolean isActivityView() {
        return true;
    }

    @Override
    protected void initView() {
        // mTabInfo must be an ActivityInfo2 here, or this cast throws ClassCastException.
        giftGrid = new AccumulatedSpendView((ActivityInfo2) mTabInfo, actionFrom, KGGiftStore.realSize(60f));
        giftGrid.setOnMaxItemPositionChangedListener(this);
        // Read right after construction: the grid's own width and height become the size of
        // gridContainer and of errorContainer, so the grid must have set its layout params in its
        // constructor.
        ViewGroup.LayoutParams layoutParams = giftGrid.getLayoutParams();

        this.gridContainer = new FrameLayout(this.getContext());
        // A generated id is needed because the RelativeLayout rules of errorContainer and of the
        // close button point at this view by id.
        this.gridContainer.setId(VTools.getId());
        LayoutParams gp = new LayoutParams(layoutParams.width, layoutParams.height);
        gp.addRule(CENTER_IN_PARENT);
        this.addView(gridContainer, gp);

        // The grid fills its container at the same width and height.
        RelativeLayout.LayoutParams gproxy = new RelativeLayout.LayoutParams(gp.width, gp.height);
        this.gridContainer.addView(giftGrid, gproxy);
        this.giftGrid.setOnActivityViewClickListener(this);

        this.errorContainer = new RelativeLayout(this.getContext());
        this.errorContainer.setVisibility(View.GONE);
        LayoutParams ep = new LayoutParams(gp.width, gp.height);
        ep.addRule(ALIGN_TOP, gridContainer.getId());
        ep.addRule(ALIGN_LEFT, gridContainer.getId());
        this.addView(errorContainer, ep);

        // Posted rather than called directly, so the close button is added only after initView
        // returns. As the last child added, it is drawn above both the grid and the error
        // container.
        this.post(new Runnable() {
            @Override
            public void run() {
                addCloseButton();
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void loadErrorView() {
        // The child count acts as a built-once flag: later calls skip the building and go straight
        // to the visibility switch at the end.
        if (this.errorContainer.getChildCount() == 0) {
            // gridContainer's layout params give the size used for the error background.
            RelativeLayout.LayoutParams gp = (RelativeLayout.LayoutParams) this.gridContainer.getLayoutParams();

            ImageView errorBg = new ImageView(this.getContext());
            errorBg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams br = new LayoutParams(gp.width, gp.height);
            br.addRule(ALIGN_TOP, this.gridContainer.getId());
            br.addRule(ALIGN_LEFT, this.gridContainer.getId());
            this.errorContainer.addView(errorBg, br);

            // The background URL comes from ResourceUrlCache for the config's package name and is
            // cached under that name, skipping the memory cache. The bundled window background is
            // shown while loading and if the load fails.
            ImgLoader.load(ResourceUrlCache.resolveUrl(KGGiftStore.get().getConfig().getPackageName()))
                    .setCustomKey(KGGiftStore.get().getConfig().getPackageName())
                    .skipMemoryCache()
                    .size(br.width, br.height)
                    .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                    .error("android_asset://kg-gift-store/sdk__window_bg.png")
                    .into(errorBg);

            // The bold typeface is loaded from the app's assets and used by both the message and
            // the retry text.
            Typeface bold_font = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/CALISTB.TTF");

            TextView error_title = new TextView(this.getContext());
            error_title.setId(VTools.getId());
            error_title.setIncludeFontPadding(false);
            error_title.setTextColor(Color.rgb(212, 42, 42));
            error_title.setTextSize(KGGiftStore.realSize(11f));
            error_title.setSingleLine();
            error_title.setGravity(Gravity.CENTER);
            error_title.setTypeface(bold_font);
            RelativeLayout.LayoutParams pp;

            // The message box is 480 by 60 realSize units and centered in the panel. The wifi icon
            // above it and the retry button below it anchor to its id set earlier.
            pp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(480f), KGGiftStore.realSize(60f));
            pp.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.errorContainer.addView(error_title, pp);

            // The localized "connection failed" string is fitted into the same 480 by 60 box that
            // the layout params give the view.
            TvUtil.autoFitText(error_title, UIUtil.getString(this.getContext(), R.string.kg_gift_store__conn_failed_please_try_again), pp.width, pp.height);


            ImageView wifi_icon = new ImageView(this.getContext());
            wifi_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            // The icon sits above the message and is centered horizontally.
            pp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(101f), KGGiftStore.realSize(84f));
            pp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pp.addRule(RelativeLayout.ABOVE, error_title.getId());
            this.errorContainer.addView(wifi_icon, pp);

            ImgLoader.load("android_asset://kg-gift-store/sdk__wifi_error.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(wifi_icon);


            TextView error_reload = new TextView(this.getContext());
            error_reload.setSingleLine();
            error_reload.setIncludeFontPadding(false);
            error_reload.setTextColor(Color.rgb(244, 236, 213));
            error_reload.setTextSize(KGGiftStore.realSize(10f));
            error_reload.setGravity(Gravity.CENTER);
            error_reload.setTypeface(bold_font);
            int padding = KGGiftStore.realSize(10f);
            error_reload.setPadding(padding, padding, padding, padding);
            // The retry button is 176 by 54 units and sits 50 units below the message.
            pp = new RelativeLayout.LayoutParams(KGGiftStore.realSize(176f), KGGiftStore.realSize(54f));
            pp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pp.addRule(RelativeLayout.BELOW, error_title.getId());
            pp.topMargin = KGGiftStore.realSize(50f);
            this.errorContainer.addView(error_reload, pp);

            TvUtil.autoFitText(error_reload, UIUtil.getString(this.getContext(), R.string.kg_gift_store__retry), pp.width, pp.height);

            // The red button image is loaded as a drawable into the retry TextView, behind its
            // text.
            ImgLoader.load("android_asset://kg-gift-store/sdk__small_btn_red.png")
                    .skipMemoryCache()
                    .asDrawable()
                    .into(error_reload);

            error_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry only shows the loading state and asks KGGiftStore to run init again,
                    // with false and the "retry" tag; this view changes again only when the store
                    // calls back into it.
                    ActivityTabView.this.showLoading();
                    KGGiftStore.get().requestInit(false, "retry");
                }
            });

        }

        // Runs on every call, including when the panel was built by an earlier call.
        this.hideLoading();
        this.errorContainer.setVisibility(View.VISIBLE);
        this.giftGrid.setVisibility(View.GONE);
    }

    @Override
    public void notifyUIDataChanged() {
        // updateData may call closeCurrentWindow, but updateUI still runs afterwards and refreshes
        // the grid.
        this.updateData();
        this.updateUI();
    }

    @Override
    public void onMaxItemPositionChanged(int itemPosition) {

    }

    @Override
    protected void onAttached() {
        super.onAttached();
        // Every attach resets to the grid state, so an error panel left from an earlier showing is
        // hidden.
        this.hideLoading();
        this.errorContainer.setVisibility(View.GONE);
        this.giftGrid.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        // The visible range is reported only when the tab has group data. The first and last
        // visible positions are read from the grid before the view is gone.
        if (null != this.mTabInfo && !this.mTabInfo.groupData.isEmpty()) {
            int firstVisibleItemPosition = this.giftGrid.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = this.giftGrid.findLastVisibleItemPosition();

            StoreEventReporter.getInstance().reportShowOnClose(this.mTabInfo, firstVisibleItemPosition, lastVisibleItemPosition, actionFrom);
        }
    }

    @Override
    public void updateData() {
        ActivityInfo2 newActivityInfo = (ActivityInfo2) this.mTabInfo;
        // A matching default tab must be of windowType 2, which this code treats as an
        // ActivityInfo2 in the cast below.
        BaseWindow baseWindow = KGGiftStore.get().getConfig().getDefaultTab();
        if (null != baseWindow && baseWindow.windowType == 2) {
            ActivityInfo2 tmp = (ActivityInfo2) baseWindow;
            // Example: this view shows activity id A with type T. If the default tab has id A,
            // type T and at least one task, it is kept. A different id or type, an empty task
            // list, another window type or no default tab at all leads to the close below.
            if (!tmp.tasks.isEmpty() && newActivityInfo.activityId.equals(tmp.activityId) && newActivityInfo.activityType.equals(tmp.activityType)) {
                // The matching default tab replaces mTabInfo, so later clicks and the detach
                // report use the fresh data.
                this.mTabInfo = baseWindow;
                this.giftGrid.updateData(tmp);
                return;
            }
        }
        // Reached for every case that does not match, so a stale activity window closes itself.
        this.closeCurrentWindow();
    }

    @Override
    public void updateUI() {
        this.hideLoading();
        // Same visibility switch as onAttached, then the grid redraws from the data given to it in
        // updateData.
        this.errorContainer.setVisibility(View.GONE);
        this.giftGrid.setVisibility(View.VISIBLE);
        this.giftGrid.updateUI();
    }

    @Override
    public void onClick(View grid, View view, int adapterPosition) {
        long nowTime = SystemClock.elapsedRealtime();
        // Example: clicks at 1000 ms and 1300 ms are 300 ms apart, under 400, so the second
        // returns without updating lastClickTime. A third click at 1450 ms is 450 ms after the
        // accepted one and is taken.
        if (nowTime - this.lastClickTime < 400L) {
            return;
        }

        // The timestamp is updated before the view is checked, so a click on any other view still
        // blocks the next click for 400 ms.
        this.lastClickTime = nowTime;
        ActivityInfo2 activityInfo2 = (ActivityInfo2) this.mTabInfo;

        AccumulatedSpendView giftView = (AccumulatedSpendView) grid;
        // Only the grid's claim button is handled; clicks on other views end here.
        if (view == giftView.claimButton) {
            GiftGroup gift = activityInfo2.freeGroup;
            if (gift != null) {
                // Only the free group's first package is offered, so packages must hold at least
                // one entry or get(0) throws.
                GiftPackage gift_package = gift.packages.get(0);

                // The single package is wrapped in a one-entry PackageGroup with the free group's
                // id, name and description, the same PackageGroup type that the task-row handler
                // gets from toTaskItem.
                PackageGroup packageGroup = new PackageGroup();
                packageGroup.groupId = gift.getGroupId();
                packageGroup.name = gift.getName();
                packageGroup.desc = gift.getDesc();
                packageGroup.gifts = new ArrayList<>();
                packageGroup.gifts.add(gift_package);

                GiftWindowData tempWindowData = new GiftWindowData();
                tempWindowData.setWindow(activityInfo2)
                        .setGroup(packageGroup)
                        .setChainIndex(0)//免费礼包项固定为0
                        .setGiftPackage(gift_package);
                // Index 0 matches the only entry in packageGroup.gifts.
                tempWindowData.setGiftPkgIndex(0);
                tempWindowData.setActionFrom(actionFrom);

                super.startBuy(tempWindowData);
            } else {
                KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
            }

        }

    }

    @Override
    public void onClick(Object container, View subView, int position, int index) {
        AccumulatedSpendView activityItemBaseHolder = (AccumulatedSpendView) container;
        long nowTime = SystemClock.elapsedRealtime();
        // The same 400 ms window and timestamp as the claim-button handler, so a claim click and a
        // row click under 400 ms apart count once.
        if (nowTime - this.lastClickTime < 400L) {
            return;
        }
        this.lastClickTime = nowTime;
        ActivityInfo2 activityInfo2 = (ActivityInfo2) this.mTabInfo;
        List<ActivityTask> datas = activityInfo2.tasks;
        // A null task list is logged and dropped. An empty list passes this check, and the
        // datas.get(position) call below then throws.
        if (datas == null) {
            KGLog.e("[sdk-log-gift-store]", "[handleOptionalGiftFreePkgEvent]==> free_group_data为空");
            return;
        }

        // The reward count view, or the action text when index is 1, claims the task at position.
        // The action text with index 0 leads to the purchase window instead.
        if (activityItemBaseHolder.rewardCountView == subView
                || (activityItemBaseHolder.actionText == subView && index == 1)) {
            // 领取按钮
            PackageGroup packageGroup = datas.get(position).toTaskItem();

            // The GiftWindowData carries the group built by toTaskItem, its first gift, and the
            // clicked position both as the chain index and through withIndex. It also gets the
            // full task list, so the buy flow can tell which task it came from.
            GiftWindowData tempWindowData = new GiftWindowData();
            tempWindowData.setWindow(activityInfo2)
                    .setGroup(packageGroup)
                    .setChainIndex(position)
                    .setGiftPackage(packageGroup.gifts.get(0));
            tempWindowData.setGiftPkgIndex(0);

            tempWindowData.withIndex(position)
                    .setGroups(datas);
            tempWindowData.setActionFrom(actionFrom);

            super.startBuy(tempWindowData);
        } else if (activityItemBaseHolder.actionText == subView && index == 0) {
            // 购买按钮
            StoreEventReporter.getInstance().reportGoToPay(activityInfo2, actionFrom);
            this.closeCurrentWindow();
            new GiftStoreHelper().openIapWindow();
        }
    }

}
