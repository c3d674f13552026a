/*
 * A vertical overlay made of a label, a warning or interrupt icon, a refresh button and an
 * embedded OfflineViewLayout. The constructor inflates the layout into this view and sets the
 * label, refresh and offline texts from LanguageUtils. The public setters then change the label
 * text and margins, the refresh text, its listener and visibility, and the icon. initData and
 * setOfflineLayout pass a LifecycleOwner and a show flag on to the offline layout.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.OfflineViewLayout;

public class PlayerErrorView extends LinearLayout {

    private final LinearLayout mRefreshBtn;
    private final TextView mLabel;
    private final TextView mRefresh;
    private final ImageView mTipImage;
    private final OfflineViewLayout offlineViewLayout;

    public PlayerErrorView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // Passing this as the root attaches the layout, so view and this hold the same children
        // and either can look them up.
        final View view = inflate(context, R.layout.gss_reserror_view_layout, this);
        mLabel = (TextView) view.findViewById(R.id.label_tv);
        mRefreshBtn = (LinearLayout) view.findViewById(R.id.refresh_button);

        TextView shortVideoText=(TextView) view.findViewById(R.id.tv_offline_text);
        shortVideoText.setText(LanguageUtils.getInstance().getString("gss_res_guide_short_video_button"));

        mRefresh = (TextView) view.findViewById(R.id.refresh);
        mTipImage = (ImageView) view.findViewById(R.id.tip_image);
        mLabel.setText(LanguageUtils.getInstance().getString("gss_res_anchor_offline_hint"));
        // This is the same view as mRefresh, so its text can be changed later through
        // setRefreshLabel.
        TextView refresh = (TextView) findViewById(R.id.refresh);
        refresh.setText(LanguageUtils.getInstance().getString("gss_res_player_refresh_button"));

        offlineViewLayout = (OfflineViewLayout) findViewById(R.id.ovl_offline_layout);
    }

    public void initData(LifecycleOwner lifecycleOwner) {
        offlineViewLayout.initData(lifecycleOwner);
    }

    public void setLabel(String label) {
        mLabel.setText(label);
    }

    public void setRefreshLabel(String label) {
        mRefresh.setText(label);
    }

    public void setRefreshListener(OnClickListener listener) {
        mRefreshBtn.setOnClickListener(listener);
    }

    public void setRefreshable(boolean showble) {
        // GONE also removes the button from layout, so the label and icon close up the gap.
        mRefreshBtn.setVisibility(showble? VISIBLE : GONE);
    }

    public void setOfflineLayout(boolean show){
        offlineViewLayout.showOffline(show);
    }


    /**
     * Uses 60dp side margins and a 4dp top margin, which narrows the label when it sits inside the
     * player.
     */
    public void setLabelLayoutParamsInPlayerView(){
        int leftMargin = Utils.dp2px(getContext(), 60F);
        int topMargin = Utils.dp2px(getContext(), 4F);
        setLabelLayoutParams(leftMargin,topMargin,leftMargin,0);
    }

    /**
     * In the rank view the sides are only 4dp, so the label gets almost the full width.
     */
    public void setLabelLayoutParamsInRankView(){
        int rightMargin = Utils.dp2px(getContext(), 4F);
        int topMargin = Utils.dp2px(getContext(), 4F);
        setLabelLayoutParams(rightMargin,topMargin,rightMargin,0);
    }

    private void setLabelLayoutParams(int leftMargin,int topMargin,int rightMargin,int bottomMargin){
        // Builds fresh params with wrap_content sizes, which replaces any weight or gravity the
        // label had from XML.
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(leftMargin,topMargin,rightMargin,bottomMargin);
        mLabel.setLayoutParams(layoutParams);
    }

    /**
     * true selects the warning icon and false the interrupt icon.
     */
    public void updateTipImage(boolean tipImageType) {
        if (tipImageType) {
            mTipImage.setImageResource(R.drawable.gss_resicon_warning);
        } else {
            mTipImage.setImageResource(R.drawable.gss_resicon_interrupt);
        }

    }

}
