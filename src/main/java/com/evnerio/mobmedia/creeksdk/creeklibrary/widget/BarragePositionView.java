/*
 * Draws a selectable tile: a background drawable read from a layout attribute, a white rounded
 * outline when selected, and a translucent mask when the tile is locked. setMinLevel records the
 * tile's position value and required level. It sets or clears the lock text by comparing that
 * level with the current user's level from GSSLib.getUserInfo. setSelect later selects the tile
 * only if a given position matches that record and the user still meets the level.
 * setPositionStyle sets the flag and text directly, with no level check; setSelect and
 * setPositionStyle invalidate so draw repaints from the fields.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarragePositionInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

public class BarragePositionView extends View {

    private Drawable drawable;
    private boolean isSelect;

    /**
     * 圆角半径
     */
    private int INSIDE_RADIUS;
    private int borderWidth;
    private int minLevel;
    /**
     * Only setMinLevel builds this; until then it is null and setSelect always clears the
     * selection.
     */
    private BarragePositionInfo barragePositionInfo;
    private GradientDrawable gradientDrawable;
    private Paint textPaint;
    private Paint maskPaint;
    private Paint borderPaint;
    private String text;

    /**
     * There is no one-argument constructor, so creating the view needs an AttributeSet; init reads
     * the background attribute from it.
     */
    public BarragePositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        initView();
    }

    public BarragePositionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
        initView();
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BarragePositionViewStyle);
        // Null when the attribute is unset; draw checks for that and then skips the background.
        drawable = typedArray.getDrawable(R.styleable.BarragePositionViewStyle_layout_BackgroundResource);
        // recycle hands the TypedArray back to the framework, so it must not be read after this
        // call.
        typedArray.recycle();
    }

    private void initView() {
        INSIDE_RADIUS = Utils.dp2px(getContext(), 2);
        borderWidth = Utils.dp2px(getContext(), 2);
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(Utils.dp2px(getContext(), 2));
        borderPaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(8);
        textPaint.setTextSize(Utils.dp2px(getContext(), 8));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.gss_rescolor_ffffff));
        textPaint.setTextAlign(Paint.Align.CENTER);
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(ContextCompat.getColor(getContext(), R.color.gss_rescolor_80000000));
        gradientDrawable = getBubbleBg();
    }

    /**
     * A transparent fill with a white stroke borderWidth wide and corner radius
     * Utils.dp2px(getContext(), 4). Drawn over the full padded area, it shows as an outline only.
     */
    private GradientDrawable getBubbleBg() {
        int borderRadius = Utils.dp2px(getContext(), 4);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ContextCompat.getColor(getContext(), R.color.gss_rescolor_translate));
        gradientDrawable.setCornerRadii(new float[]{borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius, borderRadius});
        gradientDrawable.setStroke(borderWidth, ContextCompat.getColor(getContext(), R.color.gss_rescolor_ffffff));
        return gradientDrawable;
    }

    public void setPositionStyle(boolean isSelect, String disPlayText) {
        this.isSelect = isSelect;
        this.text = disPlayText;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        RectF rectRim;
        int width;
        int height;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        width = getWidth() - paddingLeft - paddingRight;
        height = getHeight() - paddingTop - paddingBottom;
        int right;
        int bottom;

        // The mask rect is inset by borderWidth, matching the background's bounds, so it never
        // covers the selection outline.
        rectRim = new RectF(paddingLeft + borderWidth, paddingTop + borderWidth, paddingLeft + width - borderWidth, paddingTop + height - borderWidth);

        right = paddingLeft + width;
        bottom = paddingTop + height;

        // The selection outline covers the whole padded area. The background drawn next is inset
        // by borderWidth, so the stroke stays visible around it.
        if (isSelect) {
            gradientDrawable.setBounds(paddingLeft, paddingTop, right, bottom);
            gradientDrawable.draw(canvas);
        }

        if (drawable != null) {
            drawable.setBounds(paddingLeft + borderWidth, paddingTop + borderWidth, right - borderWidth, bottom - borderWidth);
            drawable.draw(canvas);
        }

        // Non-empty text means setMinLevel found the user's level too low, or setPositionStyle
        // passed text. Either way the tile is darkened with maskPaint.
        if (!TextUtils.isEmpty(text)) {
            canvas.drawRoundRect(rectRim, INSIDE_RADIUS, INSIDE_RADIUS, maskPaint);
        }

    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Selects only when three things hold: setMinLevel has run, the positions compare equal
     * through TextUtils.equals (two nulls count as equal), and the user's level is at least the
     * stored minimum. A missing user counts as level 0. Example: a stored minimum of 3 with a user
     * at level 2 deselects even on a matching position.
     */
    public void setSelect(BarragePositionInfo barragePositionInfo) {
        if (this.barragePositionInfo != null && TextUtils.equals(this.barragePositionInfo.getPosition(), barragePositionInfo.getPosition())) {
            UserInfoBean userInfo = GSSLib.getUserInfo();
            if ((userInfo == null ? 0 : userInfo.getIgsVipLevel()) >= this.barragePositionInfo.getMinLevel()) {
                isSelect = true;
                invalidate();
                return;
            }
        }
        isSelect = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // Same sizing rule as the colour view: any AT_MOST dimension becomes 300 raw pixels, and
        // other modes keep super.onMeasure's result.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(300, 300);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(300, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, 300);
        }
    }

    public void setMinLevel(Integer minLevel, String value) {
        // A null minimum means no requirement: level 0, which any user level of 0 or more meets.
        if (null == minLevel) {
            minLevel = 0;
        }
        this.minLevel = minLevel;
        this.barragePositionInfo = new BarragePositionInfo(value, minLevel);

        UserInfoBean userInfo = GSSLib.getUserInfo();
        // Example: minLevel 5 with a user at level 3 sets text to "LV5", so draw adds the mask; at
        // level 5 or above, text is null. There is no invalidate here, so the mask appears on the
        // next redraw, such as the one setSelect or setPositionStyle triggers.
        if ((userInfo == null ? 0 : userInfo.getIgsVipLevel()) < minLevel) {
            text = "LV" + minLevel;
        } else {
            text = null;
        }
    }

    public int getMinLevel() {
        return minLevel;
    }

    public BarragePositionInfo getBarragePositionInfo() {
        return barragePositionInfo;
    }
}
