/*
 * Shows an in-layout overlay, built on LinearLayout rather than a window, that tells the user they
 * lack the currency to send a gift. show(status, gold, paymentEnable) stores the status and
 * payment flag and picks the message and button labels for that status. Cancel and confirm both
 * hide the overlay, and they pass the stored status to the listener only when payment was enabled.
 * The close button only hides it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

public class InsufficientDialog extends LinearLayout {
    private FrameLayout concelBtn;
    private StrokeTextView canelTextView;
    private StrokeTextView confirmTextView;
    private TextView contextText;
    private View reminderLayout;
    private CheckBox checkBox;
    /**
     * status and paymentEnable come from the last show() call and are read by the button handlers.
     */
    private int status;
    private boolean paymentEnable;

    public InsufficientDialog(Context context) {
        this(context,null);
    }

    public InsufficientDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gss_resgift_insufficient_dlg, this);
        initView(context);
    }

    private void initView(Context context) {
        // The empty listener makes the root clickable, so taps on the overlay are consumed instead
        // of reaching views beneath it.
        setOnClickListener(v -> {

        });
        contextText = findViewById(R.id.insuf_text);
        reminderLayout = findViewById(R.id.ll_reminder_layout);
        checkBox = findViewById(R.id.confirm_checkbox);
        concelBtn = findViewById(R.id.cancel);
        // With payment disabled, or with no listener set, the buttons only close the overlay.
        concelBtn.setOnClickListener(v -> {
            setVisibility(GONE);
            if (insufficientDialogListener != null && paymentEnable){
                insufficientDialogListener.cancelBtnClick(status);
            }
        });
        FrameLayout confirmBtn = findViewById(R.id.confirm);
        confirmBtn.setOnClickListener(v -> {
            setVisibility(GONE);
            if (insufficientDialogListener != null && paymentEnable){
                // Passes the status and the checkbox state; show() unchecks the box every time.
                insufficientDialogListener.confirmBtnClick(status,checkBox.isChecked());
            }
        });

        // 消费内容
        TextView tvContent = findViewById(R.id.tv_warning_text);
        String msg = getKey("gss_res_gift_not_warning_string");
        tvContent.setText(msg);
        canelTextView = findViewById(R.id.concelTv);
        confirmTextView = findViewById(R.id.confirmTv);

        // 关闭按钮
        findViewById(R.id.view_close_btn)
                .setOnClickListener(v -> setVisibility(GONE));
    }

    /**
     * When payment is disabled, any status other than -1 gets the generic gold-shortfall text:
     * status 2 with paymentEnable false shows that text, not the status 2 warning. A status
     * outside -1 and 1 to 4 with payment enabled only changes visibility and the checkbox, leaving
     * the previous texts.
     */
    public void show(int status, Long gold, boolean paymentEnable) {
        this.status = status;
        this.paymentEnable = paymentEnable;
        setVisibility(VISIBLE);
        checkBox.setChecked(false);
        if (status != -1 && !paymentEnable) {
            reminderLayout.setVisibility(GONE);
            contextText.setText(getReplace("gss_res_game_gold_not_enough"));
            confirmTextView.setStrokeText(getKey("gss_res_btn_submit_context"));
            canelTextView.setStrokeText(getKey("gss_res_cancel_string"));
            return;
        }
        if (status == 1) {
            reminderLayout.setVisibility(GONE);
            contextText.setText(getReplace("gss_res_silver_not_enough"));
            confirmTextView.setStrokeText(getReplace("gss_res_get_sliver"));
            canelTextView.setStrokeText(getKey("gss_res_cancel_string"));
        } else if (status == 4) {
            reminderLayout.setVisibility(GONE);
            contextText.setText(getReplace("gss_res_silver_and_gold_not_enough"));
            // For status 4 the cancel button offers silver and the confirm button offers gold
            // recharge.
            canelTextView.setStrokeText(getReplace("gss_res_get_sliver"));
            confirmTextView.setStrokeText(getReplace("gss_res_recharge_gold"));
        } else if (status == 2) {
            reminderLayout.setVisibility(GONE);
            // A null gold amount is shown as 0.
            gold = gold == null ? 0 : gold;
            contextText.setText(getWarningText(gold));
            confirmTextView.setStrokeText(getReplace("gss_res_presentation_gold"));
            canelTextView.setStrokeText(getReplace("gss_res_get_sliver"));
        } else if (status == 3) {
            reminderLayout.setVisibility(GONE);
            contextText.setText(getReplace("gss_res_gold_not_enough"));
            confirmTextView.setStrokeText(getReplace("gss_res_recharge_gold"));
            canelTextView.setStrokeText(getKey("gss_res_cancel_string"));
        } else if (status == -1) {
            reminderLayout.setVisibility(GONE);
            contextText.setText(getKey("gss_res_can_not_send_gift_tip"));
            confirmTextView.setStrokeText(getKey("gss_res_btn_submit_context"));
            canelTextView.setStrokeText(getKey("gss_res_cancel_string"));
        }
    }

    @NonNull
    private SpannableString getWarningText(Long gold) {
        String warning = getKey("gss_res_recharge_warning_string");
        AuthCheckConfig instance = AuthCheckConfig.getInstance(getContext());
        String goldName = instance.getGoldName();
        String siverName = instance.getSiverName();
        String goldAmount = String.valueOf(gold);
        String msg = String.format(warning, siverName, goldName, goldAmount);
        int msgColorIndex = msg.indexOf(goldAmount);
        SpannableString spannableString = new SpannableString(msg);
        if (msgColorIndex < 0) {
            return spannableString;
        }
        spannableString.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.gss_rescolor_ffffa94d, null)),
                msgColorIndex, msgColorIndex + goldAmount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private String getKey(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    /**
     * Unlike getKey, this goes through getReplaceString with the context.
     */
    private String getReplace(String key) {
        return LanguageUtils.getInstance().getReplaceString(getContext(), key);
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface InsufficientDialogListener{
        void cancelBtnClick(int status);

        void confirmBtnClick(int status,boolean isChecked);
    }

    private InsufficientDialogListener insufficientDialogListener;

    public void setInsufficientDialogListener(InsufficientDialogListener insufficientDialogListener) {
        this.insufficientDialogListener = insufficientDialogListener;
    }
}
