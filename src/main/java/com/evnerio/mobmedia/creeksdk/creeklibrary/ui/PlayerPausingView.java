/*
 * A pause overlay with a resume button and a status label. The label starts hidden and is shown
 * with a network-error message only after setWaringText(true). setResumeListener attaches the
 * caller's click handler to the resume button.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

public class PlayerPausingView extends LinearLayout {
    private final TextView pausedTv;

    public PlayerPausingView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        final View view = inflate(context, R.layout.gss_resplayer_pausing_view_layout, this);
        mResumeBtn = (ImageView) view.findViewById(R.id.player_continue);
        pausedTv = (TextView) view.findViewById(R.id.label_tv);
        pausedTv.setText(LanguageUtils.getInstance().getString("gss_res_live_paused"));
        pausedTv.setVisibility(View.GONE);
    }

    /**
     * Declared after the constructor, but as a final field it is still assigned there.
     */
    private final ImageView mResumeBtn;

    public void setResumeListener(OnClickListener listener) {
        mResumeBtn.setOnClickListener(listener);
    }

    /**
     * Passing false restores the paused text and hides the label, so the two states switch back
     * and forth cleanly.
     */
    public void setWaringText(boolean isError){
        if(!isError){
            pausedTv.setText(LanguageUtils.getInstance().getString("gss_res_live_paused"));
            pausedTv.setVisibility(View.GONE);
        }else {
            pausedTv.setText(LanguageUtils.getInstance().getString("gss_res_network_error"));
            pausedTv.setVisibility(View.VISIBLE);
        }
    }
}
