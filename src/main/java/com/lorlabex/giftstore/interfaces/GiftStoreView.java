/*
 * Contract for a view that toggles a loading indicator and refreshes when its data changes.
 */
package com.lorlabex.giftstore.interfaces;

public interface GiftStoreView {

    void showLoading();
    void hideLoading();

    void notifyUIDataChanged();
}
