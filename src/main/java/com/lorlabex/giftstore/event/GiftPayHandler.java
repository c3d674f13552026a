/*
 * Handles a tap on a gift package. Free packages are claimed through one of four GiftApi calls,
 * chosen by activity type and current item id. Paid packages pass a purchase-count check, an
 * optional pay-channel picker and a server-side package check before a pay request JSON is handed
 * to the game's OnGiftStoreCallback. tryPay and onGiftClicked are the public entry points; tryPay
 * adds confirmation dialogs and an expiry check first. Each network result ends in a
 * RewardPopupView, a toast or a pay request, and most dialogs reload the store when closed.
 */
package com.lorlabex.giftstore.event;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lorlabex.common.view.impl.KGPayChannelView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.giftstore.GiftApi;
import com.lorlabex.giftstore.GiftStoreData;
import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.GiftPackage;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.impl.views.CouponPopupView;
import com.lorlabex.giftstore.impl.views.PurchaseHintDialogs;
import com.lorlabex.giftstore.impl.views.RewardPopupView;
import com.lorlabex.giftstore.impl.views.ToastUtil;
import com.lorlabex.giftstore.interfaces.GiftStoreView;
import com.lorlabex.giftstore.interfaces.OnGiftStoreCallback;
import com.lorlabex.giftstore.view.BaseGiftPkgView;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGMaskView;
import com.lorlabex.tools.widget.OnKGViewClosedListener;

import java.util.List;

import org.json.JSONObject;

/**
 * 礼包支付处理器
 *
 * 处理礼包的查阅、领取和购买流程。
 * 根据礼包类型（免费礼包、付费礼包）分发到不同的处理分支。
 */
public final class GiftPayHandler {

    /**
     * Screen that owns the loading indicator. Each step shows or hides loading on it, and
     * requestPay also asks it to redraw after a package change.
     */
    private GiftStoreView view;

    public GiftPayHandler(GiftStoreView view) {
        this.view = view;
    }

    /** 活动已结束 */
    private void showActivityFinishDialog() {
        // Loading is hidden before the popup appears. Closing the popup shows loading again and
        // re-inits the store with source "pay".
        view.hideLoading();
        Activity act = KGTools.getActivity();

        RewardPopupView rewardPopupView = new RewardPopupView();
        rewardPopupView.useSingleButton().setTitle(UIUtil.getString(act, R.string.kg_gift_store__note))
                .setContentText(UIUtil.getString(act, R.string.kg_gift_store__activity_finish))
                .setPrimaryButtonText(UIUtil.getString(act, R.string.kg_gift_store__confirm))
                .setPrimaryButtonImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setPrimaryButtonClickListener(new OnKGClickListener<RewardPopupView>() {
                    // The click parameter named view shadows the handler's view field, so the
                    // field cannot be reached by that name inside onClick. The close listener
                    // below has a parameter named result, so its view refers to the field.
                    @Override
                    public void onClick(RewardPopupView rewardPopupView, View view) {
                        rewardPopupView.closeCurrentWindow();
                    }
                }).setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object result) {
                        view.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                }).show();
    }

    /** 领取出错弹窗 */
    private void showClaimErrorDialog(int returnCode) {
        view.hideLoading();
        Activity act = KGTools.getActivity();
        String content = "";

        // Codes map to fixed messages: 23 castle level too low, 22 VIP level too low, 21 already
        // bought, 20 already claimed. Any other code leaves the content empty; requestPay only
        // calls this method for these four codes.
        switch (returnCode) {
            case 23:
                content = "玩家城堡等级不够";
                break;
            case 22:
                content = "玩家VIP等级不够";
                break;
            case 21:
                content = "已经购买";
                break;
            case 20:
                content = "已经领取";
                break;
        }

        RewardPopupView rewardPopupView = new RewardPopupView();
        rewardPopupView.useSingleButton().setTitle(UIUtil.getString(act, R.string.kg_gift_store__note))
                .setContentText(content)
                .setPrimaryButtonText(UIUtil.getString(act, R.string.kg_gift_store__confirm))
                .setPrimaryButtonImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setPrimaryButtonClickListener(new OnKGClickListener<RewardPopupView>() {
                    @Override
                    public void onClick(RewardPopupView rewardPopupView, View view) {
                        rewardPopupView.closeCurrentWindow();
                    }
                }).setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object result) {
                        view.showLoading();
                        // Unlike the other dialogs, closing this one re-inits the store with
                        // source "event".
                        KGGiftStore.get().requestInit(false, "event");
                    }
                }).show();
    }

    /** 通知游戏发起支付 */
    private void notifyPaySuccess(GiftWindowData windowData, String payChannel) {
        view.hideLoading();

        // A non-cancelable mask blocks input while the game handles payment. It is only created
        // when no KGMaskView window is open, so repeated calls do not stack masks, and it closes
        // itself through showAndAutoClose(60).
        if (KGWindowManager.getNativeWindow(KGMaskView.class) == null) {
            KGMaskView kgMaskView = new KGMaskView(KGTools.getActivity());
            kgMaskView.setCancelable(false);
            kgMaskView.showAndAutoClose(60);
        }

        GiftPackage giftPkg = windowData.getGiftPkg();
        OnGiftStoreCallback callback = KGGiftStore.get().getCallback();
        // With no registered callback the method stops here. The mask stays up until it
        // auto-closes, and nothing is sent, logged or reported.
        if (callback == null) {
            return;
        }

        // A null channel is sent as "default", the same value used when the picker is skipped.
        if (payChannel == null) {
            payChannel = "default";
        }

        // The message has the shape {code: 0, message: "ok", data: {...}} with data.type set to
        // "pay". data carries the package, window and activity identifiers.
        JSONObject giftPkgItem = new JSONObject();
        JsonUtil.put(giftPkgItem, "code", 0);
        JsonUtil.put(giftPkgItem, "message", "ok");
        JSONObject data = new JSONObject();
        JsonUtil.put(data, "type", "pay");
        JsonUtil.put(data, "mall_action", windowData.getTabType());
        JsonUtil.put(data, "iapId", giftPkg.packageId);
        JsonUtil.put(data, "trigger_id", windowData.getIconTriggerId());
        JsonUtil.put(data, "productId",giftPkg.productId);
        JsonUtil.put(data, "mallGroup", giftPkg.mallGroup);
        JsonUtil.put(data, "activityTaskId", windowData.getCurrentItemId());
        JsonUtil.put(data, "packageGroupId", giftPkg.packageGroupId);
        JsonUtil.put(data, "payChannel", payChannel);
        JsonUtil.put(data, "windowId", windowData.getWindowId());
        JsonUtil.put(data, "windowKey", windowData.getWindowKey());
        JsonUtil.put(data, "windowType", windowData.getWindowType());
        JsonUtil.put(data, "activityId", windowData.getActivityId());
        JsonUtil.put(data, "activityType", windowData.getActivityType());
        // isUseDiamond comes from the store config's state. isUseCoupon reuses the window's
        // sortOrder, which the coupon popup in requestPay sets to 1 or 0.
        JsonUtil.put(data, "isUseDiamond", KGGiftStore.get().getConfig().getState());
        JsonUtil.put(data, "isUseCoupon", windowData.getSortOrder());
        JsonUtil.put(giftPkgItem, "data", data);
        callback.onGiftStoreCallback(giftPkgItem);

        // 记录已购买的礼包
        JSONObject purchaseGiftPkgJson = JsonUtil.buildJSONObject(SPUtil.getStr(KGTools.getActivity(), "buy_gift_pkg_log"));
        JsonUtil.put(purchaseGiftPkgJson, giftPkg.packageId, windowData.toJson());
        SPUtil.putStr(KGTools.getActivity(), "buy_gift_pkg_log", purchaseGiftPkgJson.toString());

        StoreEventReporter.getInstance().reportClickPay(windowData);
    }

    /** 礼包领取成功弹窗 */
    private void showGetSuccessDialog(GiftWindowData windowData, boolean isPurchaseSuccess) {
        view.hideLoading();
        Activity act = KGTools.getActivity();

        RewardPopupView rewardPopupView = new RewardPopupView().useSingleButton()
                .setTitle(UIUtil.getString(act, R.string.kg_gift_store__optional_get_success))
                .setContentText("")
                .setPrimaryButtonText(UIUtil.getString(act, R.string.kg_gift_store__confirm))
                .setPrimaryButtonImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setPrimaryButtonClickListener(new OnKGClickListener<RewardPopupView>() {
                    @Override
                    public void onClick(RewardPopupView rewardPopupView, View view) {
                        rewardPopupView.closeCurrentWindow();
                    }
                }).setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object result) {
                        view.showLoading();
                        // Closing reports a "submit" result click before the store is
                        // re-initialised.
                        StoreEventReporter.getInstance().reportPayResultClick(windowData, "submit");
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                });

        GiftPackage giftPkg = windowData.getGiftPkg();
        // true shows receiveItems (supply packages); false shows items (growth fund, free and
        // activity packages).
        RewardPopupView rewardPopupView2 = rewardPopupView.setPropsData(isPurchaseSuccess ? giftPkg.receiveItems : giftPkg.items);

        // The gold line is added only in the items view, and only when gold is non-empty and not
        // "0". Example: gold "" or "0" shows no gold, while gold "120" shows 120.
        if (!isPurchaseSuccess && !TextUtils.isEmpty(windowData.getGiftPkg().gold) &&
                !"0".equals(windowData.getGiftPkg().gold)) {
            rewardPopupView2.setGoldText(windowData.getGiftPkg().gold);
        }
        rewardPopupView2.show();
    }

    /**
     * Used when a claim comes back with code 6 (free and activity packages) or code 1 (supply and
     * growth fund). Closing the dialog reloads the store.
     */
    private void showGetFailureDialog() {
        view.hideLoading();
        Activity activity = KGTools.getActivity();
        RewardPopupView rewardPopupView = new RewardPopupView();
        rewardPopupView.useSingleButton().setTitle(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setContentText(UIUtil.getString(activity, R.string.kg_gift_store__get_failure_and_activity_finish))
                .setPrimaryButtonText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setPrimaryButtonImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setPrimaryButtonClickListener(new OnKGClickListener<RewardPopupView>() {
                    @Override
                    public void onClick(RewardPopupView rewardPopupView, View view) {
                        rewardPopupView.closeCurrentWindow();
                    }
                })
                .setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object result) {
                        view.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                }).show();
    }

    /** 选择支付渠道 */
    private void choosePayChannel(GiftWindowData windowData) {
        GiftStoreData giftStoreData = KGGiftStore.get().getConfig();
        List<String> tabKeys = giftStoreData.tabKeys;
        // The picker is shown only when the config lists channel keys and isFree() is false.
        // Otherwise loading is shown here and the check runs at once with "default"; with the
        // picker, loading is shown only after a channel is chosen.
        if (tabKeys != null && !tabKeys.isEmpty() && !giftStoreData.isFree()) {
            showPayChannelPicker(windowData);
        } else {
            view.showLoading();
            requestPay(windowData, "default");
        }
    }

    /** 请求支付 */
    private void requestPay(GiftWindowData windowData, String payChannel) {
        GiftApi giftApi = new GiftApi();
        // The server check's code picks the branch: 0 and any unlisted code send the pay request;
        // 3 asks the player to confirm the changed package; 4 shows the shelves dialog; 6 shows
        // the ended-activity dialog; 7 offers a coupon; 20 to 23 show claim errors.
        giftApi.checkGiftPackageChange(windowData, new GiftApi.ResultCallback2<Integer>() {
            @Override
            public void onSuccess(Integer returnCode) {
                if (returnCode == 0) {
                    notifyPaySuccess(windowData, payChannel);
                } else if (returnCode == 3) {
                    // The screen is redrawn before the hint appears.
                    GiftPayHandler.this.view.notifyUIDataChanged();
                    showAdjustedHint(windowData, payChannel);
                } else if (returnCode == 4) {
                    showShelvesDialog();
                } else if (returnCode == 6) {
                    showActivityFinishDialog();
                } else if (returnCode == 7) {
                    view.hideLoading();
                    CouponPopupView couponPopupView = new CouponPopupView(KGTools.getActivity());
                    couponPopupView.bindData(windowData.extraJson);
                    // The coupon choice is stored in sortOrder before the pay request and reaches
                    // the game as isUseCoupon. Example: choosing the coupon sends isUseCoupon 1.
                    couponPopupView.setUseCouponCallback(isPurchase -> {
                        windowData.setSortOrder(isPurchase ? 1 : 0);
                        notifyPaySuccess(windowData, payChannel);
                    });
                    KGTools.showKGView(couponPopupView);
                } else if (returnCode == 21 || returnCode == 22 || returnCode == 23 || returnCode == 20) {
                    showClaimErrorDialog(returnCode);
                } else {
                    notifyPaySuccess(windowData, payChannel);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                // A failed check does not block payment; the pay request is still sent.
                notifyPaySuccess(windowData, payChannel);
            }
        });
    }

    /** 礼包货架状态提示弹窗 */
    private void showShelvesDialog() {
        view.hideLoading();
        Activity act = KGTools.getActivity();
        RewardPopupView rewardPopupView = (new RewardPopupView())
                .setTitle(UIUtil.getString(act, R.string.kg_gift_store__note))
                .setContentText(UIUtil.getString(act, R.string.kg_gift_store__optional_shelves))
                .setPrimaryButtonText(UIUtil.getString(act, R.string.kg_gift_store__confirm))
                .setPrimaryButtonImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .useSingleButton()
                .setPrimaryButtonClickListener(new OnKGClickListener<RewardPopupView>() {
                    @Override
                    public void onClick(RewardPopupView rewardPopupView, View view) {
                        rewardPopupView.closeCurrentWindow();
                    }
                }).setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object result) {
                        view.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                });
        rewardPopupView.show();
    }

    /** 领取活动礼包 */
    private void queryCheckState(GiftWindowData windowData) {
        view.showLoading();
        GiftApi api = new GiftApi();
        // Used for free packages that have a current item id. Code 0 shows the success dialog with
        // the package items, 6 the failure dialog and 20 the claim-once dialog. Any other code, or
        // a failed request, shows the data error dialog.
        api.receiveActivityPackage(windowData, new GiftApi.ResultCallback2<Integer>() {
            @Override
            public void onSuccess(Integer returnCode) {
                if (returnCode == 0) {
                    showGetResult(windowData);
                } else if (returnCode == 6) {
                    showGetFailureDialog();
                } else if (returnCode == 20) {
                    showClaimOnceDialog();
                } else {
                    showDataErrorDialog();
                }
            }

            @Override
            public void onFailure(String error) {
                showDataErrorDialog();
            }
        });
    }

    /** 检查活动是否已结束 */
    private boolean isExpired(GiftWindowData windowData, String payChannel) {
        // An end time of 0 or less means no deadline. Otherwise the window has expired once the
        // server time reaches the end time. Example: endTime 1000 and server time 1000 give 0,
        // which counts as expired, while server time 999 gives 1 and passes.
        if (windowData.getEndTime() > 0L &&
            windowData.getEndTime() - KGGiftStore.get().getConfig().getServerTime() <= 0L) {
            // Loading is shown rather than hidden because a store reload is requested right after.
            view.showLoading();
            Activity activity = KGTools.getActivity();
            ToastUtil.showToastWithBackground(activity, payChannel, UIUtil.getDrawableId(activity, "sdk__toast_bg"));

            // A window opened from an icon is closed and its trigger re-requested. Any other
            // window reloads the whole store with source "event".
            if (windowData.hasIcon()) {
                KGWindowManager.closeWindow(BaseGiftPkgView.class);
                KGGiftStore.get().requestInitTrigger(null, false);
            } else {
                KGGiftStore.get().requestInit(false, "event");
            }
            StoreEventReporter.getInstance().reportPayCheck(windowData, "end");
            // true stops proceedPurchase from going on to onGiftClicked.
            return true;
        }
        return false;
    }

    private void showClaimOnceDialog() {
        view.hideLoading();
        Activity activity = KGTools.getActivity();
        RewardPopupView rewardPopupView = new RewardPopupView();
        rewardPopupView.useSingleButton().setTitle(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setContentText(UIUtil.getString(activity, R.string.kg_gift_store__accumulated_only_claim_once))
                .setPrimaryButtonText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setPrimaryButtonImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setPrimaryButtonClickListener(new OnKGClickListener<RewardPopupView>() {
                    @Override
                    public void onClick(RewardPopupView rewardPopupView, View view) {
                        rewardPopupView.closeCurrentWindow();
                    }
                }).setOnClosedListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object result) {
                        view.showLoading();
                        KGGiftStore.get().requestInit(false, "pay");
                    }
                }).show();
    }

    /**
     * Uses the same result mapping as queryCheckState but claims through getFreePackage.
     * onGiftClicked uses it for free packages with no current item id.
     */
    private void queryGiftState(GiftWindowData windowData) {
        view.showLoading();
        GiftApi api = new GiftApi();
        api.getFreePackage(windowData, new GiftApi.ResultCallback2<Integer>() {
            @Override
            public void onSuccess(Integer returnCode) {
                if (returnCode == 0) {
                    showGetResult(windowData);
                } else if (returnCode == 6) {
                    showGetFailureDialog();
                } else if (returnCode == 20) {
                    showClaimOnceDialog();
                } else {
                    showDataErrorDialog();
                }
            }

            @Override
            public void onFailure(String error) {
                showDataErrorDialog();
            }
        });
    }

    /**
     * Unlike the other result dialogs, this one has no close listener, so closing it neither
     * reloads the store nor shows loading.
     */
    private void showDataErrorDialog() {
        view.hideLoading();
        Activity activity = KGTools.getActivity();
        RewardPopupView rewardPopupView = new RewardPopupView();
        rewardPopupView.useSingleButton().setTitle(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setContentText(UIUtil.getString(activity, R.string.kg_gift_store__data_error_please_try_again))
                .setPrimaryButtonText(UIUtil.getString(activity, R.string.kg_gift_store__confirm))
                .setPrimaryButtonImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setPrimaryButtonClickListener(new OnKGClickListener<RewardPopupView>() {
                    @Override
                    public void onClick(RewardPopupView rewardPopupView, View view) {
                        rewardPopupView.closeCurrentWindow();
                    }
                }).show();
    }

    /** 领取成长基金 */
    private void claimGrowthFund(GiftWindowData windowData) {
        // The claim click is reported before the request. Code 0 shows the items with gold, 1 the
        // failure dialog and 20 the claim-once dialog. Any other code, or a failed request, shows
        // the data error dialog.
        view.showLoading();
        StoreEventReporter.getInstance().reportClickGet(windowData);
        GiftApi api = new GiftApi();

        api.receiveGrowthFund(windowData, new GiftApi.ResultCallback2<Integer>() {
            @Override
            public void onSuccess(Integer returnCode) {
                if (returnCode == 0) {
                    showGetSuccessDialog(windowData, false);
                } else if (returnCode == 1) {
                    showGetFailureDialog();
                } else if (returnCode == 20) {
                    showClaimOnceDialog();
                } else {
                    showDataErrorDialog();
                }
            }

            @Override
            public void onFailure(String error) {
                showDataErrorDialog();
            }
        });
    }

    /**
     * Continuation handed to the again-pack dialog in tryPay. It runs the same expiry check and
     * click path as proceedPurchase.
     */
    private void continuePay(GiftWindowData windowData, String payChannel) {
        proceedPurchase(windowData, payChannel);
    }

    /**
     * 领取补给包
     */
    private void claimSupplyPackage(GiftWindowData windowData) {
        // Uses the same mapping as claimGrowthFund, but success shows receiveItems without gold,
        // and no click is reported.
        view.showLoading();
        GiftApi api = new GiftApi();
        api.receiveSupply(windowData, new GiftApi.ResultCallback2<Integer>() {
            @Override
            public void onSuccess(Integer returnCode) {
                if (returnCode == 0) {
                    showGetSuccessDialog(windowData, true);
                } else if (returnCode == 1) {
                    showGetFailureDialog();
                } else if (returnCode == 20) {
                    showClaimOnceDialog();
                } else {
                    showDataErrorDialog();
                }
            }

            @Override
            public void onFailure(String error) {
                showDataErrorDialog();
            }
        });
    }

    /** 调价提示 */
    private void showAdjustedHint(GiftWindowData windowData, String payChannel) {
        // Payment continues only from this hint's button, which closes the popup and sends the pay
        // request on the same channel. The popup has no close listener, so closing it does not
        // reload the store.
        view.hideLoading();
        Activity activiy = KGTools.getActivity();

        (new RewardPopupView()).useSingleButton().setTitle(UIUtil.getString(activiy, R.string.kg_gift_store__note))
                .setContentText(UIUtil.getString(activiy, R.string.kg_gift_store__gift_pkg_adjusted_hint))
                .setPrimaryButtonText(UIUtil.getString(activiy, R.string.kg_gift_store__continue))
                .setPrimaryButtonImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setPropsData(windowData.getGiftPkg().items)
                .setPrimaryButtonClickListener(new OnKGClickListener<RewardPopupView>() {
                    @Override
                    public void onClick(RewardPopupView rewardPopupView, View clickedView) {
                        rewardPopupView.closeCurrentWindow();
                        notifyPaySuccess(windowData, payChannel);
                    }
                }).show();
    }

    private void showPayChannelPicker(GiftWindowData windowData) {
        // Lists the config's tabKeys as channels. The chosen entry comes back as the
        // closed-listener result; it is cast to String and passed to requestPay after the picker
        // window closes.
        new KGPayChannelView(KGGiftStore.SCALE).setPayChannel(KGGiftStore.get().getConfig().tabKeys)
                .setOnClickItemListener(new OnKGViewClosedListener() {
                    @Override
                    public void onClosed(Object entity) {
                        KGWindowManager.closeWindow(KGPayChannelView.class);
                        view.showLoading();
                        requestPay(windowData, (String) entity);
                    }
                }).show();
    }

    private void proceedPurchase(GiftWindowData windowData, String payChannel) {
        // payChannel is used only by the expiry check. onGiftClicked picks the channel again
        // through choosePayChannel, so a channel passed to tryPay does not reach the pay request.
        if (!isExpired(windowData, payChannel)) {
            onGiftClicked(windowData);
        }
    }

    private void showGetResult(GiftWindowData windowData) {
        showGetSuccessDialog(windowData, false);
    }

    /**
     * 执行点击的操作
     */
    public void onGiftClicked(GiftWindowData windowData) {

        // The activity type picks a dedicated claim call for supply packages and growth funds. For
        // other free packages, whether a current item id exists decides between the
        // activity-package claim and the plain free-package claim.
        if (windowData.getGiftPkg().isFreePackage()) {
            // 补给品的特殊处理
            if ("supply_package".equals(windowData.getActivityType())) {
                claimSupplyPackage(windowData);
                return;
            }

            // 成长基金的特殊处理
            if ("growth_fund".equals(windowData.getActivityType())) {
                claimGrowthFund(windowData);
                return;
            }

            if (TextUtils.isEmpty(windowData.getCurrentItemId())) {
                queryGiftState(windowData);
            } else {
                queryCheckState(windowData);
            }
        } else {
            // Paid growth funds skip the purchase-count check and go straight to choosing a
            // channel.
            if (!"growth_fund".equals(windowData.getActivityType())) {
                // 购买次数
                if (windowData.getGiftPkg().times == 0) {
                    Activity activiy = KGTools.getActivity();
                    ToastUtil.showToastWithBackground(activiy,
                            UIUtil.getString(activiy, R.string.kg_gift_store__not_more),
                            UIUtil.getDrawableId(activiy, "sdk__toast_bg"));
                    StoreEventReporter.getInstance().reportPayCheck(windowData, "none");
                    return;
                }
                if (windowData.getGiftPkg().times > 0 || windowData.getGiftPkg().times == -1) {
                    choosePayChannel(windowData);
                }
            } else {
                choosePayChannel(windowData);
            }
        }
    }

    /**
     * 执行支付的操作
     */
    public void tryPay(GiftWindowData windowData, String payChannel) {
        GiftStoreData giftStoreData = KGGiftStore.get().getConfig();
        Activity activity = KGTools.getActivity();
        // The confirmation dialogs apply only when the config's isFree() is true; otherwise the
        // purchase goes straight to proceedPurchase.
        if (giftStoreData.isFree()) {
            // The no-diamonds dialog appears when the package's bonus gold amount exceeds the
            // config's refreshInterval, and the purchase resumes only from its Runnable. Example:
            // 500 against 300 shows the dialog; 300 against 300 does not.
            if (windowData.getGiftPkg().getBonusGoldAmount(false) > giftStoreData.refreshInterval) {
                PurchaseHintDialogs.showNoDiamondsDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        proceedPurchase(windowData, payChannel);
                    }
                });
                return;
            }
            // A true result ends tryPay here, leaving continuePay as the callback given to the
            // dialog. false falls through to proceedPurchase.
            boolean purchase = PurchaseHintDialogs.showAgainPackDialog(activity, windowData, () -> continuePay(windowData, payChannel));
            if (purchase) return;
        }
        proceedPurchase(windowData, payChannel);
    }
}
