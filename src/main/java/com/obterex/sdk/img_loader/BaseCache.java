/*
 * Keeps images in two tiers: one LruCache of decoded bitmaps held in a static field and shared by
 * every instance, and a per-instance DiskLruCache whose directory and version come from the
 * subclass. A network fetch registers its request under the key, and only the first request for
 * that key downloads through ImgLoader.download into a disk-cache editor. The editor is then
 * committed or aborted, and the resulting file, or null, goes to every request queued on that key.
 * The constructor calls both abstract methods, so they run before any subclass field initializer.
 */
package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.img_loader.cache.DiskLruCache;
import com.obterex.sdk.img_loader.interfaces.ICache;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseCache implements ICache {

    /**
     * Sized in kilobytes, and static, so every BaseCache subclass fills and evicts the same
     * entries.
     */
    private static LruCache<String, Bitmap> sMemoryCache;

    private DiskLruCache mDiskCache;
    /**
     * Maps each key to the requests waiting on its download. It is created lazily and only touched
     * inside the two synchronized methods.
     */
    private LinkedHashMap<String, List<Request>> mCurrentNetTasks;

    static {
        // Budget in KB is one sixteenth of the max heap. For example, 256 MB gives 262144 KB / 16
        // = 16384 KB.
        final int cacheSize = (int)(Runtime.getRuntime().maxMemory() / 1024 / 8 / 2);
        sMemoryCache = new LruCache<String, Bitmap>(cacheSize){

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measures in KB to match the budget. A 100x100 ARGB_8888 bitmap has 400 row bytes
                // * 100 = 40000 bytes, which counts as 39; anything under 1 KB counts as 0.
                return (value.getRowBytes() * value.getHeight()) / 1024;
            }
        };
    }

    protected BaseCache() {
        try {
            // Long.MAX_VALUE places no practical size cap on the disk cache. If opening fails,
            // only a log is written and mDiskCache stays null.
            mDiskCache = DiskLruCache.open(initDiskCacheDir(), getDiskCacheVersion(), Long.MAX_VALUE);
        } catch (Exception e) {
            FunLog.e("[BaseCache] create disk cache failed", e);
        }
    }

    @Override
    public File getFileFromDisk(String key) {
        return mDiskCache.getFile(key);
    }

    @Override
    public void getFileFromNet(String key, Request request) {
        // Later requests for a key already downloading are only added to its list and return at
        // once; they are notified when the first request's download ends.
        if (!checkIsNewTaskAndAddToList(request, key)) return;
        DiskLruCache.Editor edit = null;
        boolean editDone = false;
        try {
            edit = mDiskCache.edit(key);
            File diskFile = null;
            // With no editor, no download happens and diskFile stays null, so every waiting
            // request receives null.
            if (edit == null) {
                FunLog.d("[BaseCache|getFileFromNet] read disk cache failed: {0}", request.mImgPath);
            } else {
                OutputStream outputStream = edit.newOutputStream();
                boolean download = ImgLoader.download(request.mImgPath, outputStream);
                if (download) {
                    edit.commit();
                } else {
                    edit.abort();
                }
                // Set after commit or abort so the catch block does not abort the same editor a
                // second time.
                editDone = true;
                mDiskCache.flush();
                diskFile = edit.getOutputFile();
            }
            dispenseDownloadResult(key, diskFile);
        } catch (Exception e) {
            FunLog.w("[BaseCache|getFileFromNet] {0}", request, e);
            if (edit != null && !editDone) {
                try {
                    edit.abort();
                } catch (Exception ignored) {
                }
            }
            // Removing the key here lets the next request for it start a fresh download instead of
            // joining a dead list.
            dispenseDownloadResult(key, null);
        }
    }

    private synchronized boolean checkIsNewTaskAndAddToList(Request request, String key) {
        if (mCurrentNetTasks == null) {
            mCurrentNetTasks = new LinkedHashMap<>();
        }
        List<Request> requests = mCurrentNetTasks.get(key);
        boolean isNew;
        if (requests == null) {
            isNew = true;
            requests = new ArrayList<>();
            requests.add(request);
            mCurrentNetTasks.put(key, requests);
        } else {
            isNew = false;
            requests.add(request);
        }
        return isNew;
    }

    /**
     * Callbacks run while the instance lock is held, so threads registering new requests wait
     * until every downloadComplete returns.
     */
    private synchronized void dispenseDownloadResult(String key, File diskFile) {
        if (mCurrentNetTasks == null) return;
        List<Request> requests = mCurrentNetTasks.remove(key);
        if (requests != null && !requests.isEmpty()) {
            for (Request request : requests) {
                request.downloadComplete(diskFile);
            }
        } else {
            FunLog.w("[BaseCache|dispenseDownloadResult] not found task queue: {0}", key);
        }
    }

    @Override
    public Bitmap getBitmapFromDist(String key, Request request) {
        File file = mDiskCache.getFile(key);
        if (file == null) return null;
        try {
            FileInputStream fis = new FileInputStream(file);
            // Decodes a downsampled bitmap using the request's config and target size.
            Bitmap decodeFD = FPDecoder.decodeFD(fis.getFD(), request.mBitmapConfig, request.mWidth, request.mHeight);
            FunIOUtil.close(fis);
            return decodeFD;
        } catch (Exception e) {
            FunLog.w("[BaseCache|loadBitmapFromDisk] decode failed: {0}", request, e);
            return null;
        }
    }

    @Override
    public void addToMemoryCache(String key, Bitmap bitmap) {
        if (bitmap != null && !TextUtils.isEmpty(key)) {
            // An existing live entry is kept. Because getBitmapFromMemory evicts a recycled entry,
            // a recycled one is replaced.
            Bitmap b = getBitmapFromMemory(key);
            if (b == null){
                sMemoryCache.put(key, bitmap);
            }
        }
    }

    @Override
    public Bitmap getBitmapFromMemory(String key) {
        if (TextUtils.isEmpty(key)) return null;
        Bitmap bitmap = sMemoryCache.get(key);
        // Recycled bitmaps are evicted so callers never receive one.
        if (bitmap != null && bitmap.isRecycled()) {
            removeFromMemory(key);
            return null;
        }
        return bitmap;

    }

    @Override
    public Bitmap removeFromMemory(String key) {
        if (TextUtils.isEmpty(key)) return null;
        return sMemoryCache.remove(key);
    }

    @Override
    public void clearAllMemory() {
        // The memory cache is static, so this clears the entries for every instance.
        sMemoryCache.evictAll();
    }

    @Override
    public File getDiskCacheDir() {
        return mDiskCache.getDirectory();
    }

    /**
     * @return version passed to the disk cache when it is opened
     */
    public abstract String getDiskCacheVersion();

    public abstract File initDiskCacheDir();

}
