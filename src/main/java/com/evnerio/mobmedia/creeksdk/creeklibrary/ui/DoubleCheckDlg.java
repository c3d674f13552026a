/*
 * Shows an in-place confirmation panel that states how much game currency will be spent and how
 * much of the second currency will be received, and reports a confirm tap to a listener. It is a
 * view toggled by visibility, not a separate window. The constructor inflates the layout and wires
 * the buttons. show() formats both amounts into a localized template, colors the numbers and makes
 * the panel visible. Close, cancel and confirm all hide it, and confirm first notifies the
 * listener if one is set.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;

public class DoubleCheckDlg extends LinearLayout {

    /**
     * Set through setDoubleCheckDialogListener and may stay null; then confirm only hides the
     * panel.
     */
    DoubleCheckDialogListener mDoubleCheckDialogListener;
    TextView mContentTv;

    public DoubleCheckDlg(Context context) {
        this(context, null);
    }

    public DoubleCheckDlg(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before initView, because initView looks up every child by
        // id.
        inflate(context, R.layout.gss_resgift_insufficient_dlg, this);
        initView();
    }

    private void initView() {
        LinearLayout mReminderLayout = findViewById(R.id.ll_reminder_layout);
        mReminderLayout.setVisibility(GONE);

        StrokeTextView mCancelTv = findViewById(R.id.concelTv);
        StrokeTextView mConfirmTv = findViewById(R.id.confirmTv);
        // Button labels come from LanguageUtils by key rather than from Android string resources.
        mConfirmTv.setStrokeText(getKey("gss_gift_pay_error_dlg_confirm"));
        mCancelTv.setStrokeText(getKey("gss_res_cancel_string"));

        findViewById(R.id.view_close_btn).setOnClickListener(v -> {
            dismiss();
        });


        FrameLayout mLayoutCancel = findViewById(R.id.cancel);
        mLayoutCancel.setOnClickListener(v -> {
            dismiss();
        });
        FrameLayout mLayoutConfirm = findViewById(R.id.confirm);
        mLayoutConfirm.setOnClickListener(v -> {
            if(mDoubleCheckDialogListener != null) {
                mDoubleCheckDialogListener.confirmBtnClick();
            }
            // The listener runs before the panel is hidden, so anything it starts begins while the
            // panel is still visible.
            dismiss();
        });
        mContentTv = findViewById(R.id.insuf_text);
    }

    /**
     * Sets plain text without the colored numbers; a later show() overwrites it.
     */
    public void setContent(String content) {
        mContentTv.setText(content);
    }

    public void setDoubleCheckDialogListener(DoubleCheckDialogListener doubleCheckDialogListener) {
        this.mDoubleCheckDialogListener = doubleCheckDialogListener;
    }

    public void show(long gameCurrencyNum, long silverNum) {
        SpannableString content = getContentText(gameCurrencyNum, silverNum);
        mContentTv.setText(content);
        setVisibility(VISIBLE);
    }

    /**
     * The template is expected to hold two %s slots: the first gets the currency amount plus its
     * name, the second the silver amount plus its name. For example, 120 and 60 with names Gems
     * and Silver give the arguments "120 Gems" and "60 Silver".
     */
    private SpannableString getContentText(long gameCurrencyNum, long silverNum) {

        String gameCurrencyNumStr = String.valueOf(gameCurrencyNum);
        String silverNumStr = String.valueOf(silverNum);

        String format = getKey("gss_res_ex_double_check_dlg_content");

        AuthCheckConfig authCheckConfig = AuthCheckConfig.getInstance(getContext());
        String gameCurrencyName = authCheckConfig.getGameCurrencyName();
        // A missing name becomes empty, so the argument still carries the number followed by a
        // trailing space.
        gameCurrencyName = (gameCurrencyName == null) ? "" : gameCurrencyName;
        String siverName = authCheckConfig.getSiverName();
        siverName = (siverName == null) ? "" : siverName;

        String content = String.format(format,
                gameCurrencyNumStr + " " + gameCurrencyName, silverNumStr + " " + siverName);

        SpannableString spannableString = new SpannableString(content);

        // The earliest occurrence of the currency digits anywhere in the formatted text is
        // colored; if none is found, the text is returned with no highlight at all.
        int start = content.indexOf(gameCurrencyNumStr);
        if (start < 0) return spannableString;
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                ResourcesCompat.getColor(getResources(), R.color.gss_rescolor_ffffa94d, null));
        spannableString.setSpan(colorSpan,
                start, start + gameCurrencyNumStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The silver number is searched from the end because it fills the later slot. With
        // currency 120 and silver 12, indexOf("12") would land inside "120", while lastIndexOf
        // finds the "12" before Silver.
        int lastStart = content.lastIndexOf(silverNumStr);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(
                ResourcesCompat.getColor(getResources(), R.color.gss_rescolor_ffffa94d, null));
        spannableString.setSpan(colorSpan1,
                lastStart, lastStart + silverNumStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private String getKey(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    /**
     * Only hides the view; it stays in the hierarchy and can be shown again.
     */
    public void dismiss() {
        this.setVisibility(GONE);
    }

    interface DoubleCheckDialogListener {
        void confirmBtnClick();
    }
}
