/*
 * Picks the popup view class for a window description and tags the result with a fixed identifier
 * and group. Window type 1 is a gift package, shown with the group layout when packageTpl is 2.
 * Window type 2 must be an ActivityInfo2 and is chosen by its activityType string. Any other
 * window type or activity type returns null, which callers must handle.
 */
package com.lorlabex.giftstore.impl;

import com.lorlabex.giftstore.KGGiftStore;
import com.lorlabex.giftstore.data.ActivityInfo2;
import com.lorlabex.giftstore.data.BaseWindow;
import com.lorlabex.giftstore.impl.views.ActivityTabView;
import com.lorlabex.giftstore.impl.views.ActivityView;
import com.lorlabex.giftstore.impl.views.CumulativePopView;
import com.lorlabex.giftstore.impl.views.EmptyPopView;
import com.lorlabex.giftstore.impl.views.FreeGiftPopView;
import com.lorlabex.giftstore.impl.views.GroupGiftWindowView;
import com.lorlabex.giftstore.impl.views.PopViewBuyNSendMActivityImpl;
import com.lorlabex.giftstore.impl.views.PopViewGiftPkgImpl;
import com.lorlabex.giftstore.impl.views.SingleGiftPkgPopup;
import com.lorlabex.giftstore.view.BasePopView;

public class GiftViewFactory {

    public static BasePopView createView(BaseWindow p) {

        BasePopView popupView = null;

        switch (p.windowType) {
            case 1:
                // packageTpl 2 selects the group layout; every other value uses the standard
                // package view.
                if (p.packageTpl == 2) {
                    popupView = new GroupGiftWindowView(p);
                } else {
                    popupView = new PopViewGiftPkgImpl(p);
                }
                break;
            case 2:
                // The cast throws ClassCastException if a type-2 window is not an ActivityInfo2.
                ActivityInfo2 at = (ActivityInfo2) p;
                // A null activityType makes the string switch throw NullPointerException; an
                // unlisted type leaves popupView null.
                switch (at.activityType) {
                    case "buy_n_send_m":
                        popupView = new PopViewBuyNSendMActivityImpl(at);
                        break;
                    case "single_buy_n_send_m":
                        popupView = new EmptyPopView(at);
                        break;
                    case "pay_progress":
                        popupView = new CumulativePopView(at);
                        break;
                    case "accumulated_spend_n":
                        popupView = new ActivityTabView(at);
                        break;
                    case "optional_package":
                        popupView = new FreeGiftPopView(at);
                        break;
                    case "first_charge":
                        popupView = new ActivityView(at);
                        break;
                    case "single_group_sales":
                        popupView = new SingleGiftPkgPopup(at);
                        break;
                }
                break;
            default:
                break;
        }

        // Only a created view is tagged, and every view gets the same identifier and group, taken
        // from class names.
        if (popupView != null) {
            popupView.setWindowIdentifier(BasePopView.class.getName());
            popupView.setWindowGroup(KGGiftStore.class.getName());
        }

        return popupView;
    }

}
