/*
 * Static entry point backed by one lazily shared instance. load() builds Request builders, and
 * download() forwards straight to the shared FPDownloader. The package-private hooks give the
 * worker that downloader and two separate FunTaskLimiter pools. Both pools are built with a count
 * of 3 over ThreadUtil's executor, one for decode tasks and one for download tasks.
 */
package com.obterex.sdk.img_loader;

import android.net.Uri;

import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.utils.thread.limiter.FunTaskLimiter;
import com.obterex.sdk.img_loader.interfaces.IDownloader;
import com.obterex.sdk.img_loader.interfaces.IFileReady;

import java.io.File;
import java.io.OutputStream;

/**
 * <p>
 * 加载图片，调用load()，传入图片路径，如果想加载Assets下的图片，请这样传入:
 * android_asset://xxx.png
 * 加载File文件，可以：
 * load("file://" + {@link File#getAbsolutePath()});
 * <p>
 * ImgLoader.load(Resource).size(width, height).into(view); //本地资源
 * ImgLoader.load("android_asset://xx.png").placeholder(Resource).size(width, height).into(view);　//asset目录下的文件
 * ImgLoader.load("file://" + file.getPath()).placeholder(File).size(width, height).into(view); //file 本地文件
 * ImgLoader.load(http or https).placeholder(Resource|File).size(width, height).into(view);// 网络图片，自动下载
 */

public final class ImgLoader {

    private static final ImgLoader INSTANCE = new ImgLoader();

    private final FunTaskLimiter mTaskLimiter;
    private final FunTaskLimiter mDownloadTaskLimiter;
    private final IDownloader mDownloader;

    private ImgLoader() {
        mTaskLimiter = new FunTaskLimiter(3, ThreadUtil.executor());
        mDownloadTaskLimiter = new FunTaskLimiter(3, ThreadUtil.executor());
        mDownloader = new FPDownloader();
    }

    public static Request load(String url) {
        if (url != null && url.startsWith("content://")) {
            return new Request(Uri.parse(url));
        }
        return new Request(url);
    }

    public static Request load(int resId) {
        return new Request(resId);
    }

    /**
     * 下载一个图片，写入输出流
     */
    public static boolean download(String url, OutputStream outputStream) {
        return INSTANCE.mDownloader.download(url, outputStream);
    }

    public static void download(String url, File file, IFileReady callback) {
        INSTANCE.mDownloader.download(url, file, callback);
    }

    /**
     * FPWorker queues loadImage here, after its memory-cache check fails.
     */
    static void startLoadImage(Runnable task) {
        INSTANCE.mTaskLimiter.exec(task);
    }

    static IDownloader downloaderImpl() {
        return INSTANCE.mDownloader;
    }

    /**
     * Downloads go through their own pool, so they do not take slots from local decode tasks.
     */
    static void startDownload(Runnable task) {
        INSTANCE.mDownloadTaskLimiter.exec(task);
    }

}
