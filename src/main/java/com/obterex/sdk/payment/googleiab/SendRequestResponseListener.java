/*
 * Adapts a Volley success callback to ObterexGoogleiabHelper.handleSendRequestResponse, carrying
 * the product, purchase, timestamp, order id and token captured when the request was made.
 */
package com.obterex.sdk.payment.googleiab;

import com.android.billingclient.api.Purchase;
import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Implements the raw Response.Listener, so the response arrives typed as Object.
 */
public final class SendRequestResponseListener implements Response.Listener {
  public final ObterexGoogleiabHelper helper;
  public final ObterexGoogleiabHelper.ProductInfo productInfo;
  public final Purchase purchase;
  public final long timestamp;
  public final String orderId;
  public final String token;

  public SendRequestResponseListener(
      ObterexGoogleiabHelper helper, ObterexGoogleiabHelper.ProductInfo productInfo, Purchase purchase, long timestamp,
      String orderId, String token
  ) {
    this.helper = helper;
    this.productInfo = productInfo;
    this.purchase = purchase;
    this.timestamp = timestamp;
    this.orderId = orderId;
    this.token = token;
  }

  @Override
  public final void onResponse(Object response) {
    // The cast requires the request to deliver a JSONObject; any other type throws
    // ClassCastException before the helper is reached.
    helper.handleSendRequestResponse(productInfo, purchase, timestamp, orderId, token, (JSONObject) response);
  }
}
