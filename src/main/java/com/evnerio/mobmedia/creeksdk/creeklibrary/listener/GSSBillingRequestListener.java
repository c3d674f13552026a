package com.evnerio.mobmedia.creeksdk.creeklibrary.listener;

/**
 * SDK billing request listener
 */
public interface GSSBillingRequestListener {

    /**
     * Execute the billing operation，request to charge
     * @param productID goods to charge for
     */
    public void OnBilling(String productID);
}
