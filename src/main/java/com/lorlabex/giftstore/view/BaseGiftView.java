/*
 * Abstract base for the gift store's activity tab views, plus a factory that maps a tab's
 * activityType string to a concrete view. Each constructor stores the tab data and provider id,
 * keeps the view out of the window manager and then calls the subclass's initView with the width.
 * Subclasses size their elements through realSizeSelf and realSizeFSelf, which multiply the
 * store's real size by scale. Listeners set from outside are kept in protected fields for
 * subclasses to fire. Detaching clears the resource URL cache and flags every group as detached.
 */
package com.lorlabex.giftstore.view;

import android.view.View;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.impl.views.ActivityBuyNSendMViewImpl;
import com.lorlabex.giftstore.impl.views.ActivitySingleGiftPkgViewImpl;
import com.lorlabex.giftstore.impl.views.ActivityTaskCardViewImpl;
import com.lorlabex.giftstore.impl.views.AccumulatedSpendView;
import com.lorlabex.giftstore.impl.views.CumulativeProgressView;
import com.lorlabex.giftstore.impl.views.GiftItemListView;
import com.lorlabex.giftstore.impl.views.OptionalPackageView;
import com.lorlabex.giftstore.impl.views.PackListView;
import com.lorlabex.giftstore.impl.views.PlaceholderTabView;
import com.lorlabex.giftstore.impl.views.PlaceholderTabViewAlt;
import com.lorlabex.giftstore.impl.views.ShelfListView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.recyclerview.OnItemClickListener;

import java.util.Set;

public abstract class BaseGiftView extends KGViewGroup {

    protected boolean isPopup;
    /**
     * Multiplier applied on top of KGGiftStore sizes. It stays 1 unless the four-argument
     * constructor supplies a value.
     */
    protected float scale = 1f;

    protected ActivityInfo2 mTabInfo;
    /**
     * Holds the providerId passed to the constructor.
     */
    protected String actionFrom;

    public BaseGiftView(ActivityInfo2 tabInfo, String providerId, int width) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        actionFrom=providerId;
        setIsAddToWindowManager(false);

        // initView runs inside this superclass constructor, so subclass field initializers have
        // not run yet. Anything initView needs must come from its argument or from the base fields
        // set above.
        initView(width);
    }

    public BaseGiftView(ActivityInfo2 tabInfo, String providerId, int width, float scale) {
        super(KGTools.getActivity());
        mTabInfo = tabInfo;
        actionFrom=providerId;
        setIsAddToWindowManager(false);

        // scale is assigned before initView, so sizes computed during initialization already use
        // it.
        this.scale = scale;
        initView(width);
    }

    protected int realSizeSelf(float original) {
        // The scaled product is truncated to an int, so a result of 37.8 becomes 37.
        return (int) (KGGiftStore.realSize(original) * scale);
    }

    protected int realSizeFSelf(float original) {
        // The same as realSizeSelf but starting from realSizeF, and the result is still truncated
        // to an int.
        return (int) (KGGiftStore.realSizeF(original) * scale);
    }

    abstract public void updateUI();

    public abstract Set<Integer> findVisibleItemIndexSet();

    public abstract int findFirstVisibleItemPosition();

    public abstract int findLastVisibleItemPosition();

    public abstract String getActivityType();

    abstract protected void initView(int width);

    abstract public void updateData(ActivityInfo2 tabInfo);

    public String getBgImagePath() {
        return null;
    }

    public String getTabWindowId() {
        // Returns an empty string rather than null when there is no tab info.
        return mTabInfo != null ? mTabInfo.windowId : "";
    }

    @Override
    protected void onDetached() {

        // Clears the same ResourceUrlCache that BaseTabGiftView clears when it detaches.
        ResourceUrlCache.clearCache();

        // Every group entry gets detached set to true, so groupData must be non-null whenever
        // mTabInfo is.
        if (mTabInfo != null) {
            for (int i = mTabInfo.groupData.size() - 1; i >= 0; i--) {
                mTabInfo.groupData.get(i).detached = true;
            }
        }
    }

    public interface OnActivityViewClickListener {
        /**
         * There are two click forms: one carries an event object and a type code, the other
         * carries the recycler view holding the clicked item.
         */
        void onClick(Object event, View view, int position, int type);

        void onClick(View rvView, View view, int position);
    }

    /**
     * Set through the setters below and null until then, so subclasses must check before calling
     * these listeners.
     */
    protected OnMaxItemPositionChangedListener mMaxItemPositionChangedListener;

    protected OnItemClickListener mItemClickListener;

    protected OnActivityViewClickListener mOnActivityViewClickListener;

    public void setOnActivityViewClickListener(OnActivityViewClickListener onActivityViewClickListener) {
        this.mOnActivityViewClickListener = onActivityViewClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    public void setOnMaxItemPositionChangedListener(OnMaxItemPositionChangedListener listener) {
        this.mMaxItemPositionChangedListener = listener;
    }

    public interface OnMaxItemPositionChangedListener {
        void onMaxItemPositionChanged(int position);
    }


    /**
     * An unknown activityType returns null, so callers need a null check. A null type throws
     * NullPointerException from the string switch.
     */
    public static BaseGiftView create(ActivityInfo2 tabInfo, String providerId, int width) {
        String activityType = tabInfo.activityType;

        switch (activityType) {
            case "first_charge": //初次充值
                return new PackListView(tabInfo, providerId, width);
            case "single_buy_n_send_m": //独立购买n送m
                return new PlaceholderTabViewAlt(tabInfo, providerId, width);
            case "supply_package": //补给礼包
                return new PlaceholderTabView(tabInfo, providerId, width);
            case "optional_package": //自选礼包组
                return new OptionalPackageView(tabInfo, providerId, width);
            case "daily_package": //日常礼包
                return new GiftItemListView(tabInfo, providerId, width);
            case "pay_progress": //累计充值
                return new CumulativeProgressView(tabInfo, providerId, width);
            case "buy_n_send_m": //n送m
                return new ActivityBuyNSendMViewImpl(tabInfo, providerId, width);
            case "growth_fund": //成长基金
                return new ShelfListView(tabInfo, providerId, width);
            case "accumulated_spend_n":
                return new AccumulatedSpendView(tabInfo, providerId, width);
            case "single_group_sales":
                return new ActivitySingleGiftPkgViewImpl(tabInfo, providerId, width);

            // The two mystery-store types use different classes that share the simple name
            // MysteryStoreView, so both are written with full package names.
            case "black_mystery_store":
                return new com.lorlabex.giftstore.impl.views.mystery.MysteryStoreView(tabInfo, providerId, width);
            case "mystery_store":
                return new com.lorlabex.giftstore.impl.views.mysterystore.MysteryStoreView(tabInfo, providerId, width);
            case "task_card": // 成长任务
                return new ActivityTaskCardViewImpl(tabInfo, providerId, width);

            default:
                return null;
        }
    }
}
