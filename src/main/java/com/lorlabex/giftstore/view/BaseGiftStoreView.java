/*
 * Abstract full gift-store window that measures the activity's content view, works out a side
 * inset for screen cutouts and loads a background image. It then calls the subclass build steps in
 * a fixed order. The static create methods build the concrete implementation and tag it with the
 * store's window group. On attach it refreshes the selected tab, lays out with reason "init" and
 * reports the open; on detach it resets per-tab selection state, clears caches and can notify the
 * game callback. requestSetGiftPkgChainRead decides whether a tab's red dot can be cleared, and
 * startBuy maps the window type code to a pay message.
 */
package com.lorlabex.giftstore.view;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorlabex.giftstore.GiftApi;
import com.lorlabex.giftstore.GiftStoreData;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.ActivityTask;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.data.GiftGroup;
import com.lorlabex.giftstore.data.GiftGroupParser;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.data.PackageGroup;
import com.lorlabex.giftstore.event.GiftPayHandler;
import com.lorlabex.giftstore.event.ResourceUrlCache;
import com.lorlabex.giftstore.event.StoreEventReporter;
import com.lorlabex.giftstore.impl.KGGiftStoreViewImpl;
import com.lorlabex.giftstore.interfaces.BuyHandler;
import com.lorlabex.giftstore.interfaces.GiftStoreView;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.widget.KGViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseGiftStoreView extends KGViewGroup implements GiftStoreView, BuyHandler {

    public static final String PAYLOAD_UPDATE_TIME = "update_time";
    public static final String PAYLOAD_DESC = "desc";
    public static final String PAYLOAD_REVERSE = "reverse";

    /**
     * This defaults to false here, so closing this window sends no close callback unless a caller
     * sets it.
     */
    public boolean isSendGameClose = false;

    protected final String actionFrom = "click";
    protected ImageView iv_bg;
    /**
     * Horizontal inset in pixels kept clear of display cutouts or of the scaled window margin; it
     * stays 0 when neither case applies.
     */
    protected int mCutout;
    private GiftPayHandler buyProcessUtil;

    public BaseGiftStoreView(float windowScaling) {
        super(KGTools.getActivity());

        Activity mActivity = KGTools.getActivity();
        setWindowIdentifier(BaseGiftStoreView.class.getName());

        buyProcessUtil = new GiftPayHandler(this);
        ViewGroup mp = KGTools.getActivityContentView(mActivity);
        // Both sizes come from the content view's current layout, so they are 0 if it has not been
        // laid out yet, and every create step receives them.
        int outerW = mp.getWidth();
        int outerH = mp.getHeight();
        // On API 28 and above the inset is the larger of the cutout's left and right safe insets,
        // for example 80 when left is 80 and right is 0; windowScaling is not used in this branch.
        if (Build.VERSION.SDK_INT >= 28) {
            Window window = mActivity.getWindow();
            View decorView = window.getDecorView();
            WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
            DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();

            if (displayCutout != null) {
                mCutout = Math.max(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
            }
        } else if (windowScaling > 0 && windowScaling < 1) {
            // Below API 28, a scale strictly between 0 and 1 gives half of the width the scaled
            // window leaves free, e.g. decor width 1000 and scale 0.8 give (1000 * 0.2) / 2 = 100.
            mCutout = (int) ((mActivity.getWindow().getDecorView().getWidth() * (1 - windowScaling)) / 2F);
        }

        iv_bg = new ImageView(mActivity);
        iv_bg.setBackground(null);
        iv_bg.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iv_bg, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // The default background URL is derived from getPackageName and resolved through
        // ResourceUrlCache, with the raw value as the image key; it is decoded at half the outer
        // size, e.g. 960 by 540 for a 1920 by 1080 content view, and the bundled asset covers
        // loading and failure.
        String bgUrl = KGGiftStore.get().getConfig().getPackageName();
        ImgLoader.load(ResourceUrlCache.resolveUrl(bgUrl)).setCustomKey(bgUrl).skipMemoryCache()
                .size(outerW / 2, outerH / 2)
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png")
                .into(iv_bg);

        // These abstract steps run in this fixed order inside the constructor, so a subclass's own
        // field initializers have not run yet when they execute.
        createTitleBarFirst(outerW, outerH);
        createEmptyAndErrorViewParent(outerW, outerH);
        createContentAreaParent(outerW, outerH);
        createLeftTabViewParent(outerW, outerH);
        createRightContentParent(outerW, outerH);
        createTitleBarLast(outerW, outerH);
        // initMainView receives the outer width and height like the create steps above.
        initMainView(outerW, outerH);
        initLoading();
    }

    /**
     * Each factory passes its arguments to the concrete implementation and tags the result with
     * the store's window group and this class's identifier; the overloads differ only in passing a
     * sub type and a trigger.
     */
    public static BaseGiftStoreView create(float windowScaling) {
        KGGiftStoreViewImpl giftStoreView = new KGGiftStoreViewImpl(windowScaling);
        giftStoreView.setWindowGroup(KGGiftStore.class.getName());
        giftStoreView.setWindowIdentifier(BaseGiftStoreView.class.getName());
        return giftStoreView;
    }

    public static BaseGiftStoreView create(float windowScaling, String giftSubType) {
        KGGiftStoreViewImpl giftStoreView = new KGGiftStoreViewImpl(windowScaling, giftSubType);
        giftStoreView.setWindowGroup(KGGiftStore.class.getName());
        giftStoreView.setWindowIdentifier(BaseGiftStoreView.class.getName());
        return giftStoreView;
    }

    public static BaseGiftStoreView create(float windowScaling, String giftSubType, String giftTrigger) {
        KGGiftStoreViewImpl giftStoreView = new KGGiftStoreViewImpl(windowScaling, giftSubType, giftTrigger);
        giftStoreView.setWindowGroup(KGGiftStore.class.getName());
        giftStoreView.setWindowIdentifier(BaseGiftStoreView.class.getName());
        return giftStoreView;
    }


    protected abstract void createTitleBarFirst(int outerW, int outerH);

    protected abstract void createEmptyAndErrorViewParent(int outerW, int outerH);

    protected abstract void createContentAreaParent(int outerW, int outerH);

    protected abstract void createLeftTabViewParent(int outerW, int outerH);

    protected abstract void createRightContentParent(int outerW, int outerH);

    protected abstract void createTitleBarLast(int outerW, int outerH);

    protected abstract void initMainView(int outerW, int outerH);

    protected abstract void initLoading();

    public abstract void layoutViewAndUpdateData(boolean initFlag, String switchReason);

    public abstract void updateGoldCount();

    public abstract void notifyLeftTabUI();

    @Override
    public abstract void showLoading();

    @Override
    public abstract void hideLoading();

    public abstract void loadErrorView();

    public abstract void switchTabInfo(int tabIndex);

    @Override
    protected void onAttached() {
        // The selected index is refreshed before the initial layout so the first layout pass sees
        // the current selection.
        KGGiftStore.get().getConfig().updateSelectedIndex();
        layoutViewAndUpdateData(true, "init");

        // The loading overlay is shown only when store data is still being fetched at attach time.
        if (KGGiftStore.get().isLoading) {
            showLoading();
        }
        StoreEventReporter.getInstance().reportOpenStoreClick();
    }

    @Override
    protected void onDetached() {
        resetDefTabAndGiftPkgIndex();
        KGGiftStore.get().callbackInitData();
        ImgLoader.getCache().clearAllMemoryCache();
        ResourceUrlCache.clearCache();
        // When set and a callback is registered, the game receives {code: 0, message: "ok", data:
        // {type: "GiftPopupWindowClose"}}.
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

    /**
     * Disables every tab and copies each group's selectedIndex into defaultIndex, so the last
     * selection becomes the group's default. It then sets the store's selectedIndex to -1 so no
     * tab counts as selected.
     */
    private void resetDefTabAndGiftPkgIndex() {
        GiftStoreData mGiftStoreData = KGGiftStore.get().getConfig();
        List<BaseWindow> list = mGiftStoreData.getTabs();

        for (int i = 0; i < list.size(); i++) {
            BaseWindow baseWindow = list.get(i);
            baseWindow.enabled = false;

            //恢复选中行为
            List<PackageGroup> packageGroupList = baseWindow.groupData;
            for (int j = packageGroupList.size() - 1; j >= 0; j--) {
                PackageGroup g = packageGroupList.get(j);
                g.defaultIndex = g.selectedIndex;
            }
        }

        mGiftStoreData.selectedIndex = -1;
    }

    /**
     * Tabs without a dot return at once. Otherwise the method gathers group ids and sets needReq
     * when anything on the tab still needs attention. Only when nothing does is the dot cleared,
     * the tab's record flag removed, the left tab list redrawn and the ids sent through GiftApi as
     * visited.
     */
    public void requestSetGiftPkgChainRead(BaseWindow tabInfo) {
        if (!tabInfo.dot) return;

        List<String> ids = new ArrayList<>();
        boolean needReq = false;
        // Every package group id is collected, walking backwards; the gift scan stops once one
        // free package has set needReq, since one is enough to keep the dot.
        for (int i = tabInfo.groupData.size() - 1; i >= 0; i--) {
            PackageGroup group = tabInfo.groupData.get(i);
            ids.add(group.groupId);
            if (!needReq) {
                List<GiftPackage> giftPackageList = group.gifts;
                for (int j = giftPackageList.size() - 1; j >= 0; j--) {
                    GiftPackage pkg = giftPackageList.get(j);
                    if (pkg.isFreePackage()) {
                        needReq = true;
                        tabInfo.dot = true;
                        break;
                    }
                }
            }
        }

        // free activity dot check
        GiftGroup freeGroup = tabInfo.freeGroup;
        // Any unbought package in the tab's free group also keeps the dot.
        if (freeGroup != null && freeGroup.packages != null) {
            Iterator<GiftPackage> iterator = freeGroup.packages.iterator();
            while (iterator.hasNext()) {
                GiftPackage giftPackage = iterator.next();
                if (!giftPackage.isBought()) {
                    needReq = true;
                    tabInfo.dot = true;
                    break;
                }
            }

        }

        int type = tabInfo.windowType;
        switch (type) {
            // Window type 2 tabs are ActivityInfo2 instances, and the cast relies on that.
            case 2: // activity
                ActivityInfo2 info = (ActivityInfo2) tabInfo;
                // For pay_progress activities only the first task's packages are checked, and a
                // recStatus of 1 on any of them keeps the dot.
                if ("pay_progress".equals(info.activityType)) {
                    List<ActivityTask> tasks = info.tasks;

                    if (tasks != null && tasks.size() > 0) {
                        List<GiftPackage> pkgList = info.tasks.get(0).getGiftPackages();
                        if (pkgList != null) {
                            for (int i = 0; i < pkgList.size(); i++) {
                                if (pkgList.get(i).recStatus == 1) {
                                    tabInfo.dot = true;
                                    needReq = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Both mystery store variants keep the dot until their discount has been read.
                if (("mystery_store".equals(info.activityType) || "black_mystery_store".equals(info.activityType))
                        && !info.discountRead) {
                    tabInfo.dot = true;
                    needReq = true;
                }

                // Task group ids join the visited list, and the first task with recStatus 1 keeps
                // the dot and ends the scan; later ids are then not needed because no request is
                // sent.
                List<ActivityTask> tasks = info.tasks;
                if (tasks != null) {
                    for (int i = 0; i < tasks.size(); i++) {
                        ids.add(tasks.get(i).getGroupId());
                        if (tasks.get(i).getRecStatus() == 1) {
                            tabInfo.dot = true;
                            needReq = true;
                            break;
                        }
                    }
                }

                List<GiftGroupParser> growthFunds = info.growthFunds;
                if (growthFunds != null) {
                    for (GiftGroupParser group : growthFunds) {
                        ids.add(group.getGroupId());
                        // A growth fund group keeps the dot only once the fund is bought (isBuy)
                        // and the group has recStatus 1.
                        if (info.isBuy && group.getRecStatus() == 1) {
                            tabInfo.dot = true;
                            needReq = true;
                            break;
                        }
                    }
                }
                break;
        }
        // Example: a tab with a dot, two groups without free packages and no activity data arrives
        // here with needReq false, so its dot is cleared and both group ids are reported as
        // visited.
        if (!needReq) {
            tabInfo.dot = false;
            KGGiftStore.get().getConfig().clearRecordFlag(tabInfo);
            notifyLeftTabUI();
            GiftApi api = new GiftApi();
            api.setGiftPkgChainVisited(ids, new GiftApi.ResultCallback2<Object>() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void onFailure(String errorMsg) {
                }
            });
        }
    }


    /**
     * Code 0 pays with the overdue message. Codes 1 to 9, 11 and 12 stop with a "none" pay-check
     * report when the package has 0 times left; otherwise they use code 10's activity-finished
     * message. Any other code returns without paying.
     */
    @Override
    public void startBuy(GiftWindowData data) {
        String message = "";
        switch (data.getWindowTypeCode()) {
            case 0:
                message = UIUtil.getString(getContext(), R.string.kg_gift_store__gift_pkg_overdue);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
                // With times left, these codes continue into case 10 and share its message.
                if (data.getGiftPkg().times == 0) {
                    StoreEventReporter.getInstance().reportPayCheck(data, "none");
                    return;
                }
            case 10:
                message = UIUtil.getString(getContext(), R.string.kg_gift_store__toast_activity_finish);
                break;
            default:
                return;
        }
        buyProcessUtil.tryPay(data, message);
    }


    /**
     * An empty URL or the literal string "null" falls back to the same default background as the
     * constructor; unlike there, no decode size is set.
     */
    protected void updateBg(String url) {
        if (TextUtils.isEmpty(url) || "null".equals(url)) {
            url = ResourceUrlCache.resolveUrl(KGGiftStore.get().getConfig().getPackageName());
        }
        ImgLoader.load(url).setCustomKey(url).skipMemoryCache()
                .placeholder("android_asset://kg-gift-store/sdk__window_bg.png")
                .error("android_asset://kg-gift-store/sdk__window_bg.png")
                .into(iv_bg);
    }

}
