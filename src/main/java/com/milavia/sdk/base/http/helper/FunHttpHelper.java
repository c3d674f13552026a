/*
 * Static entry points for the HTTP layer. Requests go to one shared FunHttpClient, created when
 * the class loads. The class also holds URL encoding helpers, Content-Length parsing and a
 * connectivity check; on API 23 and later that check also asks whether the network is validated.
 */
package com.milavia.sdk.base.http.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.impl.FunHttpClient;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunHttpClient;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunStrUtil;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class FunHttpHelper {

    private final static IFunHttpClient sClient ;

    static {
        sClient = new FunHttpClient();
    }

    public static void send(FunRequest request, FunCallback callback) {
        sClient.call(request, callback);
    }

    public static FunResponse sendSync(FunRequest request) {
        return sClient.callSync(request);
    }

    /**
     * Returns null when encoding fails. Example: "a b" encodes to "a+b", then becomes "a%20b". A
     * literal plus in the input is already "%2B", so the replace only touches spaces.
     */
    public static String encode(String str) {
        try {
            // 空格会转换成+的格式，由于编码服务端不会处理+号，所以这里将+号成空格URL Encode
            return URLEncoder.encode(str, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            FunLog.e("[FunHttpHelper|encode] encode failed: {0}", str, e);
        }
        return null;
    }

    /**
     * Returns null when decoding fails, so callers must check the result.
     */
    public static String decode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            FunLog.e("[FunHttpHelper|decode] decode failed: {0}", str, e);
        }
        return null;
    }

    public static long responseContentLength(HttpURLConnection conn) {
        // -1 is the fallback passed for a missing or non-numeric Content-Length header.
        return FunStrUtil.toLong(conn.getHeaderField("Content-Length"), -1);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Returns on the first CONNECTED entry. If none is connected, or there is no
                // ConnectivityManager, the result is false.
                for (NetworkInfo networkInfo : connectivityManager.getAllNetworkInfo()) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        // From API 23, a connected network must also pass the validation check in
                        // isNetworkOnline.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            return isNetworkOnline(context);
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            FunLog.w("[FunHttpHelper|isNetworkAvailable] network status error", e);
            return false;
        }
        return false;
    }

    public static boolean isNetworkOnline(Context context) {
        try {
            Context applicationContext = context.getApplicationContext();
            ConnectivityManager manager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            // Any failure here, including calling hasCapability on a null capabilities object,
            // yields true, so a failed check never reports the device as offline.
            return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Throwable throwable) {
            FunLog.w("[FunHttpHelper|isNetworkOnline] check network failed", throwable);
            return true;
        }
    }
}
