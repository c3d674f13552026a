/*
 * Declares the one callback that begins a purchase for a gift window's data.
 */
package com.lorlabex.giftstore.interfaces;

import com.lorlabex.giftstore.data.GiftWindowData;

public interface BuyHandler {

    void startBuy(GiftWindowData giftWindowData);
}
