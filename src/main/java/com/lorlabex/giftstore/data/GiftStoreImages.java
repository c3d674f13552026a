/*
 * Stores the store's skin image references as a flat string map keyed by server-defined names.
 * loadImages merges a JSON object into the map, and each getter looks up one fixed key, so a
 * getter returns null until some load has supplied that key. The box-state getters return
 * two-entry arrays, and getBuyNSendMGiftBackground picks one of three keys by position.
 */
package com.lorlabex.giftstore.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class GiftStoreImages {
    /**
     * Shared by all getters. It is never replaced, only added to by loadImages, so entries from an
     * earlier load persist unless a later load supplies the same key.
     */
    private Map<String, String> images = new HashMap();

    /**
     * Like the other single-key getters, this returns null while no load has supplied its key.
     */
    public String getAccumulatedSpendNBackButton() {
        return this.images.get("accumulated_spend_n_back_button");
    }

    public String getBuyNSendMButtonBg() {
        return this.images.get("buy_n_send_m_button_bg");
    }

    public String getBuyNSendMPackageBackground() {
        return this.images.get("buy_n_send_m_package_background");
    }

    public String getBuyNSendMQuestionMark() {
        return this.images.get("buy_n_send_m_question_mark");
    }

    public String getBuyNSendMSmallMaskLayer() {
        return this.images.get("buy_n_send_m_small_mask_layer");
    }

    public String getBuyNSendMTimeBackground() {
        return this.images.get("buy_n_send_m_time_background");
    }

    public String getBuyNSendMTimeHourglass() {
        return this.images.get("buy_n_send_m_time_hourglass");
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by every getter.
     */
    public Map<String, String> getImages() {
        return this.images;
    }

    /**
     * The mystery-store and black-mystery-store getters read separate keys, so each set has to be
     * supplied on its own.
     */
    public String getMysteryStoreButtonBg() {
        return this.images.get("mystery_store_button_bg");
    }

    public String getMysteryStoreDiscount() {
        return this.images.get("mystery_store_discount");
    }

    public String getMysteryStorePackageBg() {
        return this.images.get("mystery_store_package_bg");
    }

    public String getMysteryStoreTitleBg() {
        return this.images.get("mystery_store_title_bg");
    }

    public String getOptionalPackageBoxSelected() {
        return this.images.get("optional_package_box_selected");
    }

    public String getOptionalPackageButtonBg() {
        return this.images.get("optional_package_button_bg");
    }

    public String getOptionalPackageDiscountBackground() {
        return this.images.get("optional_package_discount_background");
    }

    /**
     * Index 0 is the open image and index 1 the closed one. Either entry is null when its key is
     * missing, and each call builds a new array.
     */
    public String[] getOptionalPackageEpicBoxStates() {
        return new String[]{this.images.get("optional_package_epic_box_open"), this.images.get("optional_package_epic_box_close")};
    }

    public String getOptionalPackageEpicTxtBg() {
        return this.images.get("optional_package_epic_txt_bg");
    }

    /**
     * Uses the same open-then-closed order as the epic variant, and the good and legend variants
     * below follow it as well.
     */
    public String[] getOptionalPackageExcellentBoxStates() {
        return new String[]{this.images.get("optional_package_excellent_box_open"), this.images.get("optional_package_excellent_box_close")};
    }

    public String getOptionalPackageExcellentTxtBg() {
        return this.images.get("optional_package_excellent_txt_bg");
    }

    public String getOptionalPackageFreeBoxReceive() {
        return this.images.get("optional_package_free_box_receive");
    }

    public String getOptionalPackageFreeBoxReceiveBg() {
        return this.images.get("optional_package_free_box_receive_bg");
    }

    public String getOptionalPackageFreeBoxReceived() {
        return this.images.get("optional_package_free_box_received");
    }

    public String getOptionalPackageFreeTxtReceiveBg() {
        return this.images.get("optional_package_free_txt_receive_bg");
    }

    /**
     * Reads the key optional_package_glod exactly as spelled, so a server key spelled any other
     * way would not match.
     */
    public String getOptionalPackageGlod() {
        return this.images.get("optional_package_glod");
    }

    public String[] getOptionalPackageGoodBoxStates() {
        return new String[]{this.images.get("optional_package_good_box_open"), this.images.get("optional_package_good_box_close")};
    }

    /**
     * Reads optional_package_goog_txt_bg exactly as spelled, so the key text has to match the
     * server's name character for character.
     */
    public String getOptionalPackageGoogTxtBg() {
        return this.images.get("optional_package_goog_txt_bg");
    }

    public String[] getOptionalPackageLegendBoxStates() {
        return new String[]{this.images.get("optional_package_legend_box_open"), this.images.get("optional_package_legend_box_close")};
    }

    public String getOptionalPackageLegendTxtBg() {
        return this.images.get("optional_package_legend_txt_bg");
    }

    public String getAccumulatedSpendNBigMaskLayer() {
        return this.images.get("accumulated_spend_n_big_mask_layer");
    }

    public String getOptionalPackageLine() {
        return this.images.get("optional_package_line");
    }

    public String getAccumulatedSpendNBottomBg() {
        return this.images.get("accumulated_spend_n_bottom_bg");
    }

    public String getOptionalPackageOptionBlueBg() {
        return this.images.get("optional_package_option_blue_bg");
    }

    public String getAccumulatedSpendNBoxOpen() {
        return this.images.get("accumulated_spend_n_box_open");
    }

    public String getOptionalPackageOptionOrangeBg() {
        return this.images.get("optional_package_option_orange_bg");
    }

    public String getAccumulatedSpendNButtonBg() {
        return this.images.get("accumulated_spend_n_button_bg");
    }

    public String getOptionalPackageOptionRedBg() {
        return this.images.get("optional_package_option_red_bg");
    }

    public String getAccumulatedSpendNFreeBoxReceive() {
        return this.images.get("accumulated_spend_n_free_box_receive");
    }

    public String getOptionalPackagePlus() {
        return this.images.get("optional_package_plus");
    }

    public String getAccumulatedSpendNFreeBoxReceiveBg() {
        return this.images.get("accumulated_spend_n_free_box_receive_bg");
    }

    public String getOptionalPackagePurchasedBg() {
        return this.images.get("optional_package_purchased_bg");
    }

    public String getAccumulatedSpendNFreeBoxReceived() {
        return this.images.get("accumulated_spend_n_free_box_received");
    }

    public String getOptionalPackageTimeHourglass() {
        return this.images.get("optional_package_time_hourglass");
    }

    public String getAccumulatedSpendNFreeTxtReceiveBg() {
        return this.images.get("accumulated_spend_n_free_txt_receive_bg");
    }

    public String getSingleGroupSalesBackgroundBorder() {
        return this.images.get("single_group_sales_background_border");
    }

    public String getAccumulatedSpendNItemTips() {
        return this.images.get("accumulated_spend_n_item_tips");
    }

    public String getSingleGroupSalesButtonBg() {
        return this.images.get("single_group_sales_button_bg");
    }

    public String getAccumulatedSpendNMiddleItemBg() {
        return this.images.get("accumulated_spend_n_middle_item_bg");
    }

    public String getSingleGroupSalesButtonLeft() {
        return this.images.get("single_group_sales_button_left");
    }

    public String getAccumulatedSpendNProgressBarBg() {
        return this.images.get("accumulated_spend_n_progress_bar_bg");
    }

    public String getSingleGroupSalesButtonRight() {
        return this.images.get("single_group_sales_button_right");
    }

    public String getAccumulatedSpendNProgressBarTop() {
        return this.images.get("accumulated_spend_n_progress_bar_top");
    }

    public String getSingleGroupSalesDiscountBackground() {
        return this.images.get("single_group_sales_discount_background");
    }

    public String getAccumulatedSpendNQuestionMark() {
        return this.images.get("accumulated_spend_n_question_mark");
    }

    /**
     * Always reads the _0 key of the single-group gift background, unlike
     * getBuyNSendMGiftBackground, which cycles through three keys.
     */
    public String getSingleGroupSalesGiftBackground() {
        return this.images.get("single_group_sales_gift_background_0");
    }

    public String getAccumulatedSpendNSelectedBoxBg() {
        return this.images.get("accumulated_spend_n_selected_box_bg");
    }

    public String getSingleGroupSalesTimeHourglass() {
        return this.images.get("single_group_sales_time_hourglass");
    }

    public String getAccumulatedSpendNSelectedBoxLight() {
        return this.images.get("accumulated_spend_n_selected_box_light");
    }

    public String getAccumulatedSpendNSelectedBoxNormal() {
        return this.images.get("accumulated_spend_n_selected_box_normal");
    }

    public String getAccumulatedSpendNTimeHourglass() {
        return this.images.get("accumulated_spend_n_time_hourglass");
    }

    public String getBlackMysteryStoreButtonBg() {
        return this.images.get("black_mystery_store_button_bg");
    }

    public String getBlackMysteryStorePackageBg() {
        return this.images.get("black_mystery_store_package_bg");
    }

    public String getBlackMysteryStoreTitleBg() {
        return this.images.get("black_mystery_store_title_bg");
    }

    public String getBuyNSendMBackButton() {
        return this.images.get("buy_n_send_m_back_button");
    }

    public String getBuyNSendMBanner() {
        return this.images.get("buy_n_send_m_banner");
    }

    public String getBuyNSendMBigBackground() {
        return this.images.get("buy_n_send_m_big_background");
    }

    public String getBuyNSendMBigMaskLayer() {
        return this.images.get("buy_n_send_m_big_mask_layer");
    }

    public String getBuyNSendMButton() {
        return this.images.get("buy_n_send_m_button");
    }

    /**
     * Cycles three backgrounds by position: index % 3 values 0, 1 and 2 select _0, _1 and _2, so
     * index 4 gives _1. A negative index yields a negative remainder that falls through to _0, as
     * with -1 % 3, which is -1.
     */
    public String getBuyNSendMGiftBackground(int index) {
        String str = "buy_n_send_m_gift_background_0";
        int remainder = index % 3;
        if (remainder != 0) {
            if (remainder == 1) {
                return this.images.get("buy_n_send_m_gift_background_1");
            }
            if (remainder == 2) {
                return this.images.get("buy_n_send_m_gift_background_2");
            }
        }
        return this.images.get(str);
    }

    /**
     * Copies every top-level key and converts each value with optString, so numbers or nested
     * objects are stored as their JSON text. Keys that are already present are overwritten, and
     * keys absent from this object are left untouched.
     */
    public void loadImages(JSONObject jSONObject) {
        Iterator keys = jSONObject.keys();
        while (keys.hasNext()) {
            String str = (String) keys.next();
            this.images.put(str, jSONObject.optString(str));
        }
    }
}
