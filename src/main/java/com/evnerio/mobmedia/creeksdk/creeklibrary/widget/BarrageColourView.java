/*
 * Draws one rounded colour swatch. setColorStyle stores the fill colour, an optional label and the
 * selected and forbidden flags, then invalidates so draw repaints from those fields. draw paints
 * its layers in this order: a white rounded frame, the inset colour fill, the centred label, and
 * then either a corner check icon or a centred forbid icon, so each later layer covers the earlier
 * ones. Every constructor runs initView first, which prepares all paints, sizes and drawables
 * before any draw can happen. onMeasure replaces any AT_MOST dimension with a fixed 300 px.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

/**
 * describe：弹幕颜色 View
 */
public class BarrageColourView extends View {

    private Paint mPaint;
    private Drawable selectIconDrawable;
    private Drawable forbidIconDrawable;
    /**
     * Icon sizes in px; draw uses them to place the select icon in the bottom-right corner and the
     * forbid icon in the centre.
     */
    private int selectImageWidth;
    private int selectImageHeight;
    private int forbidImageSize;
    /**
     * 圆角半径
     */
    private int INSIDE_RADIUS;

    private Paint borderPaint;
    private Paint textPaint;
    private int borderWidth;
    private String text;
    /**
     * isForbid wins over isSelect: when both are true, only the forbid icon is drawn, with no
     * white frame and no check icon.
     */
    private boolean isForbid;
    private boolean isSelect;

    public BarrageColourView(Context context) {
        super(context);
        initView();
    }

    public BarrageColourView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BarrageColourView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setStrokeWidth(Utils.dp2px(getContext(), 1));
        mPaint.setColor(Color.GREEN);
        mPaint.setAntiAlias(true);
        INSIDE_RADIUS = Utils.dp2px(getContext(), 2);

        selectImageWidth = Utils.dp2px(getContext(), 14);
        selectImageHeight = Utils.dp2px(getContext(), 10);
        forbidImageSize = Utils.dp2px(getContext(), 10);
        borderWidth = Utils.dp2px(getContext(), 2);

        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(8);
        textPaint.setTextSize(Utils.dp2px(getContext(), 8));
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.gss_rescolor_ffffff));
        textPaint.setTextAlign(Paint.Align.CENTER);

        selectIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.gss_res_barrage_color_select_icon);
        forbidIconDrawable = ContextCompat.getDrawable(getContext(), R.drawable.gss_res_barrage_color_forbid_icon);
    }

    /**
     * The colour string goes through ColorUtils.parseColor. A null or empty disPlayText means no
     * label is drawn.
     */
    public void setColorStyle(String color, String disPlayText, boolean isForbid, boolean isSelect) {
        this.text = disPlayText;
        this.isForbid = isForbid;
        this.isSelect = isSelect;
        mPaint.setColor(ColorUtils.parseColor(color));
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        RectF rectF;
        int useWidth;
        int useHeight;
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        useWidth = getWidth() - paddingLeft - paddingRight;
        useHeight = getHeight() - paddingTop - paddingBottom;

        // The frame is a filled round rect over the whole padded area. The colour fill drawn over
        // it is inset by borderWidth, so only a ring borderWidth wide stays white. INSIDE_RADIUS *
        // 2 equals INSIDE_RADIUS plus borderWidth, since both come from the same
        // Utils.dp2px(getContext(), 2) expression, so the frame's corners are concentric with the
        // fill's.
        if (isSelect && !isForbid) {
            RectF rectRimFrame = new RectF(paddingLeft, paddingTop, paddingLeft + useWidth, paddingTop + useHeight);
            canvas.drawRoundRect(rectRimFrame, INSIDE_RADIUS * 2, INSIDE_RADIUS * 2, borderPaint);
        }

        // Example: a 40 x 30 px view with no padding and borderWidth 4 gives a fill rect of (4, 4,
        // 36, 26), leaving 4 px of frame on every side.
        rectF = new RectF(paddingLeft + borderWidth, paddingTop + borderWidth, paddingLeft + useWidth - borderWidth, paddingTop + useHeight - borderWidth);
        canvas.drawRoundRect(rectF, INSIDE_RADIUS, INSIDE_RADIUS, mPaint);

        if (!TextUtils.isEmpty(text)) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Moves from the rect's centre to a baseline that centres the font's top-to-bottom
            // box. For top -10 and bottom 3, distance is 6.5 - 3 = 3.5, so with centerY 15 the
            // baseline is 18.5 and the box spans 8.5 to 21.5, centred on 15.
            float distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            float textBaseY = (rectF.centerY()) + distance;
            canvas.drawText(text, rectF.centerX(), textBaseY, textPaint);
        }

        if (isSelect && !isForbid) {
            // The check icon, selectImageWidth by selectImageHeight, sits in the bottom-right
            // corner just inside the frame, on top of the fill and label.
            selectIconDrawable.setBounds(paddingLeft + useWidth - borderWidth - selectImageWidth, paddingTop + useHeight - borderWidth - selectImageHeight, paddingLeft + useWidth - borderWidth, paddingTop + useHeight - borderWidth);
            selectIconDrawable.draw(canvas);
        }

        if (isForbid) {
            // A square of forbidImageSize centred in the padded area; integer halving can shift it
            // by a pixel when sizes are odd.
            forbidIconDrawable.setBounds(paddingLeft + useWidth / 2 - forbidImageSize / 2, paddingTop + useHeight / 2 - forbidImageSize / 2, paddingLeft + useWidth / 2 + forbidImageSize / 2, paddingTop + useHeight / 2 + forbidImageSize / 2);
            forbidIconDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        // AT_MOST, as wrap_content usually gives, becomes 300 raw pixels with no density scaling.
        // EXACTLY and UNSPECIFIED keep the size super.onMeasure set. Example: a wrap_content width
        // with an exact 48 px height measures 300 x 48.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(300, 300);
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(300, heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSpecSize, 300);
        }
    }

}
