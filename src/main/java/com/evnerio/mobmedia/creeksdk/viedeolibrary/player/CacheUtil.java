/*
 * Keeps one process-wide SimpleCache for video data in a directory under the app's files dir, plus
 * a static map from URL to the HLS downloader that is preloading it. The player's data sources and
 * the manager's preload tasks both get the cache here, so they read and write the same store.
 */
package com.evnerio.mobmedia.creeksdk.viedeolibrary.player;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 缓存工具类
 *
 */
public class CacheUtil {

    public static String VIDEO = "video";
    private static SimpleCache sDownloadCache;
    /**
     * Keyed by URL; adding a second downloader for the same URL replaces the first one without
     * cancelling it.
     */
    private static Map<String, HlsDownloader> preLoadMap = new HashMap<>();

    /**
     * Creates the directory and any missing parents on first use.
     */
    public static File getMediaCacheFile(Context context, String media){
        String path = context.getFilesDir().getAbsolutePath() + File.separator + media;
        File file = new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        return file;
    }

    public static SimpleCache getSimpleCacheInstance(Context context) {
        // Built lazily once and then reused, because the cache library allows only one SimpleCache
        // per directory. The evictor drops least recently used data beyond 1024*1024*1024 bytes,
        // which is 1 GiB.
        if (sDownloadCache == null) {
            sDownloadCache = new SimpleCache(getMediaCacheFile(context, VIDEO), new LeastRecentlyUsedCacheEvictor(1024*1024*1024), new ExoDatabaseProvider(context));
        }
        return sDownloadCache;
    }

    public static HlsDownloader getHlsDownloader(String url){
        return preLoadMap.get(url);
    }

    public static void removeHlsDownloader(String url){
        preLoadMap.remove(url);
    }

    public static void addHlsDownloader(String url, HlsDownloader hlsDownloader){
        preLoadMap.put(url, hlsDownloader);
    }

    public void stopPreLoad(String url){
        HlsDownloader hlsDownloader = getHlsDownloader(url);
        if (hlsDownloader != null) {
            hlsDownloader.cancel();
            removeHlsDownloader(url);
        }
    }

}
