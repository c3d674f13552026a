/*
 * Supplies the danmaku renderer's background step. Items whose tag holds an Integer colour get a
 * rounded rectangle of that colour with 10dp corners; items with any other tag get no background.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;

/**
 * 弹幕背景: live danmaku (their colour is in the tag) get a rounded half-transparent background of that colour.
 */
public class BackgroundCacheStuffer extends BaseCacheStuffer {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;

    public BackgroundCacheStuffer(Context context) {
        mRadius = Utils.dp2px(context, 10);
    }

    @Override
    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top, float right, float bottom) {
        if (!(danmaku.tag instanceof Integer)) {
            return;
        }
        mPaint.setColor((Integer) danmaku.tag);
        // The alpha is set after the colour because setColor replaces the alpha as well; 0x40 is
        // 64 of 255, about a quarter opaque.
        mPaint.setAlpha(0x40);
        canvas.drawRoundRect(left, top, right, bottom, mRadius, mRadius, mPaint);
    }
}
