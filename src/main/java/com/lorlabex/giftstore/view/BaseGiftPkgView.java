/*
 * Base for a gift-package window that steps through a list of icon entries, starting at the first
 * one, with currentInfo tracking the entry on show. The constructor stores the list, creates the
 * pay handler and then calls the subclass's initContent to build the content. Purchases go through
 * startBuy to the pay handler, and a translucent loading overlay is created on first use. Attach
 * and detach report open and close events for the current entry, and detach also clears the image
 * and URL caches.
 */
package com.lorlabex.giftstore.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.IconInfo;
import com.lorlabex.giftstore.event.GiftPayHandler;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.interfaces.BuyHandler;
import com.lorlabex.giftstore.interfaces.GiftStoreView;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.List;

public abstract class BaseGiftPkgView extends KGViewGroup implements GiftStoreView, BuyHandler {

    protected List<IconInfo> iconInfos;
    protected int currentIndex;
    protected IconInfo currentInfo;
    private GiftPayHandler buyProcessUtil;
    private KGLoadingView loadingView;

    public BaseGiftPkgView(List<IconInfo> iconInfos, boolean switching) {
        super(KGTools.getActivity());
        this.iconInfos = iconInfos;
        this.currentIndex = 0;
        // The list must hold at least one entry, because an empty list makes get(0) throw.
        this.currentInfo = iconInfos.get(0);
        buyProcessUtil = new GiftPayHandler(this);
        setWindowIdentifier(BaseGiftPkgView.class.getName());
        setWindowGroup(KGGiftStore.class.getName());
        // initContent runs inside this constructor, so a subclass's own field initializers have
        // not run yet when it executes.
        initContent();
    }

    protected abstract void initContent();

    @Override
    public void showLoading() {
        // The overlay is built once and reused, and later calls only make it visible again.
        if (loadingView == null) {
            loadingView = KGLoadingView.create(KGGiftStore.SCALE);
            loadingView.setIsAddToWindowManager(false);
            loadingView.setBackgroundColor(UIUtil.getColor(KGTools.getActivity(), "kg_tools__translucent"));
            addView(loadingView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    @Override
    public void startBuy(GiftWindowData data) {
        String message = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
        buyProcessUtil.tryPay(data, message);
    }

    @Override
    protected void onAttached() {
        super.onAttached();

        StoreEventReporter.getInstance().reportOpenStoreAlt(currentInfo);
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        ImgLoader.getCache().clearAllMemoryCache();
        ResourceUrlCache.clearCache();
        StoreEventReporter.getInstance().reportPopupClose(currentInfo);
    }
}
