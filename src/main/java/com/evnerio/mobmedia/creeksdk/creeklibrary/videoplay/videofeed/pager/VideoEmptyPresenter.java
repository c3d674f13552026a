/*
 * Shows an empty or error state over the video feed, inflating its layout from a ViewStub only on
 * the first showEmpty call. The two states differ in icon, message and whether the retry button is
 * visible. Retry and back taps go to a VideoEmptyActionListener as refresh and close. dismissEmpty
 * only hides the inflated view, so later showEmpty calls reuse the same views.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

public class VideoEmptyPresenter {
    /**
     * Null until the stub is inflated; the null checks in showEmpty and dismissEmpty use it to
     * tell whether the views exist yet.
     */
    private ViewGroup rootView;
    private final ViewStub rootViewStub;
    private ImageView imgBack;
    private ImageView imgTip;
    private TextView textTip;
    private TextView retryBtn;
    private VideoEmptyActionListener listener;

    public VideoEmptyPresenter(ViewStub rootViewStub, VideoEmptyActionListener listener) {
        this.rootViewStub = rootViewStub;
        this.listener = listener;
        initListener();
    }

    /**
     * Looks up children of rootView, so it can only run after inflation; showEmpty calls it once,
     * right after inflating, so the click handlers are attached a single time.
     */
    private void initView() {
        imgBack = rootView.findViewById(R.id.img_back);
        imgTip = rootView.findViewById(R.id.img_empty_tip);
        textTip = rootView.findViewById(R.id.text_empty_tip);
        retryBtn = rootView.findViewById(R.id.retry_btn);
        retryBtn.setText(LanguageUtils.getInstance().getString("gss_res_player_refresh_button"));
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.refresh();
                }
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.close();
                }
            }
        });
    }

    private void initListener() {
    }

    public void showEmpty(boolean showRetry) {
        if (rootView == null) {
            // A ViewStub can be inflated only once because it replaces itself in its parent;
            // caching rootView keeps later calls from inflating again.
            rootView = (ViewGroup) rootViewStub.inflate();
            initView();
        }
        // True selects the error icon and message and shows retry; false selects the plain empty
        // icon and message and removes retry from the layout.
        if (showRetry) {
            imgTip.setImageResource(R.drawable.gss_resicon_gift_lift_item_error);
            textTip.setText(LanguageUtils.getInstance().getString("gss_res_video_error"));
        } else {
            imgTip.setImageResource(R.drawable.gss_res_icon_video_empty);
            textTip.setText(LanguageUtils.getInstance().getString("gss_res_video_empty"));
        }
        retryBtn.setVisibility(showRetry ? View.VISIBLE : View.GONE);
        rootView.setVisibility(View.VISIBLE);
    }

    public void dismissEmpty() {
        // Before any showEmpty call, rootView is null and this does nothing.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }
    }

    public interface VideoEmptyActionListener {

        void refresh();

        void close();
    }
}
