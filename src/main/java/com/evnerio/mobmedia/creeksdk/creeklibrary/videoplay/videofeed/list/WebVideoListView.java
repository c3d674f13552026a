/*
 * Full-screen panel that holds the H5 list WebView, a subtitle and a back image, and slides in and
 * out horizontally. Every constructor inflates the merge layout into this view, looks up the child
 * views and sets up the texts. showList and hide animate translationX between zero and the screen
 * width over 500 ms. The presenter uses the getters to attach listeners and callbacks.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

public class WebVideoListView extends ConstraintLayout {
    private CompatWebView webView;
    private StrokeTextView subTitleView;

    private ImageView imgBack;

    public WebVideoListView(Context context) {
        super(context);
        init();
    }

    public WebVideoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WebVideoListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The merge layout adds its children to this view, so the ID lookups that follow find them
     * even before the view is attached.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.gss_res_web_video_list_merge_layout, this);
        setBackgroundResource(R.color.gss_rescolor_FF000000);
        subTitleView = getRootView().findViewById(R.id.text_sub_title);
        subTitleView.setText(getString("gss_res_video_list_btn"));
        webView = getRootView().findViewById(R.id.layout_web);
        webView.setErrorTipText(getString("gss_res_video_error"));
        imgBack = findViewById(R.id.img_back);
        // Being clickable, the panel consumes touches so they do not reach the views behind it.
        setFocusable(true);
        setClickable(true);
    }

    public void showList() {
        // Sliding in from one screen width to 0 brings the panel in from the right; it becomes
        // VISIBLE at animation start so it shows while moving.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", DeviceUtils.getScreenWidthPixels(getContext()), 0);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    public void hide(VideoListWebPresenter.ActionListener listener) {
        // The panel stays VISIBLE for the whole 500 ms slide; GONE and onDismiss happen only at
        // animation end, and a null listener is allowed.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, DeviceUtils.getScreenWidthPixels(getContext()));
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }


    public CompatWebView getWebView() {
        return webView;
    }

    public StrokeTextView getSubTitleView() {
        return subTitleView;
    }

    public ImageView getImgBack() {
        return imgBack;
    }
}
