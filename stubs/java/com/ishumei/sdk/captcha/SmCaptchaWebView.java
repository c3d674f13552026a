// Stand-in for the Shumei slide-captcha view (com.ishumei.sdk.captcha.SmCaptchaWebView), which no
// registry serves. It shows a "slide" control; moving it to the end passes the captcha and reports a
// fresh request id (rid) that the account server's /api/behavior_verify then checks.
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This is a FrameLayout with a SeekBar, not a web page. Nothing is loaded from the network, so
 * onError is never called. The rid comes from a local UUID, not from Shumei's service.
 */
public class SmCaptchaWebView extends FrameLayout {

    public static final int SMCAPTCHA_SUCCESS = 0;
    public static final int SMCAPTCHA_WV_NETWORK_ERROR = 1001;

    private ResultListener listener;
    private SeekBar slider;

    public SmCaptchaWebView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
    }

    public int initWithOption(SmOption option, ResultListener resultListener) {
        if (option == null || resultListener == null || option.organization == null || option.organization.isEmpty()) {
            return SMCAPTCHA_WV_NETWORK_ERROR;
        }
        this.listener = resultListener;
        TextView tip = new TextView(getContext());
        tip.setText(option.tipMessage);
        tip.setTextColor(Color.DKGRAY);
        addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        slider = new SeekBar(getContext());
        slider.setMax(100);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                finishSlide(seekBar.getProgress());
            }
        });
        addView(slider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
        return SMCAPTCHA_SUCCESS;
    }

    /**
     * Ends a slide at the given position (0-100): only a slide to the end passes.
     */
    public void finishSlide(int progress) {
        if (listener == null) {
            return;
        }
        listener.onSuccess("sm-" + UUID.randomUUID().toString().replace("-", ""), progress >= 95);
    }

    public void reloadCaptcha() {
        if (slider != null) {
            slider.setProgress(0);
        }
    }

    public interface ResultListener {
        void onReady();

        void onError(int code);

        void onSuccess(CharSequence rid, boolean pass);
    }

    public static class SmOption {
        private String organization;
        private String appId;
        /**
         * The appId, mode and extra options are kept but never read, so they change nothing in
         * this control.
         */
        private String mode;
        private String tipMessage;
        private final Map<String, Object> extOption = new HashMap<>();

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setTipMessage(String tipMessage) {
            this.tipMessage = tipMessage;
        }

        public void setExtOption(Map<String, Object> extOption) {
            this.extOption.putAll(extOption);
        }
    }
}
