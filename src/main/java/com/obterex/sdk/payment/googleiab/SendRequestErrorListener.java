/*
 * Adapts a Volley error callback to ObterexGoogleiabHelper.handleSendRequestError. At construction
 * it captures the purchase, product, order id, timestamp, request id and payload the request was
 * sent for, so the helper can act on the failure with that context.
 */
package com.obterex.sdk.payment.googleiab;

import com.android.billingclient.api.Purchase;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class SendRequestErrorListener implements Response.ErrorListener {
  public final ObterexGoogleiabHelper helper;
  public final Purchase purchase;
  public final String productId;
  public final ObterexGoogleiabHelper.ProductInfo productInfo;
  public final String orderId;
  public final long timestamp;
  public final String requestId;
  public final String payload;

  public SendRequestErrorListener(ObterexGoogleiabHelper helper, Purchase purchase, String productId,
      ObterexGoogleiabHelper.ProductInfo productInfo, String orderId, long timestamp, String requestId, String payload) {
    this.helper = helper;
    this.purchase = purchase;
    this.productId = productId;
    this.productInfo = productInfo;
    this.orderId = orderId;
    this.timestamp = timestamp;
    this.requestId = requestId;
    this.payload = payload;
  }

  @Override
  public final void onErrorResponse(VolleyError error) {
    // Arguments reach the helper in the same order as the constructor's, with the VolleyError
    // appended last.
    helper.handleSendRequestError(purchase, productId, productInfo, orderId, timestamp, requestId, payload, error);
  }
}
