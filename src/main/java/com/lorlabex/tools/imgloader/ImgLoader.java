/*
 * Entry point of the image loader. load() builds a Request from a path, resource id or content
 * URI, and this class hands out the shared decoder, downloader, worker and lazily created disk
 * cache. Local loads and network downloads each go through their own limiter of three concurrent
 * tasks on ThreadUtil's executor, so slow downloads do not block decoding.
 */
package com.lorlabex.tools.imgloader;

import android.net.Uri;
import android.widget.ImageView;
import android.view.View;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.imgloader.cache.DiskLruCache;
import com.lorlabex.tools.limiter.TaskLimiter;

import java.io.File;

/**
 * <p>
 * 加载图片，调用load()，传入图片路径，如果想加载Assets下的图片，请这样传入:
 * android_asset://xxx.png
 * 加载File文件：load("file://" + {@link File#getAbsolutePath()});
 * <p>
 * ImgLoader.load(Resource).size(width, height).into(view); //本地资源
 * ImgLoader.load(http or https).placeholder(Resource|File).into(view);// 网络图片，自动下载
 */
public final class ImgLoader {
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, the size limit passed to the disk cache.
     */
    private static final long DISK_CACHE_SIZE = 100L * 1024 * 1024;

    private static final TaskLimiter LOAD_LIMITER = new TaskLimiter(3, ThreadUtil.executor());
    private static final TaskLimiter DOWNLOAD_LIMITER = new TaskLimiter(3, ThreadUtil.executor());
    private static final Decoder DECODER = new Decoder();
    private static final Downloader DOWNLOADER = new Downloader();
    private static final Worker WORKER = new Worker();
    private static volatile BaseCache sCache;

    private ImgLoader() {
    }

    public static Request load(String path) {
        if (path != null && path.startsWith("content://")) {
            return new Request(Uri.parse(path));
        }
        return new Request(path);
    }

    public static Request load(int resId) {
        return new Request(resId);
    }

    /**
     * 加载 assets 根目录下的图片
     */
    public static void loadAsset(String name, View view) {
        load("android_asset://" + name).into(view);
    }

    /**
     * 加载网络图片, 加载中和失败时显示 resId
     */
    public static void loadUrl(String url, ImageView view, int resId) {
        load(url).placeholder(resId).error(resId).into(view);
    }

    /**
     * 磁盘缓存在 app 的 cache 目录下, 第一次使用时创建 (需要先设置 KGTools 的 Context)
     */
    public static BaseCache getCache() {
        // Double-checked locking. Because sCache is volatile, a thread that sees it non-null also
        // sees the fully built object.
        if (sCache == null) {
            synchronized (ImgLoader.class) {
                if (sCache == null) {
                    sCache = new BaseCache() {
                        @Override
                        public DiskLruCache initDiskCache() throws Exception {
                            // Entries live in a kg_img_cache folder under the context's cache
                            // directory, with one value per key.
                            File dir = new File(KGTools.getAppContext().getCacheDir(), "kg_img_cache");
                            return DiskLruCache.open(dir, 1, DISK_CACHE_SIZE);
                        }
                    };
                }
            }
        }
        return sCache;
    }

    public static Decoder getDecoder() {
        return DECODER;
    }

    public static Downloader getDownloader() {
        return DOWNLOADER;
    }

    public static Worker getWorker() {
        return WORKER;
    }

    /**
     * These are package-private, so only classes in this package can queue work onto the two
     * limiters.
     */
    static void startLoad(Runnable task) {
        LOAD_LIMITER.execute(task);
    }

    static void startDownload(Runnable task) {
        DOWNLOAD_LIMITER.execute(task);
    }
}
