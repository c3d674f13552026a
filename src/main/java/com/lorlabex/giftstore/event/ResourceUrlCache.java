/*
 * Turns resource paths into full URLs by prefixing the store config's title, caching each result
 * per path in a static map.
 */
package com.lorlabex.giftstore.event;

import android.text.TextUtils;

import com.lorlabex.giftstore.KGGiftStore;

import java.util.HashMap;

/**
 * 资源 URL 缓存
 *
 * 解析网络资源 URL，将相对路径拼接为完整 URL 并缓存，
 * 避免重复拼接操作。
 */
public class ResourceUrlCache {

    private static HashMap<String, String> urlCache = new HashMap<>();

    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String fullUrl = urlCache.get(url);
        // The prefix is read only on a cache miss, so a later title change needs clearCache.
        if (fullUrl == null) {
            fullUrl = KGGiftStore.get().getConfig().title + url;
            urlCache.put(url, fullUrl);
        }
        return fullUrl;
    }


    public static void clearCache() {
        urlCache.clear();
    }

}
