/*
 * Turns image sources into bitmaps scaled near a requested size, using two passes. First a
 * bounds-only decode fills outWidth and outHeight, then calInSampleSize turns those into
 * inSampleSize, and then a full decode produces the pixels. Content URIs are opened as read-only
 * descriptors and routed through decodeFD. Video sources yield a single frame via
 * MediaMetadataRetriever, and to9Patch assembles a nine-patch chunk by hand around a given bitmap.
 * Decoders return null on failure: most log a warning, while the video ones print the stack trace.
 */
package com.obterex.sdk.img_loader;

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

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes bitmaps from file descriptors, assets, resources, uris and video frames.
 */
public final class FPDecoder {

    /**
     * Both passes read the same descriptor. BitmapFactory leaves a descriptor's position unchanged
     * after decoding, which lets the second pass start from the beginning again.
     */
    public static Bitmap decodeFD(FileDescriptor fd, Bitmap.Config config, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = config;
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, opt);
            opt.inSampleSize = calInSampleSize(opt, reqWidth, reqHeight);
            opt.inJustDecodeBounds = false;
            return BitmapFactory.decodeFileDescriptor(fd, null, opt);
        } catch (Exception e) {
            FunLog.w("[Decoder|decodeFD] decode failed", e);
            return null;
        }
    }

    /**
     * @param assetsPath example: [drawable/logo.png]
     */
    public static Bitmap decodeFromAssets(String assetsPath, Bitmap.Config config, int reqWidth, int reqHeight) {
        // Empty or null paths return null without touching the asset manager.
        if (TextUtils.isEmpty(assetsPath)) return null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        InputStream is = null, is2 = null;
        try {
            is = FunSdk.getAppContext().getAssets().open(assetsPath, AssetManager.ACCESS_RANDOM);
            // A stream that supports mark is marked with a read limit of available(), so reset()
            // can rewind it after the bounds pass. Otherwise a second stream is opened for the
            // pixel pass.
            if (is.markSupported()) { // can reset
                is.mark(is.available());
                is2 = null;
            } else {
                is2 = FunSdk.getAppContext().getAssets().open(assetsPath);
            }
            BitmapFactory.decodeStream(is, null, opt);
            opt.inSampleSize = calInSampleSize(opt, reqWidth, reqHeight);
            opt.inPreferredConfig = config;
            opt.inJustDecodeBounds = false;
            if (is.markSupported()) {
                is.reset();
                bitmap = BitmapFactory.decodeStream(is, null, opt);
            } else {
                bitmap = BitmapFactory.decodeStream(is2, null, opt);
            }
        } catch (Exception e) {
            FunLog.w("[Decoder|decodeFromAssets] decode stream failed", e);
        } finally {
            FunIOUtil.close(is, is2);
        }
        // Stays null if opening or either decode fails.
        return bitmap;
    }

    public static Bitmap decodeFromRes(int resId, Bitmap.Config config, int reqWidth, int reqHeight) {
        // Resource id 0 is treated as no resource and returns null.
        if (resId == 0) return null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            Resources acr = FunSdk.getAppContext().getResources();
            BitmapFactory.decodeResource(acr, resId, opt);
            opt.inSampleSize = calInSampleSize(opt, reqWidth, reqHeight);
            opt.inPreferredConfig = config;
            opt.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(acr, resId, opt);
        } catch (Exception e) {
            FunLog.w("[Decoder|decodeFromRes] decode failed", e);
            return null;
        }
    }


    /**
     * Uses the no-argument getFrameAtTime, and releases the retriever in finally even when
     * setDataSource throws. Returns null on any failure.
     */
    public static Bitmap decodeVideoFromUri(Uri uri) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(FunSdk.getAppContext(), uri);
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        return bitmap;
    }

    /**
     * Same as the Uri overload, but the string goes straight to setDataSource without an app
     * context.
     */
    public static Bitmap decodeVideoFromUri(String url) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        return bitmap;
    }


    /**
     * The descriptor is closed in finally only after decodeFD has finished producing the bitmap. A
     * null descriptor from the resolver logs and returns null.
     */
    public static Bitmap decodeFromUri(Uri uri, Bitmap.Config config, int reqWidth, int reqHeight) {
        ParcelFileDescriptor pfd = null;
        try {
            pfd = FunSdk.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) {
                FunLog.w("F+Sdk", "[Decoder|decodeFromUri]==> pfd is null");
                return null;
            }
            return decodeFD(pfd.getFileDescriptor(), config, reqWidth, reqHeight);
        } catch (Exception e) {
            FunLog.w("F+Sdk", "[Decoder|decodeFromUri]==> decode failed", e);
            return null;
        } finally {
            FunIOUtil.close(pfd);
        }
    }

    /**
     * Bitmap 转化为 NinePatchDrawable
     *
     * @param res          Resources
     * @param bitmap       转化的Bitmap
     * @param xDivs        id记录的是横向点列表
     * @param yDivs        id记录的是纵向点列表
     * @param paddingRect  最中心矩形区域
     * @return NinePatchDrawable
     */
    public static Drawable to9Patch(Resources res, Bitmap bitmap, int[] xDivs, int[] yDivs, Rect paddingRect) {
        // Capacity matches the writes exactly: 4 header bytes, 2 ints, 4 padding ints and 1 int
        // make 32 bytes, then 4 bytes per div and 9 ints. With 2 xDivs and 2 yDivs that is 32 + 8
        // + 8 + 36 = 84.
        ByteBuffer buffer = ByteBuffer.allocate(8 + 24 + 4 * xDivs.length + 4 * yDivs.length + 9 * 4).order(ByteOrder.nativeOrder());

        buffer.put((byte) 0x01);
        // Both div counts are stored as single bytes.
        buffer.put((byte) xDivs.length);
        buffer.put((byte) yDivs.length);
        buffer.put((byte) 9);

        buffer.putInt(0);
        buffer.putInt(0);
        // A null padding rect writes zeros and hands a zero Rect to the drawable.
        if (paddingRect == null) {
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            buffer.putInt(0);
            paddingRect = new Rect(0, 0, 0, 0);
        } else {
            // Written as left, right, top, bottom, which is not Rect's left, top, right, bottom
            // field order.
            buffer.putInt(paddingRect.left);
            buffer.putInt(paddingRect.right);
            buffer.putInt(paddingRect.top);
            buffer.putInt(paddingRect.bottom);
        }
        buffer.putInt(0);
        for (int xDiv : xDivs) {
            buffer.putInt(xDiv);
        }
        for (int yDiv : yDivs) {
            buffer.putInt(yDiv);
        }
        // Writes exactly nine ints, matching the count of 9 stored in the header byte above.
        for (int i = 0; i < 9; i++) {
            buffer.putInt(1);
        }

        byte[] array = buffer.array();
        return new NinePatchDrawable(res, bitmap, array, paddingRect, null);
    }


    /**
     * Returns 1 when the image already fits. Otherwise it truncates the smaller of the width and
     * height ratios. For 4000x3000 into 1000x1000, the ratios 4.0 and 3.0 give 3, and
     * BitmapFactory applies a power of two (2). For 2000x500 the ratios 2.0 and 0.5 give 0, which
     * BitmapFactory treats as 1.
     */
    private static int calInSampleSize(BitmapFactory.Options opt, int reqWidth, int reqHeight) {
        final int w = opt.outWidth;
        final int h = opt.outHeight;
        int inSampleSize = 1;
        if (w <= reqWidth && h <= reqHeight) return inSampleSize;
        final float halfW = w / (float) reqWidth;
        final float halfH = h / (float) reqHeight;
        inSampleSize = (int) Math.min(halfW, halfH);
        return inSampleSize;
    }


}
