/*
 * Provides a two-level image cache: a process-wide LruCache of bitmaps shared by every subclass
 * instance, and a per-instance DiskLruCache that subclasses create through initDiskCache. Network
 * loads go through loadFileFromNet, where only the first request for a key downloads and later
 * requests for the same key wait in currentNetTasks. When that download ends,
 * dispenseDownloadResult hands the saved file, or null, to every waiting request's completion
 * callback. loadBitmapFromDisk decodes a cached file through the shared decoder, and callers can
 * keep the result with addToMemoryCache. Without a disk cache, the disk and network methods log
 * and return null or report a null file.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.cache.DiskLruCache;
import com.lorlabex.tools.imgloader.interfaces.ICache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseCache implements ICache {

    /**
     * Static, so every BaseCache subclass and instance reads and writes the same bitmaps; both the
     * capacity and the entry sizes are counted in kilobytes.
     */
    private static LruCache<String, Bitmap> MEMORY_CACHE;
    static {
        // The budget is one eighth of the VM's heap limit in KB: with a 256 MB limit, 262144 / 8 =
        // 32768 KB.
        long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        int cacheSize = (int) (maxMemory / 8);
        MEMORY_CACHE = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Entry weight uses the same KB unit as the budget: a 1000x1000 ARGB_8888 bitmap
                // has 4000 row bytes, so it weighs 4000 * 1000 / 1024 = 3906.
                return (value.getRowBytes() * value.getHeight()) / 1024;
            }
        };
    }

    /**
     * Null when initDiskCache threw; every disk-backed method checks this and degrades instead of
     * failing.
     */
    private DiskLruCache diskCache;
    /**
     * Maps a cache key to the requests waiting on the one download in flight for it; created
     * lazily and touched only inside synchronized methods, so the guarding lock is this instance.
     */
    private LinkedHashMap<String, List<Request>> currentNetTasks;

    /**
     * Calls the abstract initDiskCache from the constructor, so a subclass override runs before
     * the subclass's own field initializers; a failure is only logged and leaves diskCache null.
     */
    protected BaseCache() {
        try {
            this.diskCache = initDiskCache();
        } catch (Exception e) {
            KGLog.e("[sdk-log]", "[BaseCache]==> create disk cache failed", e);
        }
    }

    public abstract DiskLruCache initDiskCache() throws Exception;

    @Override
    public File findFileFromDisk(String key) {
        if (diskCache == null || TextUtils.isEmpty(key)) {
            KGLog.w("[sdk-log]", "[BaseCache|findFileFromDisk]==> not found file from disk");
            return null;
        }

        return diskCache.getFile(key);
    }

    @Override
    public void loadFileFromNet(Request request, String key) {
        if (diskCache == null || TextUtils.isEmpty(request.mImgPath) || TextUtils.isEmpty(key)) {
            KGLog.w("[sdk-log]", "[BaseCache|loadFileFromNet]==> unable load file from net, url: " + request.mImgPath);
            // Rejected requests still get their callback with a null file, so a caller always
            // hears back.
            request.downloadCompleteCallback().complete(request, null);
            return;
        }

        // Only the first request for a key continues; later ones are queued and answered when that
        // download finishes.
        if (!this.checkIsNewTaskAndAddToList(request, key)) {
            return;
        }

        try {
            File saveFile = null;
            DiskLruCache.Editor editor = this.diskCache.edit(key);
            // A null editor is treated as a disk failure: the request is marked for retry and the
            // queue is answered with a null file.
            if (editor == null) {
                KGLog.d("[sdk-log]", "[BaseCache|loadFileFromNet]==> read disk cache failed: " + request.mImgPath);
                request.setRetryIfAllow();
            } else {
                OutputStream outputStream = editor.newOutputStream(0);
                // The body is written straight into the entry's stream at index 0; it is committed
                // only after a full copy and aborted otherwise. Flush runs after either outcome.
                if (getStreamFromUrl(request.mImgPath, outputStream)) {
                    editor.commit();
                } else {
                    editor.abort();
                    request.setRetryIfAllow();
                }
                diskCache.flush();

                // The output file is handed out only when mNeedRetry is clear; otherwise every
                // waiter gets null.
                if (!request.mNeedRetry) {
                    saveFile = editor.getOutputFile(0);
                }
            }

            // If an exception escapes above, this line is skipped and the catch below answers
            // every queued request for that key with a null file.
            this.dispenseDownloadResult(key, saveFile);

        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[BaseCache|loadFileFromNet]==> " + request.toString(), e);
            // The key's queue is cleared even on failure, so a later request for the same key
            // starts a fresh download.
            this.dispenseDownloadResult(key, null);
        }
    }

    /**
     * Returns true only when no list exists for the key, making the caller the one that downloads.
     * The same Request added twice is queued, and called back, twice.
     */
    private synchronized boolean checkIsNewTaskAndAddToList(Request request, String key) {
        if (this.currentNetTasks == null) {
            this.currentNetTasks = new LinkedHashMap<>();
        }

        List<Request> requestList = currentNetTasks.get(key);
        if (requestList == null) {
            requestList = new ArrayList<>();
            requestList.add(request);

            this.currentNetTasks.put(key, requestList);
            return true;
        }

        requestList.add(request);
        return false;
    }

    /**
     * The key's list is removed before the callbacks run, so a callback that requests the same key
     * again starts a new download instead of joining the finished one. Callbacks run while this
     * instance's lock is held.
     */
    private synchronized void dispenseDownloadResult(String key, File saveFile) {
        if (this.currentNetTasks == null) {
            return;
        }

        List<Request> requestList = this.currentNetTasks.remove(key);
        if (requestList == null || requestList.isEmpty()) {
            KGLog.w("[sdk-log]", "[BaseCache|dispenseDownloadResult]==> not found task queue: " + key);
            return;
        }

        for (Request request : requestList) {
            request.downloadCompleteCallback().complete(request, saveFile);
        }
    }

    /**
     * 从磁盘上加载Bitmap
     *
     * @param request 请求任务
     * @param key     磁盘缓存的键
     * @return bitmap
     */
    @Override
    public Bitmap loadBitmapFromDisk(Request request, String key) {
        if (diskCache == null || TextUtils.isEmpty(key)) {
            KGLog.w("[sdk-log]", "[BaseCache|loadBitmapFromDisk]==> unable load bitmap from disk cache, url: " + request.mImgPath);
            return null;
        }

        // A null file means there is no entry for the key; nothing is downloaded here.
        File cacheFile = diskCache.getFile(key);
        if (cacheFile == null) {
            return null;
        }

        try {
            FileInputStream fileInputStream = new FileInputStream(cacheFile);
            Bitmap bitmap = ImgLoader.getDecoder().decodeFD(fileInputStream.getFD(), request.mBitmapConfig, request.width, request.height);
            KGTools.closeIO(fileInputStream);
            return bitmap;
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[BaseCache|loadBitmapFromDisk]==> decode failed: " + request, e);
            return null;
        }
    }

    @Override
    public void addToMemoryCache(String key, Bitmap bitmap) {
        if (TextUtils.isEmpty(key) || bitmap == null) {
            return;
        }

        // An existing live entry wins: put runs only when no usable bitmap is stored, so a second
        // add for the same key keeps the first bitmap.
        if (getFromMemoryCache(key) == null) {
            MEMORY_CACHE.put(key, bitmap);
        }
    }

    @Override
    public Bitmap getFromMemoryCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Bitmap _bmp = MEMORY_CACHE.get(key);
        // A recycled bitmap can no longer be drawn, so it is dropped from the cache and reported
        // as a miss.
        if (_bmp != null && _bmp.isRecycled()) {
            removeFromMemoryCache(key);
            _bmp = null; //已经回收的就不要了
        }

        return _bmp;
    }

    @Override
    public Bitmap removeFromMemoryCache(String key) {
        return TextUtils.isEmpty(key) ? null : MEMORY_CACHE.remove(key);
    }

    @Override
    public void clearAllMemoryCache() {
        // The cache is static, so this empties the bitmaps cached by every instance.
        MEMORY_CACHE.evictAll();
    }

    @Override
    public File getDiskCacheDir() {
        if (this.diskCache == null) {
            KGLog.w("[sdk-log]", "[BaseCache|getDiskCacheDir]==> diskCache init failed");
            return null;
        }

        return this.diskCache.getDirectory();
    }

    /**
     * Copies the body of imgUrl into outputStream, following at most one HTTP 302 redirect, and
     * returns true only after the whole body is copied. The caller's outputStream is closed in the
     * finally block in every case.
     */
    private boolean getStreamFromUrl(String imgUrl, OutputStream outputStream) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            URL url = new URL(imgUrl);
            conn = (HttpURLConnection) url.openConnection();
            setConnection(conn);
            // getInputStream comes before getResponseCode, so for a status of 400 or above
            // HttpURLConnection throws here and the IOException branch returns false.
            inputStream = conn.getInputStream();

            int code = conn.getResponseCode();
            // Only 302 is followed, and only once: a redirect target that itself answers 302, or a
            // first answer of any other 3xx such as 301, returns false.
            if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                String redirectUrl = conn.getHeaderField("Location");
                if (TextUtils.isEmpty(redirectUrl)) {
                    return false;
                }

                // The first connection and stream are released before the redirect target is
                // opened, so the finally block has only the second pair to clean up.
                conn.disconnect();
                conn = null;
                KGTools.closeIO(inputStream);
                inputStream = null;

                url = new URL(redirectUrl);
                conn = (HttpURLConnection) url.openConnection();
                setConnection(conn);
                inputStream = conn.getInputStream();

                code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    bis = new BufferedInputStream(inputStream, 1024 * 4);
                } else {
                    KGLog.w("[sdk-log]", "[BaseCache|getStreamFromUrl]==> redirect code: " + code + " ;url: " + url);
                    return false;
                }
            } else if (code == HttpURLConnection.HTTP_OK) {
                bis = new BufferedInputStream(inputStream, 1024 * 4);
            } else {
                KGLog.w("[sdk-log]", "[BaseCache|getStreamFromUrl]==> responseCode: " + code + " :url: " + imgUrl);
                return false;
            }

            // The copy uses a 2 KB buffer through 4 KB buffered streams; closing bos in the
            // finally block flushes whatever it still holds.
            bos = new BufferedOutputStream(outputStream, 1024 * 4);
            byte[] buffer = new byte[1024 * 2];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            KGLog.w("[sdk-log]", "[BaseCache|getStreamFromUrl]==> download failed: " + imgUrl, e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            KGTools.closeIO(bis, bos, outputStream, inputStream);
        }
    }

    /**
     * Sets GET and 7-second read and connect timeouts before connecting, because they must be in
     * place before connect; connect throws IOException on failure.
     */
    private void setConnection(HttpURLConnection conn) throws IOException {
        conn.setRequestMethod("GET");//设置请求方式
        conn.setReadTimeout(7000);//读取的超时时间
        conn.setConnectTimeout(7000);//设置连接超时
        //设置完成以后得连接
        conn.connect();
    }
}
