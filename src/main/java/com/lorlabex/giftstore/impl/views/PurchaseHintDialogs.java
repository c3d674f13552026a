/*
 * Builds two RewardPopupView dialogs with resource strings and bundled button images. The
 * no-diamonds dialog has a go button that closes the popup and calls callbackOpenObterexPay on the
 * store instance, and a cancel button that only closes it. The pack dialog appears only under a
 * tag and bonus check; its single confirm button closes the popup and then runs the given
 * Runnable. Every button handler closes its popup first.
 */
package com.lorlabex.giftstore.impl.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.R;
import com.lorlabex.giftstore.data.GiftWindowData;
import com.lorlabex.giftstore.event.TextStyleUtil;
import com.lorlabex.tools.UIUtil;

public class PurchaseHintDialogs {
    public static void showNoDiamondsDialog(Activity activity, Runnable runnable) {
        new RewardPopupView()
                .setTitle(UIUtil.getString(activity, R.string.kg_gift_store__note))
                .setContentText(UIUtil.getString(activity, "kg_gift_store__not_enough_diamonds"))
                .setPrimaryButtonText(UIUtil.getString(activity, "kg_gift_store__taskcard_go"))
                .setPrimaryButtonImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                .setSecondaryButtonText(UIUtil.getString(activity, "kg_gift_store__taskcard_cancel"))
                .setSecondaryButtonImage("android_asset://kg-gift-store/sdk__small_btn_yellow.png")
                .setPrimaryButtonClickListener((popupView, view) -> {
                    onGoClick(popupView, view);
                })
                .setSecondaryButtonClickListener((popupView, view) -> {
                    onCancelClick(popupView, view);
                })
                .show();
    }

    /**
     * The popup is closed before the store callback is made.
     */
    private static void onGoClick(RewardPopupView popupView, View view) {
        popupView.closeCurrentWindow();
        KGGiftStore.get().callbackOpenObterexPay();
    }

    private static void onCancelClick(RewardPopupView popupView, View view) {
        popupView.closeCurrentWindow();
    }

    /**
     * A null runnable is allowed; confirm then only closes the popup.
     */
    private static void onConfirmClick(Runnable runnable, RewardPopupView popupView, View view) {
        popupView.closeCurrentWindow();
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Returns true only when the dialog is shown, which needs a tag other than "again_popup" and a
     * getBonusGoldAmount(false) value above zero; otherwise nothing is shown and it returns false.
     */
    public static boolean showAgainPackDialog(Activity activity, GiftWindowData giftWindowData, Runnable runnable) {
        long addTimes = giftWindowData.getGiftPkg().getBonusGoldAmount(false);
        if (!TextUtils.equals("again_popup", giftWindowData.tag)
                && addTimes > 0L) {
            // Puts the diamond price into the "{0}" slot, e.g. 300 gives the text with "300" in that
            // place.
            String desc = TextStyleUtil.replaceTexts(
                    UIUtil.getString(activity, "kg_gift_store__iap_ly_buy_pack_description_pc"),
                    new String[]{"{0}"}, String.valueOf(addTimes));
            // A single button is used, so only the primary text, image and listener are set.
            new RewardPopupView()
                    .setTitle(UIUtil.getString(activity, R.string.kg_gift_store__note))
                    .setContentText(desc)
                    .useSingleButton()
                    .setPrimaryButtonText(UIUtil.getString(activity, "kg_gift_store__confirm"))
                    .setPrimaryButtonImage("android_asset://kg-gift-store/sdk__small_btn_blue.png")
                    .setPrimaryButtonClickListener((popupView, view) -> {
                        onConfirmClick(runnable, popupView, view);
                    })
                    .show();
            return true;
        }
        return false;
    }
}
