/*
 * Loads payment adapters named in a JSON config and relays app lifecycle and user events to them.
 * initialize takes its config from the argument, or, when ObterexSdk.defaultConfigString is set,
 * from that string's "payment" object. For each name in "adapters" it builds a helper by
 * reflection through getHelper, initializes it with the object of the same name, and stores it in
 * paymentHelpers. The lifecycle overrides then walk that map, so only helpers that were stored
 * there receive callbacks. The single instance is created eagerly.
 */
package com.obterex.sdk.payment;

import android.content.Intent;

import com.obterex.sdk.BaseModule;
import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.utils.ReflectionUtils;
import com.lorlabex.tools.KGLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObterexPayment extends BaseModule {

  private static final String LOG_TAG = ObterexPayment.class.getSimpleName();
  /**
   * Created at class load; the private constructor keeps it the only instance.
   */
  private final static ObterexPayment instance = new ObterexPayment();
  /**
   * Keyed by lowercased adapter name, so a name listed twice maps to one entry, the later put
   * replacing the earlier.
   */
  private Map<String, BasePaymentHelper> paymentHelpers;

  public static ObterexPayment getInstance() {
    return instance;
  }

  private ObterexPayment() {
    String build_name = "dev/fp_user_center_1.1:9cb53c1b5139d3f24a0bae133ec38e0348fe29a0";
    KGLog.i(LOG_TAG, "[ObterexPayment]==> build_name: " + build_name);
    this.paymentHelpers = new HashMap<>();
  }

  @Override
  public void initialize(JSONObject configJsonObject) throws Exception {

    // Returns early once a pass has finished, so repeat calls neither rebuild helpers nor run
    // their initialize again.
    if (isModuleInitialized()) {
      return;
    }

    // With no default string, the argument itself is the payment config and must hold the
    // "adapters" array plus one object per listed name.
    if (ObterexSdk.defaultConfigString == null) {
      JSONObject paymentConfig = configJsonObject;
      try {
        JSONArray adapters = paymentConfig.getJSONArray("adapters");
        for (int i = 0; i < adapters.length(); i++) {
          // Because names are lowercased, config keys must be lowercase: an entry "GoogleIAB" is
          // looked up as "googleiab".
          String adapterNameString = adapters.getString(i).toLowerCase();
          if (paymentConfig.has(adapterNameString)) {
            JSONObject helperConfig = paymentConfig.getJSONObject(adapterNameString);
            BasePaymentHelper helper = getHelper(adapterNameString);
            helper.initialize(helperConfig);
            paymentHelpers.put(adapterNameString, helper);
          } else {
            // A listed name with no matching object is logged and skipped, and the loop carries on
            // with the rest.
            KGLog.e(LOG_TAG, "Payment adapter config error, please check !!!");
          }
        }
        KGLog.i(LOG_TAG, "Enabled helpers: " + paymentHelpers.keySet());
        moduleConfig = configJsonObject;
        moduleInitialized = true;
      } catch (Throwable e) {
        e.printStackTrace();
      }
    } else {
      try {
        // Here the argument is ignored and the default string is parsed instead. If it has no
        // "payment" object the method does nothing and the module stays uninitialized.
        JSONObject defaultJsonObject = new JSONObject(ObterexSdk.defaultConfigString);
        if (defaultJsonObject.has("payment")) {
          JSONObject paymentConfig = defaultJsonObject.getJSONObject("payment");
          JSONArray adapters = paymentConfig.getJSONArray("adapters");
          for (int i = 0; i < adapters.length(); i++) {
            String adapterNameString = adapters.getString(i).toLowerCase();
            if (paymentConfig.has(adapterNameString)) {
              JSONObject helperConfig = paymentConfig.getJSONObject(adapterNameString);
              BasePaymentHelper helper = getHelper(adapterNameString);
              helper.initialize(helperConfig);
              paymentHelpers.put(adapterNameString, helper);
            } else {
              KGLog.e(LOG_TAG, "Payment adapter config error, please check !!!");
            }
          }
          KGLog.i(LOG_TAG, "Enabled helpers: " + paymentHelpers.keySet());
          // Unlike the other branch, the stored module config is the "payment" sub-object rather
          // than the whole config.
          moduleConfig = paymentConfig;
          moduleInitialized = true;
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds the helper class name from the adapter key, e.g. "googleiab" gives
   * com.obterex.sdk.payment.googleiab.ObterexGoogleiabHelper. An empty key makes charAt(0) throw.
   */
  private BasePaymentHelper getHelper(String adapterString)
      throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    String adapterNameString = adapterString.toLowerCase();
    String className = String
        .format(
            "com.obterex.sdk.payment.%s.Obterex%c%sHelper",
            adapterNameString,
            Character.toUpperCase(adapterNameString.charAt(0)),
            adapterNameString.substring(1)
        );
    // getInstance is called with no arguments. The cast throws ClassCastException if the returned
    // object is not a BasePaymentHelper, and initialize catches it.
    return (BasePaymentHelper) ReflectionUtils.invokeStaticMethod(className, "getInstance", null);
  }

  @Override
  public void onDestroy() {
    // HashMap iteration has no fixed order, so helpers receive this and the other forwarded
    // callbacks in no guaranteed sequence.
    for (String adapterName : paymentHelpers.keySet()) {
      paymentHelpers.get(adapterName).onDestroy();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    for (String adapterName : paymentHelpers.keySet()) {
      paymentHelpers.get(adapterName).onActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  public void onUserLogin(String fpid) {
    // The login id is handed to each helper's onUserLogin as its userId.
    for (String adapterName : paymentHelpers.keySet()) {
      paymentHelpers.get(adapterName).onUserLogin(fpid);
    }
  }

  @Override
  public void onUserLogout() {
    for (String adapterName : paymentHelpers.keySet()) {
      paymentHelpers.get(adapterName).onUserLogout();
    }
  }

  @Override
  public void onPause() {
    for (String adapterName : paymentHelpers.keySet()) {
      paymentHelpers.get(adapterName).onPause();
    }
  }

  @Override
  public void onResume() {
    for (String adapterName : paymentHelpers.keySet()) {
      paymentHelpers.get(adapterName).onResume();
    }
  }

  @Override
  public void onStart() {
    for (String adapterName : paymentHelpers.keySet()) {
      paymentHelpers.get(adapterName).onStart();
    }
  }

  @Override
  public boolean isUserLoginRequired() {
    // Answers true whichever helpers are loaded.
    return true;
  }
}
