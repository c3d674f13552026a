/*
 * Checks the Google Play billing path against StubBackend. A purchase run through the host console
 * fails before login, and after login fails again because billing is unavailable. Purchases handed
 * straight to onPurchasesUpdated are posted to the verify endpoint with the user id, signature and
 * an authorization header, recorded against the order and reported to BI. A second hand-in of the
 * same order is posted again but refused by the server. setUp points paymentServerEndpoint at
 * StubBackend before each test.
 */
package com.obterex.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.obterex.host.HostSupport;
import com.obterex.host.StubBackend;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GoogleiabPaymentTest {

    /**
     * Console command prefix; in each call below the last word names the callback whose answers
     * are printed as "[pay] ...".
     */
    private static final String BUY = "com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper.getInstance().purchase";

    @Before
    public void setUp() throws Exception {
        HostSupport.start();
        ObterexSdk.paymentServerEndpoint = StubBackend.baseUrl() + "/callback/googleplayiap/";
    }

    /**
     * Builds a Purchase from JSON with purchaseState 0 and quantity 1; the second argument is the
     * signature string, which the verify request carries unchanged.
     */
    private static Purchase purchase(String orderId, String productId, String token) throws Exception {
        JSONObject json = new JSONObject().put("orderId", orderId).put("packageName", "com.obterex.kingofavalon")
                .put("productId", productId).put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                .put("purchaseToken", token).put("quantity", 1);
        return new Purchase(json.toString(), "c2lnbmF0dXJl");
    }

    /**
     * Skips the store: one purchase with an OK result goes straight into the helper's purchase
     * listener.
     */
    private static void handIn(Purchase purchase) {
        ObterexGoogleiabHelper.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
    }

    @Test
    public void afterLoginAPurchaseIsUnpaidAndAHandedInPurchaseIsVerifiedAndLogged() throws Exception {
        String out = HostSupport.run(BUY + " gem_100 s1 cargo pay");
        assertTrue(out, out.contains("[pay] onError[UserNotLoggedIn]"));

        ObterexSdk.logUserLogin("fp-7");
        // Either the googleiab helper is enabled or the payment module is initialized; the test
        // accepts both.
        assertTrue(ObterexSdk.isModuleHelperEnabled("payment", "googleiab") || ObterexPayment.getInstance().isModuleInitialized());
        // the store side answers unpaid: billing is unavailable, so the purchase ends in an error
        out = HostSupport.run(BUY + " gem_100 s1 cargo pay");
        assertTrue(out, out.contains("[pay] onError[ErrorUnspecific]"));

        handIn(purchase("GPA.1", "gem_100", "tok-1"));
        // waitFor blocks until the backend logs the 200, and settle gives the client time to
        // finish handling the response before the checks.
        HostSupport.waitFor("[backend] POST /callback/googleplayiap/ -> 200", 5000);
        HostSupport.settle(300);
        StubBackend.Request verify = StubBackend.received("/callback/googleplayiap/").get(0);
        assertEquals("fp-7", verify.param("fpid"));
        assertEquals("c2lnbmF0dXJl", verify.param("signature"));
        // The header starts with "FP 1001:", the same 1001 the RUM events carry as app_id.
        assertTrue(verify.headers.get("authorization").startsWith("FP 1001:"));
        // StubBackend's store maps the verified order id to the logged-in user id.
        assertEquals("fp-7", StubBackend.STORE.get("payment.order.GPA.1"));
        // logPayment reaches BI, which reports the order
        boolean reported = false;
        // Polls up to 100 times every 50 ms, about 5 seconds, and stops as soon as any /bi/log
        // body contains the order id.
        for (int i = 0; i < 100 && !reported; i++) {
            HostSupport.settle(50);
            for (StubBackend.Request log : StubBackend.received("/bi/log")) {
                reported |= log.text().contains("GPA.1");
            }
        }
        assertTrue(reported);
    }

    @Test
    public void theServerDeliversAnOrderOnlyOnce() throws Exception {
        ObterexSdk.logUserLogin("fp-8");
        int before = StubBackend.received("/callback/googleplayiap/").size();
        handIn(purchase("GPA.2", "gem_100", "tok-2"));
        HostSupport.waitFor("[backend] POST /callback/googleplayiap/ -> 200", 5000);
        HostSupport.settle(200);
        handIn(purchase("GPA.2", "gem_100", "tok-2"));
        HostSupport.settle(500);
        // Both hand-ins reach the server, so duplicates are not dropped on the client; the refusal
        // shows only in the logged "order already delivered".
        assertEquals(before + 2, StubBackend.received("/callback/googleplayiap/").size());
        boolean refused = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Items with a null message are skipped before contains is called.
            refused |= item.msg != null && item.msg.contains("order already delivered");
        }
        assertTrue(refused);
    }
}
