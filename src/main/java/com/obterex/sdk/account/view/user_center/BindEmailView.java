package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;

/**
 * Bind-email card of the user center. pageType 1 binds a new email, 2 checks the bound email
 * with a code before a change, 3 binds the replacement email.
 */
public class BindEmailView extends RelativeLayout {

    private final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    private final int pageType;
    private OnViewListener listener;
    private final TextView tvGetCode;
    private final EditText etCode;
    private final ButtonView buttonView;
    private final EditText etEmail;

    public BindEmailView(Context context, int pageType, FPUser.BindInfo bindInfo) {
        super(context);
        this.pageType = pageType;
        setLayoutParams(new ViewGroup.LayoutParams(funSizeAdapter.realSize(760), ViewGroup.LayoutParams.WRAP_CONTENT));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(funSizeAdapter.realSize(20));
        background.setColor(Color.parseColor("#FFF2F2F2"));
        setBackground(background);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(funSizeAdapter.realSize(60), 0, funSizeAdapter.realSize(60), funSizeAdapter.realSize(40));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__account_email"), funSizeAdapter, false);
        toolbarView.setOnClosedListener(v -> {
            if (listener != null) {
                listener.onToolbarClosed();
            }
        });
        content.addView(toolbarView);

        etEmail = createInput(context, FunResUtil.getString("fp_account_ui__hint_login_email"));
        etEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        if (pageType == 2 && bindInfo != null) {
            etEmail.setText(bindInfo.displayName);
            etEmail.setEnabled(false);
        }
        LinearLayout.LayoutParams emailParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        emailParams.topMargin = funSizeAdapter.realSize(30);
        content.addView(etEmail, emailParams);

        // Step 2 checks the current binding: the code goes to it, so nothing is typed above.
        LinearLayout codeLayout = new LinearLayout(context);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        codeLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams codeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        codeLayoutParams.topMargin = funSizeAdapter.realSize(30);
        content.addView(codeLayout, codeLayoutParams);
        etCode = createInput(context, FunResUtil.getString("fp_account_ui__input_verify_code"));
        etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeLayout.addView(etCode, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tvGetCode = new TextView(context);
        tvGetCode.setGravity(Gravity.CENTER);
        tvGetCode.setTextColor(Color.parseColor("#FFFE6917"));
        tvGetCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26));
        tvGetCode.setText(FunResUtil.getString("fp_account_ui__get_code"));
        tvGetCode.setPadding(funSizeAdapter.realSize(20), 0, 0, 0);
        codeLayout.addView(tvGetCode, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tvGetCode.setOnClickListener(v -> {
            if (FPClickUtils.isFastClick()) {
                return;
            }
            if (listener != null) {
                listener.onGetCode(pageType, etEmail.getText().toString().trim());
            }
        });

        buttonView = new ButtonView(context, FunResUtil.getString(pageType == 2 ? "fp_account_ui__login" : "fp_account_ui__confirm_bind"), funSizeAdapter);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        buttonParams.topMargin = funSizeAdapter.realSize(40);
        content.addView(buttonView, buttonParams);
        buttonView.setOnButtonClickListener(v -> {
            if (listener != null) {
                listener.onNext(pageType, etEmail.getText().toString().trim(), etCode.getText().toString().trim());
            }
        });
    }

    private EditText createInput(Context context, String hint) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(funSizeAdapter.realSize(20));
        drawable.setColor(Color.WHITE);
        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(drawable);
        editText.setHint(hint);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        editText.setPaddingRelative(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(30), 0);
        return editText;
    }

    public void setOnViewListener(OnViewListener listener) {
        this.listener = listener;
    }

    public void stopButtonAnimation() {
        buttonView.stop();
    }

    public void startCountDown() {
        tvGetCode.setEnabled(false);
    }

    public void refreshCountDownText(String text) {
        tvGetCode.setText(text);
    }

    public void stopCountDown() {
        tvGetCode.setEnabled(true);
        tvGetCode.setText(FunResUtil.getString("fp_account_ui__send_code_again"));
    }

    public interface OnViewListener extends OnToolbarListener {
        void onGetCode(int stepCode, String email);

        void onNext(int stepCode, String email, String code);
    }
}
