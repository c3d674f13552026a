/*
 * Builds an error panel: the constructor inflates one layout and adds it as the only child of this
 * vertical LinearLayout, keeping references to its label, refresh button and text, and tip icon.
 * Callers then change the texts, show or hide the refresh button, move the label with preset dp
 * margins, and pick a warning or interrupt icon.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

public class GameWebErrorView extends LinearLayout {

    private final TextView mLabel;
    private final TextView mRefresh;
    /**
     * Public, so outside code can reach the refresh button container directly; setRefreshable
     * switches it between VISIBLE and GONE, so a hidden button also gives up its space.
     */
    public final LinearLayout mRefreshBtn;
    private final ImageView mTipImage;

    public GameWebErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with a null parent, so the layout root's own layout_ attributes are ignored and
        // addView gives it this LinearLayout's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.gss_res_game_web_error_view_layout, null);
        mLabel = view.findViewById(R.id.label_tv);
        mRefreshBtn = view.findViewById(R.id.refresh_button);
        mRefresh = view.findViewById(R.id.refresh);
        mTipImage = view.findViewById(R.id.tip_image);
        addView(view);

    }

    public void setLabel(String label) {
        mLabel.setText(label);

    }

    public void setRefreshLabel(String text) {
        mRefresh.setText(text);

    }

    public void setRefreshable(boolean visible) {
        mRefreshBtn.setVisibility(visible ? VISIBLE : GONE);

    }

    public void setLabelLayoutParamsInPlayerView() {
        // Used in PlayerView
        int margin = Utils.dp2px(getContext(), 60);
        int vMargin = Utils.dp2px(getContext(), 4);
        setLabelLayoutParams(margin, vMargin, margin, 0);
    }

    public void setLabelLayoutParamsInRankView() {
        // Used in RankView
        int vMargin = Utils.dp2px(getContext(), 4);
        setLabelLayoutParams(vMargin, vMargin, vMargin, 0);
    }

    /**
     * Replaces the label's params with fresh WRAP_CONTENT ones, dropping any size or gravity from
     * the layout XML; both callers pass a 4dp top and zero bottom margin and differ only in side
     * margins, 60dp versus 4dp.
     */
    private void setLabelLayoutParams(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(left, top, right, bottom);
        mLabel.setLayoutParams(params);

    }

    public void updateTipImage(boolean warning) {
        if (warning) {
            mTipImage.setImageResource(R.drawable.gss_resicon_warning);
        } else {
            mTipImage.setImageResource(R.drawable.gss_resicon_interrupt);
        }

    }
}
