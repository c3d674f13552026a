/*
 * Describes one image load and carries it through the loader: builder-style setters each return
 * the same instance to record source, size, output kind, placeholder, error image, caches and
 * transforms, and into or submit hand it to ImgLoader's worker. into(View) tags the view and
 * settles the decode size first, taking an explicit size, then the measured size, then positive
 * LayoutParams values, else waiting for a View.post callback, subtracting padding when it fits.
 * The worker and Downloader later read the package-private fields and helpers: source-kind tests,
 * md5 keys for RAM and disk caches, the retry budget and the completion callback.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.imgloader.interfaces.ICache;
import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;
import com.lorlabex.tools.imgloader.interfaces.ITransformDrawable;
import com.lorlabex.tools.imgloader.interfaces.OnDownloadComplete;
import com.lorlabex.tools.imgloader.interfaces.SimpleTarget;

import java.io.File;

public final class Request {
    private boolean isSkipMemoryCache;
    /**
     * Defaults to 0, which is TYPE_BITMAP, so a request with no as* call is a bitmap request.
     */
    private int mCallbackType;
    private OnDownloadComplete mDownloadCompleteCallback;

    private static final int TYPE_BITMAP = 0;
    private static final int TYPE_DRAWABLE = 1;
    private static final int TYPE_FILE = 2;
    private static final int TYPE_GIF = 3;

    String mCustomKey;
    ICache mDiskCache;
    Object mPlaceholder;
    Object mError;
    Bitmap.Config mBitmapConfig;   // Bitmap.Config.RGB_565, Bitmap.Config.ARGB_8888
    View mTargetView;
    ITransformBitmap mTransformBitmap;
    ITransformDrawable mTransformDrawable;
    SimpleTarget mSimpleTarget;

    /**
     * Each constructor sets one source and nulls the other two.
     */
    final Integer mImgId;
    final String mImgPath;
    final Uri mImgUri;
    /**
     * Decode size; 0 means not yet known, and into(View) then fills it from the view.
     */
    int width;
    int height;

    /**
     * Remaining retries; setRetryIfAllow counts it down and raises mNeedRetry, which Downloader
     * clears when it restarts.
     */
    private int mMaxRetryCount;
    boolean mNeedRetry;
    /**
     * Memoized by ramCacheKey, so fields changed after the first call no longer change the key.
     */
    private String ramCacheKey;

    boolean autoMirrored;

    public Request(int imgId) {
        this.mImgId = imgId;
        this.mImgPath = null;
        this.mImgUri = null;
    }

    public Request(Uri uri) {
        this.mImgPath = null;
        this.mImgId = null;
        this.mImgUri = uri;
    }

    public Request(String path) {
        this.mImgPath = path;
        this.mImgId = null;
        this.mImgUri = null;
    }

    public Request size(int size) {
        this.width  = size;
        this.height = size;

        return this;
    }

    public Request size(int width, int height) {
        this.width  = width;
        this.height = height;

        return this;
    }

    public Request asFile() {
        mCallbackType = TYPE_FILE;

        return this;
    }

    public Request asBitmap() {
        mCallbackType = TYPE_BITMAP;
        return this;
    }

    public Request asDrawable() {
        mCallbackType = TYPE_DRAWABLE;
       return this;
    }

    public Request asGif() {
        mCallbackType = TYPE_GIF;
        return this;
    }

    public Request placeholder(String val) {
        this.mPlaceholder = val;

        return this;
    }

    public Request placeholder(File val) {
        this.mPlaceholder = val;

        return this;
    }

    public Request placeholder(Integer val) {
        this.mPlaceholder = val;

        return this;
    }

    public Request setAutoMirrored(boolean val) {
        this.autoMirrored = val;

        return this;
    }

    public Request error(String val) {
        this.mError = val;

        return this;
    }

    public Request error(File val) {
        this.mError = val;

        return this;
    }

    public Request error(Integer val) {
        this.mError = val;

        return this;
    }

    public Request config(Bitmap.Config val) {
        this.mBitmapConfig = val;

        return this;
    }

    public Request skipMemoryCache() {
        this.isSkipMemoryCache = true;

        return this;
    }

    /**
     * Zero or a negative count means setRetryIfAllow never sets mNeedRetry.
     */
    public Request retryCount(int count) {
        mMaxRetryCount = count;

        return this;
    }

    public Request setCustomKey(String mKey) {
        this.mCustomKey = mKey;

        return this;
    }

    public Request setDiskCache(BaseCache val) {
        this.mDiskCache = val;

        return this;
    }

    public Request transformBitmap(ITransformBitmap val) {
        this.mTransformBitmap = val;

        return this;
    }

    public Request transformDrawable(ITransformDrawable val) {
        this.mTransformDrawable = val;

        return this;
    }

    // 提交请求, 异步获取数据完成后自动赋值给View
    public void into(View targetView) {
        // A null view drops the request without submitting anything.
        if (targetView == null) return;

        this.mTargetView = targetView;
        // The view's tag now holds this request, replacing any earlier tag.
        mTargetView.setTag(this);

        int paddingHor = mTargetView.getPaddingLeft() + mTargetView.getPaddingRight();
        int paddingVer = mTargetView.getPaddingTop() + mTargetView.getPaddingBottom();
        // 1、如果本次请求的图片宽高已经确定,那么直接使用请求图片宽高即可
        if (width > 0 && height > 0) {
            // E.g. size(200, 100) with 10px padding on every side gives 180x80.
            checkAndCalPaddingImpact(paddingHor, paddingVer);
            submit();
            return;
        }

        // 2、如果图片的宽高未确定，那么先看看目标view的宽高是否确定(O有可能已经测量完毕,也有可能尚未测量完毕,没法一刀切)
        // O有可能已经测量完毕 = 那么获取其宽高,作为target view宽高
        // O也有可能尚未测量完毕 = 暂时先不提交,等测量完毕的回调之后再提交
        if (mTargetView.getWidth() > 0 && mTargetView.getHeight() > 0) {
            width  = mTargetView.getWidth();
            height = mTargetView.getHeight();
            checkAndCalPaddingImpact(paddingHor, paddingVer);
            submit();
            return;
        }

        // 3、当第二步都莫有获取到target view 的宽高时,那么尝试使用target view LayoutParams配置的宽高作为准
        if (Util.isParamsValid(mTargetView.getLayoutParams())) {
            ViewGroup.LayoutParams params = mTargetView.getLayoutParams();

            int paramWidth = params.width;
            int paramHeight = params.height;
            // MATCH_PARENT and WRAP_CONTENT are negative constants, so they fail this test just as
            // 0 does.
            if (paramWidth > 0 && paramHeight > 0) {
                width  = paramWidth;
                height = paramHeight;
                checkAndCalPaddingImpact(paddingHor, paddingVer);
                submit();
                return;
            }
        }

        // 4、走到这里就说明上面的第二步和第三步都不能获取到target view的宽高, 那么可以使用view.post来实时的获取target view的宽高后再提交
        postCalWidthHeightAndStartLoad(paddingHor, paddingVer);
    }

    // 提交请求, 异步获取数据完成后自动赋值给该接口实现类
    public void into(SimpleTarget<?> target) {
        // No size is derived here, so width and height stay as set, possibly 0, and go into the
        // key that way.
        this.mSimpleTarget = target;

        submit();
    }

    public void submit() {
        ImgLoader.getWorker().startWork(this);
    }

    /**
     * Joins every field that changes the rendered result, writing absent ones as "null", then
     * md5-hashes it; e.g. path "a.png" at 200x100 with nothing else set yields
     * "null&a.png&null&null&200*100&null&null". Width and height are read on the first call, so it
     * should first be called after the size is settled.
     */
    public String ramCacheKey() {
        if (ramCacheKey == null) {
            StringBuilder sb = new StringBuilder(512);

            sb.append(mCustomKey);
            sb.append('&');
            sb.append(mImgPath);
            sb.append('&');
            sb.append(mImgId);
            sb.append('&');
            sb.append(mImgUri);
            sb.append('&');
            sb.append(width);
            sb.append('*');
            sb.append(height);
            sb.append('&');
            sb.append(mPlaceholder);
            sb.append('&');
            sb.append(mError);

            if (mTransformBitmap != null) {
                sb.append('&');
                sb.append(mTransformBitmap.getKey(this));
            }

            if (mTransformDrawable != null) {
                sb.append('&');
                sb.append(mTransformDrawable.getKey(this));
            }

            ramCacheKey = KGTools.md5(sb.toString());
        }

        return ramCacheKey;
    }

    // padding自动从宽高中剔除
    private void checkAndCalPaddingImpact(int paddingHor, int paddingVer) {
        // Padding is removed only when both sides exceed it; e.g. a 30x30 size with 40px
        // horizontal padding stays 30x30 instead of turning non-positive.
        if (width > paddingHor && height > paddingVer) {
            width  -= paddingHor;
            height -= paddingVer;
        }
    }

    private void postCalWidthHeightAndStartLoad(final int paddingHor, final int paddingVer) {
        if (mTargetView == null) return;
        
        // 重要：把请求放到View#post中,保证在View的measure()执行完毕之后再执行请求
        mTargetView.post(new Runnable() {
            @Override
            public void run() {
                // If the view still reports 0, padding is not subtracted and the request is
                // submitted at 0x0.
                width  = mTargetView.getWidth();
                height = mTargetView.getHeight();

                checkAndCalPaddingImpact(paddingHor, paddingVer);
                submit();
            }
        });
    }

    boolean isFromNet(String url) {
        // Prefix match, so both http and https URLs count as network sources.
        return url != null && url.startsWith("http");
    }

    boolean isFromAssets(String name) {
        //"android_asset://"这个是约定的
        return name != null && name.startsWith("android_asset://");
    }

    boolean isFromFile(String path) {
        return path != null &&
                !path.startsWith("android_asset://") &&
                !path.startsWith("http") &&
                !path.startsWith("content://");
    }

    boolean isFile(Object obj) {
        return obj instanceof File;
    }

    String toAssetsName(String name) {
        try {
            // A null name, or one shorter than the prefix, throws here and ends as a logged null
            // return.
            return name.substring("android_asset://".length());
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Request|toAssetsName]==> not found assets file: " + name, e);
        }

        return null;
    }

    String toFileName(String path) {
        try {
            if (path.startsWith("file://")) {
                return path.substring(7);
            }
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Request|toFileName]==> not found file: " + path, e);
        }

        // A null path fails in startsWith, is logged, and is returned unchanged as null.
        return path;
    }

    boolean isFromId(Object obj) {
        return obj instanceof Integer;
    }

    String sourceKey() {
        // Disk key: a non-empty custom key wins, otherwise the id, then the path, is hashed; a Uri
        // is never part of this key.
        if (TextUtils.isEmpty(mCustomKey)) {
            return KGTools.md5(mImgId != null ? mImgId.toString() : mImgPath);
        } else {
            return KGTools.md5(mCustomKey);
        }
    }

    String placeholderKey() {
        return KGTools.md5(StrUtil.toString(mPlaceholder));
    }

    boolean isAsBitmap() {
        return mCallbackType == TYPE_BITMAP;
    }

    boolean isAsDrawable() {
        return mCallbackType == TYPE_DRAWABLE;
    }

    boolean isAsGif() {
        return mCallbackType == TYPE_GIF;
    }

    boolean isAsFile() {
        return mCallbackType == TYPE_FILE;
    }

    void setRetryIfAllow() {
        // Each call spends one retry; with retryCount(2), two calls set mNeedRetry and a third
        // leaves it unchanged.
        if (mMaxRetryCount > 0) {
            mMaxRetryCount--;

            mNeedRetry = true;
        }
    }

    boolean isValidSource() {
        // A Uri-only request, or an id of 0 or below, counts as invalid; Downloader uses this to
        // skip its failure log.
        return mImgPath != null || (mImgId != null && mImgId > 0);
    }

    boolean isUseRAMCache() {
        return !isSkipMemoryCache;
    }

    Request setOnDownloadComplete(OnDownloadComplete callback) {
        this.mDownloadCompleteCallback = callback;
        return this;
    }

    OnDownloadComplete downloadCompleteCallback() {
        return this.mDownloadCompleteCallback;
    }

    ICache cache() {
        // A per-request disk cache overrides the loader-wide one returned by ImgLoader.getCache.
        if (mDiskCache != null) {
            return mDiskCache;
        }
        return ImgLoader.getCache();
    }

    @Override
    public String toString() {
        return "Request {" +
                "width=" + width +
                ", height=" + height +
                ", mImgId=" + mImgId +
                ", mImgPath='" + mImgPath + '\'' +
                ", mImgUri='" + mImgUri + '\'' +
                ", mCustomKey='" + mCustomKey + '\'' +
                ", mError=" + mError +
                ", mPlaceholder=" + mPlaceholder +
                ", isSkipMemoryCache=" + isSkipMemoryCache +
                ", mCallbackType=" + mCallbackType +
                ", ramCacheKey=" + ramCacheKey +
                ", mNeedRetry=" + mNeedRetry +
                '}';
    }
}
