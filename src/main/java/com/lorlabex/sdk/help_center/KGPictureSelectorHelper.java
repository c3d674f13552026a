/*
 * Wraps two external libraries for the help center: PictureSelector to pick media from the device
 * gallery, with thumbnails drawn by ImgLoader, and FunUploadSDK to upload chosen files by URI.
 * Both entry points are static, and results reach the caller through the listener it passes.
 */
package com.lorlabex.sdk.help_center;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;

import java.util.List;

public class KGPictureSelectorHelper {


    /**
     * Every load variant ignores the context and any size limits and just loads the URL into the
     * view through ImgLoader. Pause and resume do nothing, so loads are not held back while the
     * grid scrolls.
     */
    private static ImageEngine imageEngine = new ImageEngine() {

        @Override
        public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
            ImgLoader.load(url).into(imageView);
        }

        @Override
        public void loadImage(@NonNull Context context, @NonNull ImageView imageView, @NonNull String url, int maxWidth, int maxHeight) {
            ImgLoader.load(url).into(imageView);
        }

        @Override
        public void loadAlbumCover(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
            ImgLoader.load(url).into(imageView);
        }

        @Override
        public void loadGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
            ImgLoader.load(url).into(imageView);
        }

        @Override
        public void pauseRequests(@NonNull Context context) {

        }

        @Override
        public void resumeRequests(@NonNull Context context) {

        }
    };

    public static void openAlbum(int selectNum, int mime, OnResultCallbackListener<LocalMedia> listener) {
        // mime 0 selects all media, 1 images and 2 videos. Any other value keeps the image
        // default.
        int mimeType = SelectMimeType.ofImage();
        if (mime == 0) {
            mimeType = SelectMimeType.ofAll();
        } else if (mime == 2) {
            mimeType = SelectMimeType.ofVideo();
        } else if (mime == 1) {
            mimeType = SelectMimeType.ofImage();
        }
        // The gallery opens on the activity from KGTools, and selectNum caps how many items the
        // user can pick.
        PictureSelector.create(KGTools.getActivity())
                .openGallery(mimeType)
                .setImageEngine(imageEngine)
                .setMaxSelectNum(selectNum)
                .forResult(listener);
    }


    public static void uploadFile(List<String> filesUris, FunUploadListener listener) {
        // The URIs are passed on as given. Upload progress and outcome reach the caller only
        // through the listener.
        FunUploadSDK.getInstance().uploadFilesByUri(filesUris, listener);
    }
}
