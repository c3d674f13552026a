/*
 * Draws one CMS tab as a FrameLayout of stacked children: an edge piece, a body rectangle, a
 * centered title and a red dot, all positioned by margins within tabWidth by tabHeight. The left
 * variant puts the edge before the body and the right variant puts it after, so two tabs side by
 * side read as one control. The constructor loads the selected and unselected drawables for both
 * pieces once, so updateSelected can swap backgrounds and text color without reloading. Text size
 * comes from the scale cached in SCALE, which the ICalRealScale methods apply.
 */
package com.lorlabex.cms.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlabex.cms.KGCMS;
import com.lorlabex.cms.KGCMSConfig;
import com.lorlabex.cms.R;
import com.lorlabex.cms.TabInfo;
import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.TvUtil;
import com.lorlabex.tools.UIUtil;

public class CusTabView extends FrameLayout implements ICalRealScale {
    /**
     * CusTabLayout passes LEFT for the first tab and RIGHT for the rest; only these two values
     * build the child views.
     */
    public static final int                     POSITION_LEFT   = -1;
    public static final int                     POSITION_RIGHT  = 1;

    /**
     * Both states of each piece are kept so updateSelected only has to swap backgrounds.
     */
    private Drawable                            drawableEdgeOff;
    private Drawable                            drawableRectOff;
    private Drawable                            drawableEdgeOn;
    private Drawable                            drawableRectOn;

    private View                                viewEdge;
    private View                                viewRect;
    private TextView                            textView;
    private View                                viewRedDot;

    private int                                 selectColor;
    private int                                 noSelectColor;

    /**
     * Compared in updateSelected to skip work when the state does not change.
     */
    private boolean                             mIsSelected;

    /**
     * Cached result of calculateScale, used by realSize and realSizeF.
     */
    private float                               SCALE;

    CusTabView(Context context, TabInfo tabInfo, int tabWidth, int tabHeight, boolean selected, int position) {
        super(context);

        this.mIsSelected                = selected;
        this.selectColor                = UIUtil.getColor(context, "kg_cms__tab_text_selected");
        this.noSelectColor              = UIUtil.getColor(context, "kg_cms__tab_text_no_selected");
        // Must come before realSizeF(28) below; until this runs the field is 0 and the text size
        // would be 0.
        this.SCALE                      = calculateScale();
        if (position == POSITION_LEFT) {
            drawableEdgeOn            = UIUtil.getDrawable(context, "kg_cms__tab_on_2_left");
            drawableEdgeOff           = UIUtil.getDrawable(context, "kg_cms__tab_off_2_left");
            Drawable edgeDrawable     = selected ? drawableEdgeOn : drawableEdgeOff;

            viewEdge = new View(context);
            // The edge width comes from the drawable at tabHeight, so the body and text widths
            // below are whatever remains of tabWidth.
            int edgeWidth = UIUtil.getRatioWidth(edgeDrawable, tabHeight);
            LayoutParams edgeLayoutParams = new LayoutParams(edgeWidth, tabHeight);

            edgeLayoutParams.leftMargin = 0;
            addView(viewEdge, edgeLayoutParams);
            viewEdge.setBackground(edgeDrawable);

            drawableRectOn = UIUtil.getDrawable(context, "kg_cms__tab_on_1_left");
            drawableRectOff = UIUtil.getDrawable(context, "kg_cms__tab_off_1_left");
            Drawable rectDrawable = selected ? drawableRectOn : drawableRectOff;

            viewRect = new View(context);
            // The body starts where the edge ends, so edge plus body span exactly tabWidth; for
            // example, tabWidth 300 and edgeWidth 30 give a 270 px body at x 30.
            int textWidth = tabWidth - edgeWidth;
            LayoutParams rectLayoutParams = new LayoutParams(textWidth, tabHeight);

            rectLayoutParams.leftMargin = edgeWidth;
            addView(viewRect, rectLayoutParams);
            viewRect.setBackground(rectDrawable);

            textView = new TextView(context);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(selected ? selectColor : noSelectColor);
            textView.setBackground(null);
            textView.setIncludeFontPadding(false);

            int realTextWidth = tabWidth;
            // The text starts two thirds of the way into the edge and covers its last third; with
            // edgeWidth 30 it starts 30 * 2 / 3 = 20 px in, is 280 px wide and ends at tabWidth.
            int spaceWidth = edgeWidth * 2 / 3;
            realTextWidth -= spaceWidth;
            LayoutParams textLayoutParams = new LayoutParams(realTextWidth, tabHeight);

            textLayoutParams.leftMargin = spaceWidth;
            addView(textView, textLayoutParams);
            String cmsTitle = "as".equals(KGCMS.GAME_NAME) ? UIUtil.getString(context, R.string.kg_as_cms__recommend) : UIUtil.getString(context, R.string.kg_cms__news);
            // autoFitText receives the same width and height as the text's layout box.
            TvUtil.autoFitText(textView, cmsTitle, realTextWidth, tabHeight);

            viewRedDot = new View(context);
            // The dot's side is two fifths of the height, for example 32 px for a height of 80.
            int redDotWH = tabHeight * 2 / 5;
            LayoutParams redDotLayoutParams = new LayoutParams(redDotWH, redDotWH);
            // For Arabic the dot is anchored to the right of the frame and offset from there;
            // otherwise it sits 2 px inside the tab's right end, at 300 - 32 - 2 = 266 with the
            // numbers above.
            if ("ar".equals(KGTools.getProperties("lang"))) {
                redDotLayoutParams.gravity = Gravity.RIGHT;
                redDotLayoutParams.rightMargin = tabWidth - edgeWidth + redDotWH / 2;
            } else {
                redDotLayoutParams.leftMargin = tabWidth - redDotWH - 2;
            }

            addView(viewRedDot, redDotLayoutParams);
            viewRedDot.setBackgroundResource(UIUtil.getDrawableId(context, "kg_cms__red_point"));
        } else if (position == POSITION_RIGHT) {
            drawableEdgeOn = UIUtil.getDrawable(context, "kg_cms__tab_on_2_right");
            drawableEdgeOff = UIUtil.getDrawable(context, "kg_cms__tab_off_2_right");
            Drawable edgeDrawable = selected ? drawableEdgeOn : drawableEdgeOff;
            viewEdge = new View(context);
            int edgeWidth = UIUtil.getRatioWidth(edgeDrawable, tabHeight);
            LayoutParams edgeLayoutParams = new LayoutParams(edgeWidth, tabHeight);

            // Mirrors the left layout, with the body from x 0 and the edge after it; with tabWidth
            // 300 and edgeWidth 30 the edge starts at 270.
            int rectWidth = tabWidth - edgeWidth;
            edgeLayoutParams.leftMargin = rectWidth;
            addView(viewEdge, edgeLayoutParams);
            viewEdge.setBackground(edgeDrawable);

            drawableRectOn = UIUtil.getDrawable(context, "kg_cms__tab_on_1_right");
            drawableRectOff = UIUtil.getDrawable(context, "kg_cms__tab_off_1_right");
            Drawable rectDrawable = selected ? drawableRectOn : drawableRectOff;

            viewRect = new View(context);

            LayoutParams rectLayoutParams = new LayoutParams(rectWidth, tabHeight);

            addView(viewRect, rectLayoutParams);
            viewRect.setBackground(rectDrawable);

            textView = new TextView(context);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(28));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(selected ? selectColor : noSelectColor);
            textView.setBackground(null);
            textView.setIncludeFontPadding(false);


            // The text starts at x 0 and, in the same example, is 300 - 20 = 280 px wide, so it
            // covers the first third of the edge.
            int realTextWidth = tabWidth - edgeWidth * 2 / 3;
            LayoutParams textLayoutParams = new LayoutParams(realTextWidth, tabHeight);

            addView(textView, textLayoutParams);

            String cmsTitle = "as".equals(KGCMS.GAME_NAME) ? UIUtil.getString(context, R.string.kg_as_cms__news) : UIUtil.getString(context, R.string.kg_cms__recommend);
            TvUtil.autoFitText(textView, cmsTitle, realTextWidth, tabHeight);

            viewRedDot = new View(context);
            int redDotWH = tabHeight * 2 / 5;
            LayoutParams redDotLayoutParams = new LayoutParams(redDotWH, redDotWH);
            // The dot offset depends on the game; with rectWidth 270 and a 32 px dot, koa puts it
            // at 286, gog at 278 and ss at 300 - 15 = 285. A game outside these four leaves both
            // margins at zero.
            if ("koa".equals(KGCMS.GAME_NAME)) {
                redDotLayoutParams.leftMargin = rectWidth + redDotWH / 2;
            } else if ("gog".equals(KGCMS.GAME_NAME)) {
                redDotLayoutParams.leftMargin = rectWidth + redDotWH / 4;
            } else if ("ss".equals(KGCMS.GAME_NAME)) {
                redDotLayoutParams.leftMargin = tabWidth - edgeWidth / 2;
            } else if ("as".equals(KGCMS.GAME_NAME)) {
                // In Arabic the "as" dot is offset from the right edge of the frame instead.
                if ("ar".equals(KGTools.getProperties("lang"))) {
                    redDotLayoutParams.gravity = Gravity.RIGHT;
                    redDotLayoutParams.rightMargin = tabWidth - redDotWH - 2;
                } else {
                    redDotLayoutParams.leftMargin = rectWidth + redDotWH / 2;
                }
            }

            addView(viewRedDot, redDotLayoutParams);
            viewRedDot.setBackgroundResource(UIUtil.getDrawableId(context, "kg_cms__red_point"));
        }

        // Only the left tab also shows the dot for the shared flag in the config; the right tab
        // uses its TabInfo alone.
        boolean hasRedDot = tabInfo.isHasRedDot();
        if (position == POSITION_LEFT) {
            KGCMSConfig cmsConfig = KGCMS.getInstance().getConfig();
            // On booleans the non-short-circuit | gives the same result as ||, since both operands
            // are plain fields.
            hasRedDot = hasRedDot | cmsConfig.hasShareRedDot;
        }

        setHasRedDot(hasRedDot);
    }

    /**
     * Returns early when the state is unchanged; otherwise it swaps both backgrounds and the text
     * color, and leaves the red dot as it is.
     */
    void updateSelected(boolean selected) {
        if (this.mIsSelected == selected) {
            return;
        }

        this.mIsSelected = selected;

        Drawable edgeDrawable = selected ? drawableEdgeOn : drawableEdgeOff;
        Drawable rectDrawable = selected ? drawableRectOn : drawableRectOff;

        viewEdge.setBackground(edgeDrawable);
        viewRect.setBackground(rectDrawable);
        textView.setTextColor(selected ? selectColor : noSelectColor);
    }

    /**
     * Hiding uses INVISIBLE, so the dot keeps its space in the frame; visibility is written only
     * when it actually changes.
     */
    void setHasRedDot(boolean hasRedDot) {
        if (hasRedDot) {
            if (viewRedDot.getVisibility() != View.VISIBLE) {
                viewRedDot.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewRedDot.getVisibility() == View.VISIBLE) {
                viewRedDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public float calculateScale() {
        // The scale is derived from a 1136 by 640 reference size handed to UIUtil.calculateScale.
        return UIUtil.calculateScale(new int[]{ 1136, 640 });
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    @Override
    public int realSize(float size) {
        // Truncates toward zero; with SCALE 1.5, realSize(28.9f) gives 43 rather than 43.35, while
        // realSizeF(28) gives 42.0.
        return (int) (SCALE * size);
    }

    @Override
    public float realSizeF(float size) {
        return SCALE * size;
    }
}
