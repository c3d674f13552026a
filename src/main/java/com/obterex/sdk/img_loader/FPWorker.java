/*
 * Turns one request into a displayed image or a downloaded file. startWork sends file-mode
 * requests to the downloader. Otherwise it tries the memory cache, then queues loadImage on
 * ImgLoader's decode pool. loadImage uses a disk-cache hit, a download callback or a local decode,
 * and each of these ends in loadImageComplete. That method applies the bitmap transform, fills the
 * memory cache and calls updateUI. updateUI builds a drawable or falls back to the error image,
 * then posts an UpdateViewRunnable. That runnable draws only if the view's tag is still this
 * request.
 */
package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.img_loader.interfaces.IWorker;

import java.io.File;
import java.io.FileInputStream;

class FPWorker implements IWorker {

    @Override
    public void startWork(Request request) {
        //下载图片
        if (request.isAsFile()) {
            // File mode skips memory lookup and decoding entirely; the downloader receives the
            // whole request.
            ImgLoader.downloaderImpl().download(request);
            return;
        }

        //图片是否已经缓存在内存中了
        if (fromMemoryCacheLoadSuccess(request)) {
            return;
        }
        //加载图片
        ImgLoader.startLoadImage(() -> loadImage(request));
    }

    @Override
    public void loadImage(Request request) {
        //图片是否已经缓存在内存中了
        if (fromMemoryCacheLoadSuccess(request)) {
            return;
        }

        Bitmap bitmap;
        // Only paths starting with "http" (so https too) use the disk cache and downloader; id,
        // asset, file and Uri sources all take the local branch.
        if (request.isFromNet(request.mImgPath)) {
            String sourceKey = request.sourceKey();
            // The disk cache is keyed by sourceKey, which ignores size and transforms, so one
            // cached file serves every variant of the same source.
            bitmap = request.cache().getBitmapFromDist(sourceKey, request);
            if (bitmap != null) {
                loadImageComplete(request, bitmap);
                return;
            }

            //发送占位图
            if (request.mPlaceholder != null && !TextUtils.isEmpty(request.mImgPath)) {
                Bitmap placeholder = loadPlaceholder(request, request.placeholderKey());
                deliveryPlaceholderToUIThread(request, placeholder);
            }

            // The file may be null on failure; loadLocalFile then returns null and updateUI falls
            // back to the error image.
            ImgLoader.downloaderImpl().download(request, (downloadRequest, file) -> {
                Bitmap fileBitmap = loadLocalFile(downloadRequest, file);
                loadImageComplete(downloadRequest, fileBitmap);
            });
            // 只要是本地图片
        } else {
            // A resource id takes priority over a path; loadLocalResource returns null for sources
            // it does not recognise.
            bitmap = request.mImgId != null ? loadLocalId(request, request.mImgId) :
                    loadLocalResource(request, request.mImgPath);
            loadImageComplete(request, bitmap);
        }
    }

    @Override
    public void loadImageComplete(Request request, Bitmap bitmap) {
        //转换Bitmap
        if (bitmap != null && request.mTransformBitmap != null) {
            bitmap = request.mTransformBitmap.transform(request, bitmap);
        }

        //添加到内存缓存
        if (bitmap != null && request.isUseMemoryCache()) {
            request.cache().addToMemoryCache(request.memoryCacheKey(), bitmap);
        }

        //更新UI界面
        updateUI(request, bitmap);

    }

    @Override
    public void updateUI(Request request, Bitmap bitmap) {
        //转换Drawable
        Drawable drawable = null;
        // The drawable transform runs on every display, including memory hits, because drawables
        // are never cached.
        if (bitmap != null && request.mTransformDrawable != null) {
            drawable = request.mTransformDrawable.transform(request, bitmap);
            //回收Bitmap
            if (drawable != null && request.mTransformDrawable.isCreateBitmap() && !bitmap.isRecycled() && !request.isUseMemoryCache()) {
                bitmap.recycle();
            }
        }

        //图片源为空，或者请求失败的情况
        if (drawable == null) {

            // The error image replaces only a missing bitmap. If the drawable transform returns
            // null but a bitmap exists, the plain bitmap is shown. The error image is neither
            // transformed nor cached.
            if (bitmap == null && request.mError != null) {
                //加载本地资源Id
                if (request.isFromId(request.mError)) {
                    bitmap = loadLocalId(request, (Integer) request.mError);

                    //加载本地文件
                } else if (request.isFile(request.mError)) {
                    bitmap = loadLocalFile(request, ((File) request.mError).getPath());

                    //加载其他资源文件
                } else {
                    bitmap = loadLocalResource(request, (String) request.mError);
                }
            }

            // drawable may still be null here, which clears the view's image or background.
            if (request.isAsDrawable()) {
                if (bitmap != null) {
                    drawable = new BitmapDrawable(FunSdk.getActivity().getResources(), bitmap);
                }
                //更新View
                UpdateViewRunnable updateViewRunnable = new UpdateViewRunnable(request.mTargetView, drawable, request, true);
                ThreadUtil.runOnUI(updateViewRunnable);
            } else {
                //更新ImageView
                UpdateViewRunnable updateViewRunnable = new UpdateViewRunnable(request.mTargetView, bitmap, request, true);
                ThreadUtil.runOnUI(updateViewRunnable);
            }
            return;
        }
        //更新View
        UpdateViewRunnable updateViewRunnable = new UpdateViewRunnable(request.mTargetView, drawable, request, true);
        ThreadUtil.runOnUI(updateViewRunnable);
    }

    /**
     * Returns true only when memory caching is on and the key is present. The cached bitmap
     * already carries the bitmap transform, so it goes straight to updateUI.
     */
    private boolean fromMemoryCacheLoadSuccess(Request request) {
        if (request.isUseMemoryCache()) {
            Bitmap bitmap = request.cache().getBitmapFromMemory(request.memoryCacheKey());
            if (bitmap != null) {
                updateUI(request, bitmap);
                return true;
            }
        }
        return false;
    }

    /**
     * Tried in order: asset prefix, file prefix, then the request's Uri. An http path or an
     * unrecognised string yields null.
     */
    private Bitmap loadLocalResource(Request request, String path) {
        Bitmap bitmap = null;
        if (request.isFromAssets(path)) {
            bitmap = FPDecoder.decodeFromAssets(request.toAssetsName(path), request.mBitmapConfig, request.mWidth, request.mHeight);
        } else if (request.isFromFile(path)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (isHasVideo(type)) {
                bitmap = FPDecoder.decodeVideoFromUri(path);
            } else {
                bitmap = loadLocalFile(request, request.toFileName(path));
            }

        } else if (request.mImgUri != null) {
            // The content resolver supplies the type; a null type is decoded as an image.
            String type = FunSdk.getAppContext().getContentResolver().getType(request.mImgUri);
            if (isHasVideo(type)) {
                bitmap = FPDecoder.decodeVideoFromUri(request.mImgUri);
            } else {
                bitmap = FPDecoder.decodeFromUri(request.mImgUri, request.mBitmapConfig, request.mWidth, request.mHeight);

            }
        }
        return bitmap;
    }

    /**
     * For example, "video/mp4" gives true, while "image/png" and null give false.
     */
    public boolean isHasVideo(String type) {
        if (type != null && type.startsWith("video")) {
            return true;
        } else {
            return false;
        }
    }

    private Bitmap loadLocalFile(Request request, File file) {
        return file == null ? null : loadLocalFile(request, file.getPath());
    }

    /**
     * The stream exists only to hand its descriptor to the decoder. Any failure, such as a missing
     * file or a bad decode, is logged and returns null. The stream is closed on every path.
     */
    private Bitmap loadLocalFile(Request request, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        FileInputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = new FileInputStream(path);
            bitmap = FPDecoder.decodeFD(inputStream.getFD(), request.mBitmapConfig, request.mWidth, request.mHeight);
        } catch (Exception e) {
            FunLog.w("[FPWorker|loadLocalFile] load file failed: {0}", request, e);
        } finally {
            FunIOUtil.close(inputStream);
        }
        return bitmap;
    }

    private Bitmap loadLocalId(Request request, Integer imgId) {
        return FPDecoder.decodeFromRes(imgId, request.mBitmapConfig, request.mWidth, request.mHeight);
    }

    /**
     * With memory caching on, the placeholder is stored under placeholderKey rather than the image
     * key, so requests with the same placeholder can share one bitmap.
     */
    private Bitmap loadPlaceholder(Request request, String key) {
        Bitmap bitmap = null;

        try {
            if (request.isUseMemoryCache()) {
                bitmap = request.cache().getBitmapFromMemory(key);
                if (bitmap == null) {
                    if (request.isFromId(request.mPlaceholder)) {
                        bitmap = loadLocalId(request, (Integer) request.mPlaceholder);
                    } else if (request.isFile(request.mPlaceholder)) {
                        bitmap = loadLocalFile(request, ((File) request.mPlaceholder).getPath());
                    } else {
                        bitmap = loadLocalResource(request, (String) request.mPlaceholder);
                    }

                    if (bitmap != null) {
                        request.cache().addToMemoryCache(key, bitmap);
                    }
                }


            } else if (request.isFromId(request.mPlaceholder)) {
                bitmap = loadLocalId(request, (Integer) request.mPlaceholder);
            } else if (request.isFile(request.mPlaceholder)) {
                bitmap = loadLocalFile(request, ((File) request.mPlaceholder).getPath());
            } else {
                bitmap = loadLocalResource(request, (String) request.mPlaceholder);
            }
        } catch (Exception e) {
            // Failures only cost the placeholder; the caller still delivers the null result and
            // the real load goes on.
            FunLog.w("[FPWorker|loadPlaceholder] load placeholder failed, placeholder: {0}", request.mPlaceholder, e);
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Requests without a view get no placeholder. An ImageView in bitmap mode gets the raw bitmap;
     * drawable mode or another view type gets it wrapped.
     */
    private void deliveryPlaceholderToUIThread(Request request, Bitmap bitmap) {
        if (request.mTargetView == null) {
            return;
        }

        if (request.mTargetView instanceof ImageView && !request.isAsDrawable()) {
            UpdateViewRunnable updateViewRunnable = new UpdateViewRunnable(request.mTargetView, bitmap, request, false);
            ThreadUtil.runOnUI(updateViewRunnable);
        } else {
            // Drawable-mode requests and non-ImageView targets get a drawable, matching what
            // UpdateViewRunnable does for drawable mode.
            BitmapDrawable drawable = new BitmapDrawable(request.mTargetView.getResources(), bitmap);
            UpdateViewRunnable updateViewRunnable = new UpdateViewRunnable(request.mTargetView, drawable, request, false);
            ThreadUtil.runOnUI(updateViewRunnable);
        }

    }

    /**
     * A one-shot UI-thread update carrying either a bitmap or a drawable. Which one is drawn is
     * decided by the request's mode when it runs.
     */
    private static class UpdateViewRunnable implements Runnable {
        private final View target;
        private final Bitmap bitmap;
        private final Drawable drawable;
        private final Request tag;
        private final boolean isBitmap;
        private final boolean isClearTag;

        private UpdateViewRunnable(View target, Bitmap bitmap, Request tag, boolean isClearTag) {
            this.target = target;
            this.bitmap = bitmap;
            this.drawable = null;
            this.tag = tag;
            this.isBitmap = true;
            this.isClearTag = isClearTag;
        }

        private UpdateViewRunnable(View target, Drawable drawable, Request tag, boolean isClearTag) {
            this.target = target;
            this.bitmap = null;
            this.drawable = drawable;
            this.tag = tag;
            this.isBitmap = false;
            this.isClearTag = isClearTag;
        }

        @Override
        public void run() {
            // The identity check drops stale results: a later into() on the same view replaces the
            // tag. Clearing the tag on final delivery makes any later update from this request a
            // no-op.
            if (target != null && target.getTag() == tag) {
                if (isClearTag) {
                    target.setTag(null);
                }
                try {
                    if (tag.isAsDrawable()) {
                        // setAutoMirrored exists only from KitKat (API 19), hence the version
                        // check.
                        if (drawable != null && tag.mAutoMirrored && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            drawable.setAutoMirrored(true);
                        }
                        if (target instanceof ImageView) {
                            ((ImageView) target).setImageDrawable(drawable);
                        } else {
                            // Views that are not ImageViews show the drawable as their background.
                            target.setBackground(drawable);
                        }
                    } else {
                        ((ImageView) target).setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    FunLog.e("[FPWorker|UpdateViewRunnable] failed", e);
                }
            }
        }

        @Override
        public String toString() {
            return "UpdateViewRunnable{" +
                    "target=" + target +
                    ", bitmap=" + bitmap +
                    ", drawable=" + drawable +
                    ", isBitmap=" + isBitmap +
                    ", isClearTag=" + isClearTag +
                    '}';
        }
    }

}
