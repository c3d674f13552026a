/*
 * Abstract popup window built around one tab's data. The constructor runs the subclass's initData
 * and then initView, and logs a failure in either instead of rethrowing it. A translucent loading
 * overlay is added on first use, and attach reports either a popup or a window open event. Detach
 * clears caches and, by default, tells the game callback the popup closed. startBuy maps the
 * window type code to a pay message before handing the purchase to the pay handler.
 */
package com.lorlabex.giftstore.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.event.GiftPayHandler;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.impl.views.PopViewGiftPkgImpl;
import com.lorlabex.giftstore.interfaces.BuyHandler;
import com.lorlabex.giftstore.interfaces.GiftStoreView;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import org.json.JSONObject;

public abstract class BasePopView extends KGViewGroup implements GiftStoreView, BuyHandler {

    /**
     * This is true by default here, so closing a popup notifies the game callback unless a caller
     * clears it.
     */
    public boolean isSendGameClose = true;
    protected final String actionFrom = "popup";
    protected BaseWindow mTabInfo;
    protected KGLoadingView kg_loading;
    private GiftPayHandler buyProcessUtil;

    public BasePopView(BaseWindow tabInfo) {
        super(KGTools.getActivity());
        setWindowIdentifier(BasePopView.class.getName());
        setWindowGroup(KGGiftStore.class.getName());
        mTabInfo = tabInfo;
        buyProcessUtil = new GiftPayHandler(this);
        setBackgroundColor(UIUtil.getColor(getContext(), "kg_tools__translucent"));
        // initData runs before initView. Any exception is logged with the subclass name and
        // swallowed, leaving the popup constructed but possibly only partly built.
        try {
            initData();
            initView();
        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]", "[KGPopView]==> init view failed: " + this.getClass().getSimpleName(), e);
        }
    }

    protected abstract void initData();

    protected abstract void initView();

    public abstract void updateUI();

    public abstract void updateData();

    public abstract boolean isActivityView();


    public abstract void loadErrorView();


    @Override
    public void showLoading() {
        if (kg_loading == null) {
            kg_loading = KGLoadingView.create(KGGiftStore.SCALE);
            kg_loading.setIsAddToWindowManager(false);

            // loading背景和弹窗一样半透明背景
            kg_loading.setBackgroundColor(UIUtil.getColor(KGTools.getActivity(), "kg_tools__translucent"));
            addView(kg_loading, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        kg_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (kg_loading != null) kg_loading.setVisibility(View.GONE);
    }

    @Override
    protected void onAttached() {
        super.onAttached();

        // Gift-package popups report their first package group, so groupData must not be empty;
        // every other popup reports the whole tab.
        if (this instanceof PopViewGiftPkgImpl) {
            StoreEventReporter.getInstance().reportOpenStorePopup(mTabInfo.groupData.get(0));
        } else {
            StoreEventReporter.getInstance().reportOpenStoreWindow(mTabInfo);
        }
    }

    /**
     * Code 0 uses the overdue message. Codes 9, 12, 1, 2, 3 and 5 stop after a "none" pay-check
     * report when no times remain; otherwise they fall into case 4. Code 4 reports "none" when
     * times is 0 but still pays, using the activity-finished message. Other codes return without
     * paying.
     */
    @Override
    public void startBuy(GiftWindowData data) {
        String message = "";

        switch (data.getWindowTypeCode()) {
            case 0:
                message = UIUtil.getString(getContext(), R.string.kg_gift_store__gift_pkg_overdue);
                break;
            case 9:
            case 12:
            case 1:
            case 2:
            case 3:
            case 5:
                if (data.getGiftPkg().times == 0) {
                    StoreEventReporter.getInstance().reportPayCheck(data, "none");
                    return;
                }
            case 4:
                if (data.getGiftPkg().times == 0) {
                    StoreEventReporter.getInstance().reportPayCheck(data, "none");
                }
                message = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
                break;
            default:
                return;
        }
        buyProcessUtil.tryPay(data, message);
    }

    @Override
    protected void onDetached() {
        ImgLoader.getCache().clearAllMemoryCache();
        ResourceUrlCache.clearCache();
        // When a callback is registered it receives {code: 0, message: "ok", data: {type:
        // "GiftPopupWindowClose"}}.
        if (isSendGameClose) {
            OnGiftStoreCallback cb = KGGiftStore.get().getCallback();
            if (cb != null) {
                JSONObject jresp = JsonUtil.put("code", 0);
                JsonUtil.put(jresp, "message", "ok");
                JsonUtil.put(jresp, "data", JsonUtil.put("type", "GiftPopupWindowClose"));
                cb.onGiftStoreCallback(jresp);
            }
        }
    }

}
