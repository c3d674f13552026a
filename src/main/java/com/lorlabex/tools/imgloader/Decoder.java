/*
 * Turns image sources (file descriptors, assets, resources, content URIs and video files) into
 * Bitmaps, and wraps a bitmap in a NinePatchDrawable built from a hand-written chunk. The
 * still-image paths share a two-pass pattern. A bounds-only decode fills outWidth and outHeight,
 * calInSampleSize turns those and the requested size into an integer sample factor, and a second
 * decode produces the scaled bitmap. Failures are logged and reported as a null result, not
 * thrown. Asset and resource decoding go through KGTools.getActivity(), and URI and video decoding
 * through KGTools.getAppContext().
 */
package com.lorlabex.tools.imgloader;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.interfaces.IDecoder;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Decoder implements IDecoder {

    @Override
    public Bitmap decodeFD(FileDescriptor fd, Bitmap.Config config, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            options.inSampleSize = calInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Decoder|decodeFD]==> decode failed", e);
        }
        return null;
    }

    @Override
    public Bitmap decodeFromAssets(String imgPath, Bitmap.Config config, int reqWidth, int reqHeight) {
        if (TextUtils.isEmpty(imgPath)) {
            return null;
        }

        Bitmap bitmap = null;
        InputStream inputStream = null;
        InputStream singleInputStream = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            // If the ACCESS_RANDOM stream supports mark, the bounds pass and the real decode share
            // it via mark and reset; otherwise a second stream on the same asset is opened for the
            // real decode.
            inputStream = KGTools.getActivity().getAssets().open(imgPath, AssetManager.ACCESS_RANDOM);
            if (inputStream.markSupported()) {
                // available() serves as the read limit, so the bounds pass can read that many
                // bytes and reset still works.
                inputStream.mark(inputStream.available());
            } else {
                singleInputStream = KGTools.getActivity().getAssets().open(imgPath);
            }
            BitmapFactory.decodeStream(inputStream, null, options);
            options.inSampleSize = calInSampleSize(options, reqWidth, reqHeight);
            options.inPreferredConfig = config;
            options.inJustDecodeBounds = false;
            if (inputStream.markSupported()) {
                // Rewinds to the mark set before the bounds pass, so the real decode starts from
                // the first byte.
                inputStream.reset();
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } else {
                bitmap = BitmapFactory.decodeStream(singleInputStream, null, options);
            }
        } catch (Exception e) {
            KGLog.w("[sdk-log-tools]", "[Decoder|decodeFromAssets]==> decode stream failed", e);
        } finally {
            KGTools.closeIO(inputStream, singleInputStream);
        }

        if (bitmap == null) {
            KGLog.v("[sdk-log-tools]", "[Decoder|decodeFromAssets]==> bitmap is null");
        } else {
            if (KGLog.isLogV()) KGLog.v("[sdk-log-tools]", "[Decoder|decodeFromAssets]==> bmpByteCount(kb) = ", bitmap.getByteCount() / 1024);
        }

        return bitmap;
    }

    @Override
    public Bitmap decodeFromRes(int resId, Bitmap.Config config, int reqWidth, int reqHeight) {
        // A resId of 0 is never a valid Android resource, so it returns null at once.
        if (resId == 0) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Resources resources = KGTools.getActivity().getResources();
            BitmapFactory.decodeResource(resources, resId, options);
            options.inSampleSize = calInSampleSize(options, reqWidth, reqHeight);
            options.inPreferredConfig = config;
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
            if (bitmap != null) {
                if (KGLog.isLogV()) KGLog.v("[sdk-log-tools]", "[Decoder|decodeFromRes]==> bmpByteCount(kb) = ", bitmap.getByteCount() / 1024);
            }
            return bitmap;
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Decoder|decodeFromRes]==> decode failed", e);
        }

        return null;
    }

    @Override
    public Bitmap decodeFromUri(Uri uri, Bitmap.Config config, int reqWidth, int reqHeight) {
        ParcelFileDescriptor pfd = null;
        try {
            // The descriptor is opened read-only and closed in finally, which runs after decodeFD
            // has returned its bitmap.
            pfd = KGTools.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) {
                KGLog.w("[sdk-log]", "[Decoder|decodeFromUri]==> pfd is null");
                return null;
            }

            return decodeFD(pfd.getFileDescriptor(), config, reqWidth, reqHeight);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Decoder|decodeFromUri]==> decode failed", e);
        } finally {
            KGTools.closeIO(pfd);
        }

        return null;
    }

    @Override
    public Bitmap decodeVideoFromUri(Uri uri) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();

        Bitmap bitmap = null;

        try {
            media.setDataSource(KGTools.getAppContext(), uri);
            // With no time argument the retriever picks a representative frame; any failure leaves
            // bitmap null, and release always runs with its own errors ignored.
            bitmap = media.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
            }
        }

        return bitmap;
    }

    @Override
    public Bitmap decodeVideoFromUri(String videoPath) {
        MediaMetadataRetriever media = new MediaMetadataRetriever();

        Bitmap bitmap = null;

        try {
            media.setDataSource(videoPath);
            // Same as the Uri overload, but the source is a path string.
            bitmap = media.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                media.release();
            } catch (Exception e) {
            }
        }

        return bitmap;
    }

    /**
     * Buffer size is a 32-byte header (four single bytes, then two, four and one ints), 4 bytes
     * per entry of padArray and stretchArray, and 36 bytes for nine colour ints. For example, two
     * entries each gives 32 + 8 + 8 + 36 = 84 bytes.
     */
    @Override
    public Drawable to9Patch(Resources res, Bitmap bitmap, int[] padArray, int[] stretchArray, Rect rect) {
        /**
         * 要用nativeOrder才行
         */
        ByteBuffer buffer = ByteBuffer.allocate(32 + padArray.length * 4 + stretchArray.length * 4 + 9 * 4).order(ByteOrder.nativeOrder());
        //is 9 patch
        buffer.put((byte) 0x01);
        //number of x divs
        buffer.put((byte) padArray.length);
        //number of y divs
        buffer.put((byte) stretchArray.length);
        //number of colors
        buffer.put((byte) 9);
        buffer.putInt(0);
        buffer.putInt(0);

        // A null rect writes zero padding and is replaced by an empty Rect, because rect is also
        // passed to the NinePatchDrawable constructor as its padding.
        if (rect == null) {
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            rect = new Rect(0, 0, 0, 0);
        } else {
            // Written in left, right, top, bottom order, which differs from Rect's own left, top,
            // right, bottom field order.
            buffer.putInt(rect.left);
            buffer.putInt(rect.right);
            buffer.putInt(rect.top);
            buffer.putInt(rect.bottom);
        }

        //skip 4 byte
        buffer.putInt(0);

        // padArray supplies the x divs and stretchArray the y divs, matching the counts written in
        // single header bytes.
        for (int i : padArray) {
            //x top
            buffer.putInt(i);
        }

        for (int i : stretchArray) {
            //y left
            buffer.putInt(i);
        }

        // Nine colour entries, each set to 1, matching the count of 9 in the header.
        for (int i = 0; i < 9; i++) {
            buffer.putInt(1);
        }

        // array() returns the whole backing array, which the size calculation leaves exactly full
        // after the writes above.
        byte[] array = buffer.array();

        return new NinePatchDrawable(res, bitmap, array, rect, null);
    }

    /**
     * Takes the smaller of the width and height ratios, truncated and at least 1, and keeps 1 when
     * the image already fits. Example: 2000x1000 with a 500x500 request gives ratios 4 and 2, so
     * inSampleSize is 2 and the decode is about 1000x500.
     */
    private int calInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;
        int bWidth = options.outWidth;
        int bHeight = options.outHeight;
        if (bWidth > reqWidth || bHeight > reqHeight) {
            float widthRadio = bWidth / (float) reqWidth;
            float heightRadio = bHeight / (float) reqHeight;
            inSampleSize = (int) Math.max(Math.min(widthRadio, heightRadio), 1);
        } else {
            inSampleSize = 1;
        }
        return inSampleSize;
    }
}
