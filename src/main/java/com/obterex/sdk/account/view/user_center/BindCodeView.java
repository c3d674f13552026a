/*
 * Lays out a rounded grey card for the binding pages. The constructor adds the toolbar to a
 * vertical content column, a subclass then adds its own inputs to content, and it must call
 * addCodeRow last so the code input, the get-code text and the confirm button sit below them.
 * Clicks reach the subclass's onGetCode and onNext only after setOnViewListener has supplied a
 * listener; without one they are ignored. The count-down methods only toggle and relabel the
 * get-code text, so the timing and the text come from the caller.
 */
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
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;

/**
 * Card shared by the bind-email and bind-phone pages: the toolbar, then the page's own inputs,
 * then the code row with its count down and the confirm button (addCodeRow).
 */
public abstract class BindCodeView<L extends OnToolbarListener> extends RelativeLayout {

    /**
     * Every size in this card goes through this adapter's realSize, so all sizes scale together.
     */
    protected final FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
    protected final int pageType;
    protected final LinearLayout content;
    protected L listener;
    private TextView tvGetCode;
    private EditText etCode;
    private ButtonView buttonView;

    BindCodeView(Context context, int pageType, String title) {
        super(context);
        this.pageType = pageType;
        // The width is fixed through the adapter, and the height follows the content.
        setLayoutParams(new ViewGroup.LayoutParams(funSizeAdapter.realSize(760), ViewGroup.LayoutParams.WRAP_CONTENT));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(funSizeAdapter.realSize(20));
        background.setColor(Color.parseColor("#FFF2F2F2"));
        setBackground(background);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(funSizeAdapter.realSize(60), 0, funSizeAdapter.realSize(60), funSizeAdapter.realSize(40));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ToolbarView toolbarView = new ToolbarView(context, title, funSizeAdapter, false);
        // The close icon only forwards to the listener; the card does not remove itself.
        toolbarView.setOnClosedListener(v -> {
            if (listener != null) {
                listener.onToolbarClosed();
            }
        });
        // Because it is added in the constructor, the toolbar is always the first child of
        // content, and the subclass's inputs follow it.
        content.addView(toolbarView);
    }

    /**
     * Adds the code row and the confirm button below the inputs; their clicks go to onGetCode and onNext.
     */
    protected void addCodeRow(Context context) {
        // Step 2 checks the current binding: the code goes to it, so nothing is typed above.
        LinearLayout codeLayout = new LinearLayout(context);
        codeLayout.setOrientation(LinearLayout.HORIZONTAL);
        codeLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams codeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        codeLayoutParams.topMargin = funSizeAdapter.realSize(30);
        content.addView(codeLayout, codeLayoutParams);
        etCode = createInput(context, FunResUtil.getString("fp_account_ui__input_verify_code"));
        etCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A width of 0 with weight 1 lets the code input take all the space the get-code text
        // leaves.
        codeLayout.addView(etCode, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tvGetCode = new TextView(context);
        tvGetCode.setGravity(Gravity.CENTER);
        tvGetCode.setTextColor(Color.parseColor("#FFFE6917"));
        tvGetCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26));
        tvGetCode.setText(FunResUtil.getString("fp_account_ui__get_code"));
        tvGetCode.setPadding(funSizeAdapter.realSize(20), 0, 0, 0);
        codeLayout.addView(tvGetCode, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tvGetCode.setOnClickListener(v -> {
            // Rapid repeated taps are dropped so that one tap sends one code request.
            if (FPClickUtils.isFastClick()) {
                return;
            }
            if (listener != null) {
                onGetCode();
            }
        });

        // Page 2 labels the button with the login string; every other page uses the confirm-bind
        // string.
        buttonView = new ButtonView(context, FunResUtil.getString(pageType == 2 ? "fp_account_ui__login" : "fp_account_ui__confirm_bind"), funSizeAdapter);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(100));
        buttonParams.topMargin = funSizeAdapter.realSize(40);
        content.addView(buttonView, buttonParams);
        buttonView.setOnButtonClickListener(v -> {
            if (listener != null) {
                // The typed code is trimmed before it reaches onNext.
                onNext(etCode.getText().toString().trim());
            }
        });
    }

    protected abstract void onGetCode();

    protected abstract void onNext(String code);

    protected EditText createInput(Context context, String hint) {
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

    public void setOnViewListener(L listener) {
        this.listener = listener;
    }

    /**
     * This method and the count-down methods use views created in addCodeRow, so they must run
     * only after it.
     */
    public void stopButtonAnimation() {
        buttonView.stop();
    }

    public void startCountDown() {
        // This only disables the text; the caller supplies the remaining time through
        // refreshCountDownText.
        tvGetCode.setEnabled(false);
    }

    public void refreshCountDownText(String text) {
        tvGetCode.setText(text);
    }

    public void stopCountDown() {
        // When re-enabled, the text shows the send-again label, not the original get-code label.
        tvGetCode.setEnabled(true);
        tvGetCode.setText(FunResUtil.getString("fp_account_ui__send_code_again"));
    }
}
