/*
 * A fluent builder that describes one load. It holds the source (a resource id, a path or a Uri,
 * set once by the constructor), the target size, placeholder and error images, transforms and the
 * result mode. into() or submit() checks that the mode fits the transforms and hands the request
 * to the shared FPWorker. The request is also set as the target view's tag, and that tag decides
 * whether a result may still be drawn. memoryCacheKey hashes everything that affects the displayed
 * bitmap, while sourceKey hashes only the source for the disk cache.
 */
package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.img_loader.interfaces.ICache;
import com.obterex.sdk.img_loader.interfaces.IFileReady;
import com.obterex.sdk.img_loader.interfaces.ITransformBitmap;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;
import com.obterex.sdk.img_loader.interfaces.IWorker;
import com.obterex.sdk.img_loader.interfaces.OnDownloadComplete;

import java.io.File;

public final class Request {

    private static final int TYPE_BITMAP = 0;
    private static final int TYPE_DRAWABLE = 1;
    private static final int TYPE_FILE = 2;
    /**
     * Shared by every request that sets no custom disk cache.
     */
    static final DefCacheImpl DEF_CACHE = new DefCacheImpl();
    static final IWorker WORKER = new FPWorker();

    /**
     * Zero means unset; into(View) fills these from the view or its layout before submitting.
     */
    int mWidth;
    int mHeight;
    final Integer mImgId;
    final String mImgPath;
    final Uri mImgUri;
    /**
     * Holds an Integer, String or File, as the overloaded setters allow; loaders branch on its
     * runtime type.
     */
    Object mError;
    Object mPlaceholder;
    Bitmap.Config mBitmapConfig;

    ITransformBitmap mTransformBitmap;
    ITransformDrawable mTransformDrawable;
    boolean mAutoMirrored;
    String mCustomKey;
    private OnDownloadComplete mDownloadCompleteCallback;
    IFileReady mFileReady;
    ICache mDiskCache;
    View mTargetView;

    /**
     * Defaults to TYPE_BITMAP (0) until asFile, asDrawable, autoMirrored or transformDrawable
     * changes it.
     */
    private int mCallbackType;
    private boolean mUseMemoryCache;
    private String mMemoryCacheKey;

    public Request(String url) {
        this.mImgPath = url;
        this.mImgId = null;
        this.mBitmapConfig = Bitmap.Config.RGB_565;
        this.mImgUri = null;
    }

    public Request(Uri imgUri) {
        this.mImgUri = imgUri;
        this.mImgPath = null;
        this.mImgId = null;
    }

    public Request(int resId) {
        this.mImgId = resId;
        this.mImgPath = null;
        this.mBitmapConfig = Bitmap.Config.RGB_565;
        this.mImgUri = null;
    }

    /**
     * 压缩长宽到该值
     *
     * @param size 宽高
     * @return me
     */
    public Request size(int size) {
        this.mHeight = size;
        this.mWidth = size;
        return this;
    }

    /**
     * 压缩长宽到该值
     *
     * @param width  宽
     * @param height 高
     * @return me
     */
    public Request size(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        return this;
    }

    /**
     * 将结果数据导出为File
     *
     * @return me
     */
    public Request asFile() {
        // File mode skips the view, placeholder and decoding; the result reaches mFileReady.
        mCallbackType = TYPE_FILE;
        return this;
    }

    public Request asBitmap() {
        mCallbackType = TYPE_BITMAP;
        return this;
    }

    /**
     * 将显示对象由Bitmap换成Drawable
     *
     * @return me
     */
    public Request asDrawable() {
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    /**
     * 占位图，参数可以为Integer或者String或者File
     *
     * @param placeholder 占位符对象
     * @return me
     */
    public Request placeholder(String placeholder) {
        mPlaceholder = placeholder;
        return this;
    }

    public Request placeholder(File placeholder) {
        mPlaceholder = placeholder;
        return this;
    }

    public Request placeholder(Integer placeholder) {
        mPlaceholder = placeholder;
        return this;
    }

    /**
     * 绘制对象镜像，必须asDrawable
     *
     * @return me
     */
    public Request autoMirrored() {
        mAutoMirrored = true;
        // Forces drawable mode; calling asBitmap() or asFile() afterwards makes submit() throw.
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    /**
     * 加载失败，显示的图片
     *
     * @param error 图片对象
     * @return me
     */
    public Request error(String error) {
        mError = error;
        return this;
    }

    public Request error(File error) {
        mError = error;
        return this;
    }

    public Request error(Integer error) {
        mError = error;
        return this;
    }

    /**
     * 设置Bitmap加载配置
     *
     * @param bitmapConfig 配置值
     * @return me
     */
    public Request config(Bitmap.Config bitmapConfig) {
        mBitmapConfig = bitmapConfig;
        return this;
    }

    /**
     * 使用内存缓存
     *
     * @return me
     */
    public Request useMemoryCache() {
        mUseMemoryCache = true;
        return this;
    }

    /**
     * 自定义KEY
     *
     * @param key 自定义key，唯一
     * @return me
     */
    public Request setCustomKey(String key) {
        this.mCustomKey = key;
        return this;
    }

    /**
     * 自定义磁盘缓存区
     *
     * @param cache 自定义缓存区
     * @return me
     */
    public Request setDiskCache(BaseCache cache) {
        this.mDiskCache = cache;
        return this;
    }

    /**
     * 自定义Bitmap转换，接在解码后，内存缓存前
     *
     * @param fitter bitmap转换器
     * @return me
     */
    public Request transformBitmap(ITransformBitmap fitter) {
        this.mTransformBitmap = fitter;
        return this;
    }

    /**
     * 自定义Drawable转换，接在内存缓存后显示前
     *
     * @param fitter drawable转换器
     * @return me
     */
    public Request transformDrawable(ITransformDrawable fitter) {
        this.mTransformDrawable = fitter;
        // Also forces drawable mode, for the same check in submit().
        this.mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    /**
     * 设置View，开始加载
     *
     * @param view 要显示图片的View
     */
    public void into(View view) {
        // A null view starts nothing and gives no callback.
        if (view == null) {
            return;
        }

        // 1.绑定目标View
        mTargetView = view;
        // The tag is set before any work starts, so a later into() on the same view makes this
        // request's results stale.
        mTargetView.setTag(this);

        final int paddingW = view.getPaddingLeft() + view.getPaddingRight();
        final int paddingH = view.getPaddingTop() + view.getPaddingBottom();

        // 宽和高有一个为空，就取控件的宽高
        // 2.加载参数初始化
        if (mWidth > 0 && mHeight > 0) {
            checkAndCalPaddingImpact(paddingW, paddingH);
            submit();
        } else if (view.getWidth() > 0 && view.getHeight() > 0) {
            mWidth = view.getWidth();
            mHeight = view.getHeight();
            checkAndCalPaddingImpact(paddingW, paddingH);
            submit();
        } else if (isParamsValid(view.getLayoutParams())) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int width = params.width;
            int height = params.height;
            if (width > 0 && height > 0) {
                mWidth = width;
                mHeight = height;
                checkAndCalPaddingImpact(paddingW, paddingH);
                submit();
            } else {//LayoutParams里面的值有不符合规范的地方，那就Post回调去获取宽高
                postCalWidthHeightAndStartLoad(paddingW, paddingH);
            }
        } else {// LayoutParams为空或无效，Post回调去获取宽高
            // Covers null params and MATCH_PARENT, which isParamsValid rejects.
            postCalWidthHeightAndStartLoad(paddingW, paddingH);
        }
    }

    /**
     * 设置文件回调，开始加载
     *
     * @param callback 文件回调
     */
    public void into(IFileReady callback) {
        this.mFileReady = callback;
        submit();
    }

    /**
     * 提交异步任务
     */
    public void submit() {
        // Both checks throw IllegalArgumentException on the caller's thread before any work is
        // queued.
        checkAsDrawable();
        checkAutoMirrored();
        WORKER.startWork(this);
    }

    public String memoryCacheKey() {
        if (mMemoryCacheKey == null) {
            StringBuilder builder = new StringBuilder(512);
            builder.append(mCustomKey).append('&')
                    .append(mImgPath).append('&')
                    .append(mImgId).append('&')
                    .append(mImgUri).append('&')
                    .append(mWidth).append('*')
                    .append(mHeight).append('&')
                    .append(mPlaceholder).append('&')
                    .append(mError);
            if (mTransformBitmap != null) {
                builder.append('&').append(mTransformBitmap.getKey(this));
            }
            if (mTransformDrawable != null) {
                builder.append('&').append(mTransformDrawable.getKey(this));
            }
            mMemoryCacheKey = FunEncrypt.md5(builder.toString());
        }
        return mMemoryCacheKey;
    }

    private void checkAndCalPaddingImpact(int paddingW, int paddingH) {
        // Padding is removed only when both sides exceed it. For example, width 20 with 30px
        // horizontal padding keeps 20 and also leaves the height unchanged.
        if (mWidth > paddingW && mHeight > paddingH) {
            mWidth -= paddingW;
            mHeight -= paddingH;
        }
    }

    private void postCalWidthHeightAndStartLoad(final int paddingW, final int paddingH) {
        if (mTargetView != null) {
            // The task runs from the view's message queue; the width and height are taken as they
            // are then, even if still 0.
            mTargetView.post(() -> {
                mWidth = mTargetView.getWidth();
                mHeight = mTargetView.getHeight();
                checkAndCalPaddingImpact(paddingW, paddingH);
                submit();
            });
        }
    }

    /**
     * LayoutParams的宽高是否可用
     *
     * @param params 宽高参数
     * @return true可用
     */
    private boolean isParamsValid(ViewGroup.LayoutParams params) {
        // Accepts positive sizes or WRAP_CONTENT on each axis; MATCH_PARENT (-1) and null params
        // fail.
        return params != null &&
                (params.width > 0 || params.width == ViewGroup.LayoutParams.WRAP_CONTENT) &&
                (params.height > 0 || params.height == ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void checkAutoMirrored() {
        if (mAutoMirrored && mCallbackType != TYPE_DRAWABLE) {
            throw new IllegalArgumentException("[Request.checkAutoMirrored] cannot set this type: " + mCallbackType);
        }
    }

    private void checkAsDrawable() {
        if (mTransformDrawable != null && mCallbackType != TYPE_DRAWABLE) {
            throw new IllegalArgumentException("[Request.checkAsDrawable] cannot set this type: " + mCallbackType);
        }
    }

    boolean isFromNet(String url) {
        // The "http" prefix also matches https URLs.
        return url != null && url.startsWith("http");
    }

    boolean isFromAssets(String url) {
        return url != null && url.startsWith("android_asset://");
    }

    boolean isFromFile(String url) {
        return url != null && url.startsWith("file://");
    }

    boolean isFile(Object o) {
        return o instanceof File;
    }

    String toAssetsName(String url) {
        try {
            // Callers check the prefix first; a null url throws inside and is logged as null.
            return url.substring("android_asset://".length());
        } catch (Exception e) {
            FunLog.w("[Request|toAssetsName]==> not found assets file: {0}", url, e);
            return null;
        }
    }

    String toFileName(String url) {
        try {
            // Same as toAssetsName: a null url is logged and yields null.
            return url.substring("file://".length());
        } catch (Exception e) {
            FunLog.w("[Request|toFileName]==> not found file: {0}", url, e);
            return null;
        }
    }

    boolean isFromId(Object o) {
        return o instanceof Integer;
    }

    String sourceKey() {
        if (TextUtils.isEmpty(mCustomKey)) {
            // The custom key wins when non-empty; otherwise the id is used, then the path. For
            // example, id 5 hashes "5", so every size of one resource shares one disk entry.
            return FunEncrypt.md5(mImgId != null ? mImgId.toString() : mImgPath);
        } else {
            return FunEncrypt.md5(mCustomKey);
        }
    }

    String placeholderKey() {
        // Placeholders with the same string form map to one memory-cache entry.
        return FunEncrypt.md5(FunStrUtil.toString(mPlaceholder));
    }

    boolean isAsDrawable() {
        return mCallbackType == TYPE_DRAWABLE;
    }

    boolean isAsFile() {
        return mCallbackType == TYPE_FILE;
    }

    boolean isValidSource() {
        // True when a path exists or the id is positive; for example, a null path with id 0 gives
        // false.
        return !(mImgPath == null && (mImgId == null || mImgId <= 0));
    }

    boolean isUseMemoryCache() {
        return mUseMemoryCache;
    }

    Request setOnDownloadComplete(OnDownloadComplete callback) {
        this.mDownloadCompleteCallback = callback;
        return this;
    }

    void downloadComplete(File downloadFile) {
        if (mDownloadCompleteCallback != null) {
            // Passes this request along, so the callback can read its settings.
            mDownloadCompleteCallback.complete(this, downloadFile);
        }
    }

    /**
     * 文件准备好了，回调给调用方
     *
     * @param bitmapFile 返回文件
     */
    void onFileReady(File bitmapFile) {
        if (mFileReady != null) {
            // Reports the original path; requests built from an id or a Uri pass null here.
            mFileReady.onReady(bitmapFile, mImgPath);
        }
    }

    ICache cache() {
        // Falls back to the shared DEF_CACHE when no custom disk cache was set.
        return mDiskCache == null ? DEF_CACHE : mDiskCache;
    }

    @Override
    public String toString() {
        return "Request{" +
                "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mImgId=" + mImgId +
                ", mImgPath='" + mImgPath + '\'' +
                ", mImgUri='" + mImgUri + '\'' +
                ", mError=" + mError +
                ", mPlaceholder=" + mPlaceholder +
                ", mBitmapConfig=" + mBitmapConfig +
                ", mTransformBitmap=" + mTransformBitmap +
                ", mTransformDrawable=" + mTransformDrawable +
                ", mCustomKey='" + mCustomKey + '\'' +
                ", mAutoMirrored=" + mAutoMirrored +
                ", mCallbackType=" + mCallbackType +
                ", mUseMemoryCache=" + mUseMemoryCache +
                ", mMemoryCacheKey='" + mMemoryCacheKey + '\'' +
                '}';
    }
}
