// Stand-in for the NetEase (Yidun) captcha SDK (not served by any registry). Instead of the vendor's web
// challenge it shows a plain panel over the activity: a random four-digit code, an input, a confirm button
// and (unless hidden) a close button. Typing the shown code passes (onValidate "true" with a one-time token),
// anything else fails (onValidate "false"); no captcha id or no activity is an init error (code 1004).
// Views carry the ids captcha_standin__code / __input / __confirm / __close when the app defines them.
package com.netease.nis.captcha;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * Builds its panel from plain views in the activity's content view and decides the result on the
 * device. The NetEase SDK instead loads its challenge from the vendor's service and checks the
 * answer there.
 */
public class Captcha {

    public enum CloseType {
        USER_CLOSE, VERIFY_SUCCESS_CLOSE, TIP_CLOSE
    }

    public static final int ERROR_INIT = 1004;

    private static final Captcha INSTANCE = new Captcha();
    private static final SecureRandom RANDOM = new SecureRandom();

    private CaptchaConfiguration config;
    private View panel;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.config = configuration;
        return this;
    }

    public void validate() {
        final CaptchaListener listener = config.listener;
        if (config.captchaId == null || config.captchaId.isEmpty() || !(config.context instanceof Activity)) {
            listener.onError(ERROR_INIT, "captcha id or activity missing");
            return;
        }
        final Activity activity = (Activity) config.context;
        dismiss();
        final String code = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.argb(160, 0, 0, 0));
        box.setClickable(true);

        TextView codeView = text(activity, code, "captcha_standin__code");
        codeView.setTextSize(28);
        final EditText input = new EditText(activity);
        setId(input, "captcha_standin__input");
        input.setTextColor(Color.WHITE);
        TextView confirm = text(activity, "OK", "captcha_standin__confirm");
        box.addView(codeView);
        box.addView(input, new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        box.addView(confirm);
        if (!config.hideCloseButton) {
            TextView close = text(activity, "X", "captcha_standin__close");
            close.setOnClickListener(v -> {
                dismiss();
                listener.onClose(CloseType.USER_CLOSE);
            });
            box.addView(close);
        }
        confirm.setOnClickListener(v -> {
            dismiss();
            if (code.equals(input.getText().toString().trim())) {
                listener.onValidate("true", token(), "verify success");
                listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
            } else {
                listener.onValidate("false", "", "verify failed");
                listener.onClose(CloseType.TIP_CLOSE);
            }
        });
        if (config.touchOutsideDisappear) {
            box.setOnClickListener(v -> {
                dismiss();
                listener.onClose(CloseType.USER_CLOSE);
            });
        }

        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panel = box;
        listener.onReady();
    }

    public void destroy() {
        dismiss();
        config = null;
    }

    private void dismiss() {
        if (panel != null && panel.getParent() instanceof ViewGroup) {
            ((ViewGroup) panel.getParent()).removeView(panel);
        }
        panel = null;
    }

    /**
     * These random bytes are made on the device, while the NetEase SDK hands over a token issued
     * by its service for the app's server to verify.
     */
    private static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }

    private static TextView text(Activity activity, String text, String idName) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(20, 20, 20, 20);
        setId(tv, idName);
        return tv;
    }

    private static void setId(View view, String idName) {
        int id = view.getResources().getIdentifier(idName, "id", view.getContext().getPackageName());
        if (id != 0) {
            view.setId(id);
        }
    }
}
