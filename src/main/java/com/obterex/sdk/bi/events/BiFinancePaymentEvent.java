/*
 * Payment event under the Finance tag, so it gets the base fields but no loop_id. Its ten string
 * arguments are stored as properties under snake_case keys, after the base properties are built,
 * so they replace any same-named base key.
 */
package com.obterex.sdk.bi.events;

import org.json.JSONException;

public class BiFinancePaymentEvent extends BiBaseEvent {

    public BiFinancePaymentEvent(String amount,
                                 String currency,
                                 String iapProductId,
                                 String iapProductName,
                                 String iapProductType,
                                 String transactionId,
                                 String paymentProcessor,
                                 String dCurrencyReceivedType,
                                 String mCurrencyReceived,
                                 String cItemsReceived) {
        super("payment", EventTag.Finance);

        // With org.json, a null argument removes that key instead of storing a null, so unknown
        // values are absent from the payload.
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
