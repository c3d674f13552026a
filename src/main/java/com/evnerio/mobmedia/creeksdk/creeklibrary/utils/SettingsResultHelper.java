/*
 * Stores the danmu text size, location, speed and alpha as ints through the base class's putInt
 * and getInt, each under a fixed key. It is used as a single shared instance. The getters return
 * defaults when nothing is stored, and the speed and alpha getters also return a fixed value when
 * the stored one is out of range.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;

/**
 * @desc 设置配置帮助类
 */

public class SettingsResultHelper extends BaseConfigSharedPrefs {
    //弹幕大小
    public static final int DEFAULT_DANMU_TEXT_SIZE = 16;
    private static final String TAG_DANMU_TEXT_SIZE = "gss_danmu_text_size";
    //弹幕位置
    public static final int DANMU_LOCATION_TOP = 1;
    public static final int DANMU_LOCATION_BOTTOM = 2;
    public static final int DANMU_LOCATION_WHOLE = 3;
    private static final String TAG_DANMU_LOCATION = "gss_danmu_location";
    //弹幕速度
    public static final int DANMU_SPEED_1 = 0;
    private static final String TAG_DANMU_SPEED = "gss_danmu_speed";
    //弹幕透明度
    private static final String TAG_DANMU_ALPHA = "gss_danmu_alpha";

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private volatile static SettingsResultHelper sInstance;

    private SettingsResultHelper(Context context) {
        super(context);
    }

    /**
     * Only the Context from the first call is used to build the instance; later calls return it
     * and ignore their argument.
     */
    public static SettingsResultHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SettingsResultHelper.class) {
                if (sInstance == null) {
                    sInstance = new SettingsResultHelper(context);
                }
            }
        }
        return sInstance;
    }

    public void setDanmuTextSize(int size) {
        putInt(TAG_DANMU_TEXT_SIZE, size);
    }

    public int getDanmuTextSize() {
        return getInt(TAG_DANMU_TEXT_SIZE, DEFAULT_DANMU_TEXT_SIZE);
    }

    public void setDanmuLocation(int location) {
        putInt(TAG_DANMU_LOCATION, location);
    }

    public int getDanmuLocation() {
        return getInt(TAG_DANMU_LOCATION, DANMU_LOCATION_TOP);
    }

    public void setDanmuSpeed(int speed) {
        putInt(TAG_DANMU_SPEED, speed);
    }

    /**
     * Accepted speeds are 0, 1 and 2 (DANMU_SPEED_1 up to DANMU_SPEED_1 + 2). A stored value of 5
     * or -1 returns 0.
     */
    public int getDanmuTextSpeed() {
        int speed = getInt(TAG_DANMU_SPEED, DANMU_SPEED_1);
        if (speed < DANMU_SPEED_1
                || speed > DANMU_SPEED_1 + 2) {//超出范围则使用默认速度
            return DANMU_SPEED_1;
        }
        return speed;
    }

    public void setDanmuAlpha(int alpha) {
        putInt(TAG_DANMU_ALPHA, alpha);
    }

    /**
     * Returns 80 when nothing is stored. A stored value outside 0 to 100 returns 0, not 80; for
     * example, 150 gives 0.
     */
    public int getDanmuAlpha() {
        int alpha = getInt(TAG_DANMU_ALPHA, 80);
        if ((alpha < 0) || (alpha > 100)) {
            return 0;
        }
        return alpha;
    }
}
