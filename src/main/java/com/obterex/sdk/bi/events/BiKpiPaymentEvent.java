/*
 * Payment event with the same ten properties as the Finance payment event, but under the Core tag,
 * so it carries the KPI loop id. The arguments are added after the base fields and replace any
 * same-named key.
 */
package com.obterex.sdk.bi.events;

import org.json.JSONException;

public class BiKpiPaymentEvent extends BiBaseEvent {

    public BiKpiPaymentEvent(String amount,
                             String currency,
                             String iapProductId,
                             String iapProductName,
                             String iapProductType,
                             String transactionId,
                             String paymentProcessor,
                             String dCurrencyReceivedType,
                             String mCurrencyReceived,
                             String cItemsReceived) {
        super("payment", EventTag.Core);

        // A null argument is not stored: org.json drops the key, so the payload simply lacks it.
        try {
            properties.put("amount", amount);
            properties.put("currency", currency);
            properties.put("iap_product_id", iapProductId);
            properties.put("iap_product_name", iapProductName);
            properties.put("iap_product_type", iapProductType);
            properties.put("transaction_id", transactionId);
            properties.put("payment_processor", paymentProcessor);
            properties.put("d_currency_received_type", dCurrencyReceivedType);
            properties.put("m_currency_received", mCurrencyReceived);
            properties.put("c_items_received", cItemsReceived);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
