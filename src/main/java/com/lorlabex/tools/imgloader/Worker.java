/*
 * Loads an image described by a Request and puts the result into its target view on the UI thread.
 * startWork hands file-only requests to the downloader and serves memory-cache hits at once;
 * otherwise it queues handleDiffTypeImage through ImgLoader.startLoad. From there a GIF request on
 * a GifImageView takes the Movie path, and everything else takes the Bitmap path: disk cache,
 * download, resource id, assets, file, video or content uri. Both paths end in a *Complete method
 * that can restart the request, substitute the error image, and post a runnable. The runnable only
 * touches a view whose tag is still that same Request object.
 */
package com.lorlabex.tools.imgloader;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.imgloader.interfaces.IWorker;
import com.lorlabex.tools.imgloader.interfaces.SimpleTarget;
import com.lorlabex.tools.imgloader.widget.GifImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds no state besides the log tag, so everything about a load, including the retry flag and the
 * cache, is carried by the Request passed along every call.
 */
public class Worker implements IWorker {

    private static final String TAG = "[sdk-log]";

    @Override
    public void startWork(final Request request) {
        // File requests are never decoded here; the downloader reports straight to the request's
        // own SimpleTarget.
        if (request.isAsFile()) { //download to file.
            ImgLoader.getDownloader().download(request, request.mSimpleTarget);
            return;
        }
        // A memory hit skips the load queue entirely, though loadBitmapComplete still posts the
        // view update to the UI thread.
        if (request.isUseRAMCache()) { //try to get from memory cache first.
            final Bitmap target = request.cache().getFromMemoryCache(request.ramCacheKey());
            if (target != null) {
                loadBitmapComplete(request, target);
                return;
            }
        }
        ImgLoader.startLoad(new Runnable() {
            @Override
            public void run() {
                handleDiffTypeImage(request);
            }
        });
    }

    /**
     * All four conditions must hold for the Movie path, and the suffix test is case-sensitive: a
     * path ending in ".GIF", or a ".gif" aimed at a plain ImageView, is decoded as a static bitmap
     * instead.
     */
    private void handleDiffTypeImage(Request request) {
        if (request.isAsGif() && request.mImgPath != null
                && request.mImgPath.endsWith(".gif") && request.mTargetView instanceof GifImageView) {
            // When the load is skipped, nothing is posted, so the view keeps its tag and its
            // current Movie.
            if (((GifImageView) request.mTargetView).getMovieIfFromSrcPath(request.mImgPath) == null) { //skip loading if the view already holds a Movie from the same path.
                loadSrcGifOnThread(request);
            }
            return;
        }
        loadSrcImageOnThread(request);
    }

    @Override
    public void loadSrcImageOnThread(final Request request) {
        // The cache is checked again because this method is public and can run later than
        // startWork, after another load has filled the same key.
        if (request.isUseRAMCache()) { //get the original image from memory cache.
            final Bitmap target = request.cache().getFromMemoryCache(request.ramCacheKey());
            if (target != null) {
                loadBitmapComplete(request, target);
                return;
            }
        }

        if (request.isFromNet(request.mImgPath)) { //load from disk, network.
            String path = request.sourceKey();
            // A disk hit still goes through loadSrcImageComplete, so it gets the retry check, the
            // transform and the memory-cache insert like a fresh download.
            Bitmap target = request.cache().loadBitmapFromDisk(request, path);
            if (target != null) {
                loadSrcImageComplete(request, target);
                return;
            }
            // The placeholder is shown only when the image is missing from disk and must be
            // fetched, not for local sources or disk hits.
            if (request.mPlaceholder != null && !TextUtils.isEmpty(request.mImgPath)) { //display a placeholder.
                Bitmap holder = loadPlaceholder(request, request.placeholderKey());
                deliveryPlaceholderToUIThread(request, holder);
            }

            ImgLoader.getDownloader().download(request, new SimpleTarget<File>() {
                @Override
                public void onReady(final File file, String u) {
                    // A null file means the download produced nothing; passing null routes the
                    // request to the error image.
                    if (file == null) {
                        loadSrcImageComplete(request, null);
                        return;
                    }
                    Bitmap target = loadLocalFile(request, file.getPath());
                    loadSrcImageComplete(request, target);
                }
            });

        } else {
            Bitmap target = null;
            // A resource id takes priority over mImgPath when both are set.
            if (request.mImgId != null) { //load from resource id.
                target = loadLocalId(request, request.mImgId);
            } else { //load from assets, file, video or uri.
                target = loadLocalResource(request, request.mImgPath);
            }
            loadSrcImageComplete(request, target);
        }
    }

    @Override
    public void loadSrcImageComplete(Request request, Bitmap target) {
        // The retry check runs before anything else, so a restarted request drops this result
        // without caching or showing it.
        if (checkIsNeedRetry(request)) {
            return;
        }

        if (target == null && request.isValidSource()) {
            if (KGLog.isLogI()) KGLog.i(TAG, "[Worker|loadSrcImageComplete]==> the original image could not be loaded: ", request);
        }

        // Captured before the error image is substituted, so an error image is never stored under
        // the source's ramCacheKey.
        boolean fromSource = target != null;
        /// Whether the error placeholder is an image to be loaded or a placeholder image is required.
        if (target == null && request.mError != null) {
            // The error image is decoded with the request's own config, width and height, the same
            // as the source would have been.
            if (request.isFromId(request.mError)) {
                target = loadLocalId(request, (Integer) request.mError);

            } else if (request.isFile(request.mError)) {
                target = loadLocalFile(request, ((File) request.mError).getPath());

            } else {
                target = loadLocalResource(request, (String) request.mError);
            }
        }

        /// Does it need to be transform first ?
        if (target != null && request.mTransformBitmap != null) {
            // The bitmap transform applies to the error image as well as to a loaded source.
            target = request.mTransformBitmap.transform(request, target);
        }

        /// Add to the memory cache first, then stay in memory when displaying the UI.
        if (target != null && fromSource && request.isUseRAMCache()) {
            request.cache().addToMemoryCache(request.ramCacheKey(), target);
        }

        loadBitmapComplete(request, target);
    }

    @Override
    public void loadBitmapComplete(Request request, Bitmap target) {
        // With asDrawable, a null bitmap becomes a null drawable, which clears the view.
        // mTransformDrawable, when set, replaces the plain BitmapDrawable wrapping.
        if (request.isAsDrawable()) {
            Drawable drawable = null;
            if (target != null) {
                drawable = request.mTransformDrawable == null
                        ? new BitmapDrawable(KGTools.getActivity().getResources(), target)
                        : request.mTransformDrawable.transform(request, target);
            }
            // isClearTag is true for a final result, so once it is shown, later runnables for this
            // request fail the tag check.
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, drawable, request, true, request.autoMirrored));
        } else {
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, target, request, true, request.autoMirrored));
        }
    }

    private void loadSrcGifOnThread(final Request request) {
        if (request.isFromNet(request.mImgPath)) { //find movie from disk, network.
            String path = request.sourceKey();
            // GIFs are looked up as raw files on disk, not as decoded bitmaps, because Movie needs
            // the original byte stream.
            File source = request.cache().findFileFromDisk(path);
            if (source != null) {
                loadSrcGifComplete(request, loadGifFromDisk(request, source));
                return;
            }

            ImgLoader.getDownloader().download(request, new SimpleTarget<File>() {
                @Override
                public void onReady(final File file, String u) {
                    if (file == null) {
                        // A failed GIF download falls back to the Bitmap path, so the error image
                        // reaches the view through UpdateViewRunnable rather than setGifResource.
                        loadSrcImageComplete(request, null);
                        return;
                    }
                    loadSrcGifComplete(request, loadGifFromDisk(request, file));
                }
            });

        } else { //find movie from local resource.
            loadSrcGifComplete(request, loadLocalGif(request));
        }
    }

    /**
     * Unlike the Bitmap path, no transform is applied and nothing is added to the memory cache.
     */
    private void loadSrcGifComplete(Request request, Movie target) {
        if (checkIsNeedRetry(request)) {
            return;
        }

        Bitmap obj = null;
        /// Image cannot be loaded or error placeholder is not Movie.
        if (target == null && request.mError != null) {
            if (request.isFromId(request.mError)) {
                obj = loadLocalId(request, (Integer) request.mError);

            } else if (request.isFile(request.mError)) {
                obj = loadLocalFile(request, ((File) request.mError).getPath());

            } else {
                obj = loadLocalResource(request, (String) request.mError);
            }
        }
        // The cast relies on handleDiffTypeImage having already checked that the target view is a
        // GifImageView.
        ThreadUtil.runOnUI(new UpdateGifViewRunnable((GifImageView) request.mTargetView, target, obj, request));
    }

    private Movie loadGifFromDisk(Request request, File file) {
        try {
            // The opened stream is closed by the finally block in loadGifFromInputStream.
            return loadGifFromInputStream(request, new FileInputStream(file));

        } catch (FileNotFoundException e) {
            KGLog.w(TAG, "[Worker|loadGifFromDisk]==> open file failed from disk: " + file);
        }
        return null;
    }

    private Movie loadLocalGif(Request request) {
        InputStream input = null;
        // Only assets and file paths open a stream; for any other path, input stays null.
        if (request.isFromAssets(request.mImgPath)) {
            String assetsName = request.toAssetsName(request.mImgPath);
            try {
                input = KGTools.getActivity().getAssets().open(assetsName, AssetManager.ACCESS_RANDOM);
            } catch (IOException e) {
                KGLog.w(TAG, "[Worker|loadLocalGif]==> open assets failed: " + request.mImgPath);
            }

        } else if (request.isFromFile(request.mImgPath)) {
            String fileName = request.toFileName(request.mImgPath);
            try {
                input = new FileInputStream(fileName);
            } catch (Exception e) {
                KGLog.w(TAG, "[Worker|loadLocalGif]==> open file failed: " + request.mImgPath);
            }
        }
        return loadGifFromInputStream(request, input);
    }

    /**
     * The checks run in order: assets, then file, then content uri. The uri branch ignores the
     * path argument and uses request.mImgUri, so an error or placeholder string that is neither an
     * assets nor a file path falls back to that uri. If nothing matches, the result is null.
     */
    private Bitmap loadLocalResource(Request request, String path) {
        Bitmap target = null;
        //from assets
        if (request.isFromAssets(path)) {
            String assetsName = request.toAssetsName(path);
            target = ImgLoader.getDecoder().decodeFromAssets(assetsName, request.mBitmapConfig, request.width, request.height);

        } else if (request.isFromFile(path)) {
            // For example, "/sdcard/a.mp4" gives the extension "mp4" and the MIME type
            // "video/mp4", so a frame is taken through decodeVideoFromUri. That branch passes the
            // path as given, not the toFileName result.
            final String suffix = MimeTypeMap.getFileExtensionFromUrl(path);
            final String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
            if (isHasVideo(mimeTypeFromExtension)) {
                target = ImgLoader.getDecoder().decodeVideoFromUri(path);
            } else {
                //from file
                String fileName = request.toFileName(path);
                target = loadLocalFile(request, fileName);
            }
        } else if (request.mImgUri != null) {
            final ContentResolver contentResolver = KGTools.getAppContext().getContentResolver();
            // getType can return null for an unknown uri; isHasVideo treats null as not video.
            final String type = contentResolver.getType(request.mImgUri);
            if (isHasVideo(type)) {
                target = ImgLoader.getDecoder().decodeVideoFromUri(request.mImgUri);
            } else { //from uri
                target = ImgLoader.getDecoder().decodeFromUri(request.mImgUri, request.mBitmapConfig, request.width, request.height);
            }
        }
        return target;
    }

    /**
     * For example, "video/mp4" gives true, while "image/png" and null give false.
     */
    public boolean isHasVideo(String type) {
        return type != null && type.startsWith("video");
    }

    /*new FileInputStream*/
    private Bitmap loadLocalFile(Request request, String path) {
        Bitmap target = null;
        FileInputStream input = null;
        try {
            if (!TextUtils.isEmpty(path)) {
                input = new FileInputStream(path);
                target = ImgLoader.getDecoder().decodeFD(input.getFD(), request.mBitmapConfig, request.width, request.height);
            }
        } catch (Exception e) {
            KGLog.w(TAG, "[Worker|loadLocalFile]==> load file failed: " + request, e);
        } finally {
            KGTools.closeIO(input);
        }
        return target;
    }

    /**
     * Closes the stream in every case, so callers must not reuse it. A decode failure returns
     * null.
     */
    private Movie loadGifFromInputStream(Request request, InputStream is) {
        try {
            return Movie.decodeStream(is);
        } catch (Exception e) {
            KGLog.w(TAG, "[Worker|loadGifFromInputStream]==> load gif failed: " + request, e);
        } finally {
            KGTools.closeIO(is);
        }
        return null;
    }

    private Bitmap loadLocalId(Request request, Integer id) {
        return ImgLoader.getDecoder().decodeFromRes(id, request.mBitmapConfig, request.width, request.height);
    }

    /**
     * Placeholders are cached under placeholderKey, separate from the source's ramCacheKey. The
     * type dispatch matches the error image: Integer means a resource id, File means a file, and
     * anything else is treated as a String path.
     */
    private Bitmap loadPlaceholder(Request request, String key) {
        Bitmap target = null;
        try {
            if (request.isUseRAMCache()) {
                target = request.cache().getFromMemoryCache(key);
                if (target == null) {
                    if (request.isFromId(request.mPlaceholder)) { ///res.
                        target = loadLocalId(request, (Integer) request.mPlaceholder);

                    } else if (request.isFile(request.mPlaceholder)) {
                        target = loadLocalFile(request, ((File) request.mPlaceholder).getPath());

                    } else {
                        target = loadLocalResource(request, (String) request.mPlaceholder);
                    }
                    if (target != null) {
                        request.cache().addToMemoryCache(key, target);
                    }
                }
            } else {
                if (request.isFromId(request.mPlaceholder)) { ///res.
                    target = loadLocalId(request, (Integer) request.mPlaceholder);

                } else if (request.isFile(request.mPlaceholder)) {
                    target = loadLocalFile(request, ((File) request.mPlaceholder).getPath());

                } else {
                    target = loadLocalResource(request, (String) request.mPlaceholder);
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed cast of mPlaceholder, is logged and yields a null
            // placeholder.
            KGLog.w(TAG, "[Worker|loadPlaceholder]==> load placeholder failed, placeholder: " + request.mPlaceholder, e);
        }
        return target;
    }

    private boolean checkIsNeedRetry(Request request) {
        // Returning true tells the caller to discard its result. The restart goes through
        // startWork, so the memory check and queueing happen again.
        if (request.mNeedRetry) {
            //When re-executing, you must restore this flag, otherwise it will be generate a problem.
            request.mNeedRetry = false;
            ImgLoader.getWorker().startWork(request);
            return true;
        }
        return false;
    }

    private void deliveryPlaceholderToUIThread(Request request, Bitmap target) {
        // A placeholder goes to an ImageView as a bitmap, and to other views as a BitmapDrawable.
        // isClearTag is false so the tag survives and the final result can still be applied.
        if (request.mTargetView == null) {
            return;
        }
        if (request.mTargetView instanceof ImageView) {
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, target, request, false, request.autoMirrored));
        } else {
            Drawable drawable = new BitmapDrawable(request.mTargetView.getResources(), target);
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, drawable, request, false, request.autoMirrored));
        }
    }

    /**
     * Runs on the UI thread and carries either a bitmap or a drawable, depending on which
     * constructor built it. isBitmap records which one, but only toString reads it.
     */
    private static class UpdateViewRunnable implements Runnable {

        private final View target;

        private final Bitmap bitmap;

        private final Drawable drawable;

        private final Request tag;

        private final boolean isBitmap;

        private final boolean isClearTag;

        private boolean autoMirrored;

        private UpdateViewRunnable(View target, Bitmap bitmap, Request tag, boolean isClearTag, boolean autoMirrored) {
            this.target = target;
            this.bitmap = bitmap;
            drawable = null;
            this.tag = tag;
            isBitmap = true;
            this.isClearTag = isClearTag;
            this.autoMirrored = autoMirrored;
        }

        private UpdateViewRunnable(View target, Drawable drawable, Request tag, boolean isClearTag, boolean autoMirrored) {
            this.target = target;
            bitmap = null;
            this.drawable = drawable;
            this.tag = tag;
            isBitmap = false;
            this.isClearTag = isClearTag;
            this.autoMirrored = autoMirrored;
        }

        @Override
        public void run() {
            // The identity comparison drops results for a view that has since been tagged with a
            // different request, or whose tag a final result has already cleared.
            if (target == null || target.getTag() != tag) {
                return;
            }
            if (isClearTag) target.setTag(null);
            try {
                // The branch follows the request's asDrawable setting, not isBitmap. An ImageView
                // gets the drawable as its image, and any other view gets it as its background.
                if (tag.isAsDrawable()) {
                    // setAutoMirrored exists only from KitKat on, so older devices show the
                    // drawable unmirrored.
                    if (null != drawable && autoMirrored && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        drawable.setAutoMirrored(true);
                    }
                    if (target instanceof ImageView) {
                        ((ImageView) target).setImageDrawable(drawable);
                    } else {
                        target.setBackground(drawable);
                    }
                } else if (autoMirrored) {
                    BitmapDrawable bd = new BitmapDrawable(KGTools.getActivity().getResources(), bitmap);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        bd.setAutoMirrored(true);
                    }
                    ((ImageView) target).setImageDrawable(bd);
                } else {
                    ((ImageView) target).setImageBitmap(bitmap);
                }
                // Only a valid source that ended with neither a bitmap nor a drawable is logged;
                // an empty source showing nothing is expected.
                boolean nothingShown = bitmap == null && drawable == null;
                if (nothingShown && tag.isValidSource()) {
                    KGLog.w(TAG, "[Worker|NotFoundResource]==> " + this);
                }
            } catch (Exception e) {
                KGLog.e(TAG, "[Worker|UpdateViewRunnable]==> failed", e);
            }
        }

        @Override
        public String toString() {
            return "UpdateViewRunnable {"
                    + "bitmap=" + bitmap
                    + ", drawable=" + drawable
                    + ", tag=" + tag
                    + ", isBitmap=" + isBitmap
                    + ", isClearTag=" + isClearTag
                    + '}';
        }
    }

    /**
     * Posts a GIF result or its error bitmap to a GifImageView, applying the same tag check as
     * UpdateViewRunnable.
     */
    private static class UpdateGifViewRunnable implements Runnable {

        private final GifImageView target;

        private final Movie movie;

        private final Bitmap error;

        private final Request tag;

        private UpdateGifViewRunnable(GifImageView t, Movie obj, Bitmap err, Request r) {
            this.target = t;
            this.movie = obj;
            this.error = err;
            this.tag = r;
        }

        @Override
        public void run() {
            if (target == null || target.getTag() != tag) {
                return;
            }
            // The tag is always cleared here, because this runnable is only ever posted with a
            // final result, never a placeholder.
            target.setTag(null);
            // The path and size are passed along with the Movie, which is what
            // getMovieIfFromSrcPath later compares against to skip reloading.
            target.setGifResource(movie, tag.mImgPath, error, tag.width, tag.height);
        }
    }
}
