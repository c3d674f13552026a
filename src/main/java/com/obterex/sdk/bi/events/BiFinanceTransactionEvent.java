/*
 * Transaction event under the Finance tag, so it gets no loop_id. Its eight string arguments
 * describe currencies and items received and spent, and they are added as properties after the
 * base fields.
 */
package com.obterex.sdk.bi.events;

import org.json.JSONException;

public class BiFinanceTransactionEvent extends BiBaseEvent {

    public BiFinanceTransactionEvent(String dCurrencyReceivedType,
                                     String mCurrencyReceived,
                                     String dCurrencySpentType,
                                     String mCurrencySpent,
                                     String dTransactionType,
                                     String dAction,
                                     String cItemsReceived,
                                     String cItemsUsed) {
        super("transaction", EventTag.Finance);

        // A null argument leaves its key absent, because org.json removes a key when it is given
        // null.
        try {
            properties.put("d_currency_received_type", dCurrencyReceivedType);
            properties.put("m_currency_received", mCurrencyReceived);
            properties.put("d_currency_spent_type", dCurrencySpentType);
            properties.put("m_currency_spent", mCurrencySpent);
            properties.put("d_transaction_type", dTransactionType);
            properties.put("d_action", dAction);
            properties.put("c_items_received", cItemsReceived);
            properties.put("c_items_used", cItemsUsed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
