/*
 * Builds one shared Retrofit instance on OkHttp and hands out cached API proxies. Requests pass
 * through JWTInterceptor first, then an interceptor that turns any unsuccessful response into
 * StatusCodeException, then whatever the optional delegate adds, with 15-second write, connect and
 * read timeouts. The singleton is created lazily on the first getInstance or getApi call, and the
 * base URL from GSSLib and the delegate are read only at that moment.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http;

import android.content.Context;
import android.os.Build;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RequestClient {

    private static final String TAG = RequestClient.class.getSimpleName();

    private static RequestClient mInstance;

    private final Retrofit mRetrofit;

    private static HttpClientInterceptorDelegate interceptorDelegate;

    public interface HttpClientInterceptorDelegate {
        void addInterceptor(OkHttpClient.Builder builder);
    }

    /**
     * Keyed by interface class, so each Retrofit proxy is created once and then reused; access is
     * guarded by locking on the map itself.
     */
    private static final HashMap<Class, Object> sApiCache = new HashMap<>();

    /**
     * The unchecked cast holds because each entry was created from its own class key. The context
     * only matters if this call creates the client.
     */
    public static <T> T getApi(Class<T> clzInterface, Context context) {
        synchronized (sApiCache) {
            Object interf = sApiCache.get(clzInterface);
            if (interf == null) {
                interf = RequestClient.getInstance(context).mRetrofit.create(clzInterface);
                sApiCache.put(clzInterface, interf);
            }

            return (T) interf;
        }
    }

    /**
     * The context is used only when the instance is first built; later calls return the existing
     * client whatever context they pass.
     */
    public static RequestClient getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new RequestClient(context);
        }
        return mInstance;
    }

    /**
     * The delegate is applied in the constructor, so it must be set before the first API call.
     */
    public static void setInterceptorDelegate(HttpClientInterceptorDelegate delegate) {
        interceptorDelegate = delegate;
    }

    private RequestClient(Context context) {
        String baseUrl;
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new JWTInterceptor(context))
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // Runs after JWTInterceptor, so it sees the response to the signed request.
        builder.addInterceptor(chain -> {
            Request request = chain.request();
            Response response = chain.proceed(request);

            if (!response.isSuccessful()) {
                BufferedSource source = response.body().source();
                // request(Long.MAX_VALUE) reads until the body ends, and clone() reads from a copy
                // so the buffer stays intact; the exception message thus carries the whole error
                // body.
                source.request(Long.MAX_VALUE); // buffer the entire body
                Buffer buffer = source.buffer();

                Charset charset = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? StandardCharsets.UTF_8 : Charset.forName("UTF-8");
                String bodyString = buffer.clone().readString(charset);
                // StatusCodeException extends IOException, so OkHttp lets it out of the chain as a
                // failed call instead of returning a response.
                throw new StatusCodeException(response.code(), bodyString);
            }


            return response;
        });

        // Added last, so delegate interceptors see the signed request, and the response they
        // return still passes through the status check.
        if (interceptorDelegate != null) {
            interceptorDelegate.addInterceptor(builder);
        }

        baseUrl = GSSLib.BASE_URL;
        mRetrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    private static final int TIMEOUT_SECONDS = 15;

    private static void logError(String msg) {
        LogHelper.e(TAG, msg);
    }

    /**
     * Serializes the map with org.json and sends it as "application/json; charset=utf-8"; a map
     * holding id=5 becomes {"id":5}.
     */
    public static RequestBody makeRequestBody(HashMap<String, Object> requestMap) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(new JSONObject(requestMap)));
    }

}
