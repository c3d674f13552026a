package com.obterex.sdk.payment;

import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base for payment adapters loaded by ObterexPayment; subclasses must expose a static getInstance
 * so reflection can create them.
 */
public abstract class BasePaymentHelper {

  protected JSONObject helperConfig;
  protected boolean helperInitialized;

  public abstract void initialize(JSONObject configJsonObject) throws Exception;

  public abstract boolean canMakePurchases();

  /**
   * Derives the adapter key from the class name, e.g. ObterexGoogleiabHelper becomes "googleiab",
   * matching the lowercase config key.
   */
  public String getHelperName() {
    String className = this.getClass().getSimpleName();
    return className.replaceAll("Obterex|Helper", "").toLowerCase();
  }

  public JSONObject getHelperConfig() {
    return helperConfig;
  }

  public boolean isHelperInitialized() {
    return helperInitialized;
  }

  // region Method Callback

  public void onUserLogin(String userId) {

  }

  public void onUserLogout() {

  }

  public void onNewUser(String userId) {

  }

  public void onUserInfoUpdate(Map<String, String> userInfo) {

  }

  public void onPayment(Map<String, String> userInfo) {

  }

  public void onActivityResult(int requestCode, int resultCode, Intent intent) {

  }

  public void onPause() {

  }

  public void onResume() {

  }

  public void onDestroy() {

  }

  public void onStop() {

  }

  public void onStart() {

  }

  // endregion

}
