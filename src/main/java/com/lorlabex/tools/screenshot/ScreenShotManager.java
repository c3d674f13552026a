/*
 * Detects screenshots by watching the media store's external images. On any change it reads the
 * newest image and reports its path if three things hold: the path contains "screenshot", the
 * image was added within 10 seconds, and it differs from the last path reported. startListen and
 * stopListen register and remove the observer.
 */
package com.lorlabex.tools.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.lorlabex.tools.KGLog;

import java.util.Locale;

/**
 * 监听媒体库新增图片, 文件名或路径含 screenshot 且是刚生成的即视为截屏
 */
public final class ScreenShotManager {

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    /** 只认最近 10 秒内生成的图片 */
    private static final long MAX_AGE_SECONDS = 10;

    private final Context mContext;
    private final ContentObserver mObserver;
    private OnScreenShotListener mListener;
    private boolean mListening;
    private String mLastPath;

    private ScreenShotManager(Context context) {
        mContext = context.getApplicationContext();
        // Change events arrive through a main-looper handler, so handleChange's query and the
        // listener call both run on the main thread.
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                handleChange();
            }
        };
    }

    public static ScreenShotManager newInstance(Context context) {
        return new ScreenShotManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // mListening prevents registering the observer twice or unregistering it when it is not
        // registered.
        if (mListening) {
            return;
        }
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mObserver);
        mListening = true;
    }

    public void stopListen() {
        if (!mListening) {
            return;
        }
        mContext.getContentResolver().unregisterContentObserver(mObserver);
        mListening = false;
    }

    private void handleChange() {
        Cursor cursor = null;
        try {
            // Sorted newest first, so moveToFirst lands on the most recent image; only its path
            // and add time are read.
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED},
                    null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            // DATE_ADDED is in seconds, so the clock is converted to seconds too. For example,
            // added = 1000 and now = 1012 gives an age of 12, which is over 10, so the image is
            // ignored.
            long now = System.currentTimeMillis() / 1000;
            // Comparing with mLastPath drops repeat change events for an image already reported.
            if (path == null || now - added > MAX_AGE_SECONDS || path.equals(mLastPath)) {
                return;
            }
            // Lower-casing with Locale.ROOT makes the match case-insensitive, so both
            // Screenshot_1.png and screenshots/ match.
            if (path.toLowerCase(Locale.ROOT).contains("screenshot")) {
                mLastPath = path;
                if (mListener != null) {
                    mListener.onShot(path);
                }
            }
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ScreenShotManager|handleChange]==> query failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
