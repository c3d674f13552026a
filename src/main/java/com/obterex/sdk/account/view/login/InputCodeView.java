/*
 * Screen for entering a six-digit verification code. The code is typed into one hidden,
 * number-only EditText laid over six drawn cells, and a TextWatcher copies each typed digit into
 * its cell. The watcher also marks the next empty cell as selected. When the sixth digit arrives,
 * the watcher hides the keyboard and passes the code to onNext. A row under the toolbar shows
 * where the code was sent, and a timer label whose text the host drives through
 * refreshCountDownText. Toolbar back and close, and timer taps, are forwarded through
 * OnViewListener.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

public class InputCodeView extends RelativeLayout {
    /**
     * Shows the destination message built from content.
     */
    TextView tvTarget;
    /**
     * The real input field; the six cells only mirror its text.
     */
    EditText etInputCode;
    /**
     * The countdown or resend label; its text comes only from refreshCountDownText.
     */
    TextView tvTimer;
    private OnViewListener listener;

    FunSizeAdapter funSizeAdapter;

    final int type;
    /**
     * The destination inserted into the "code sent to" message.
     */
    final String content;

    public InputCodeView(Context context, int type, String content) {
        super(context);
        this.type = type;
        this.content = content;
        // All sizes in this view go through realSize on this adapter.
        funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        init(context);
    }

    public void init(Context context) {
        setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // toolbar
        ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__input_verify_code"), funSizeAdapter, true);
        toolbarView.setId(FunResUtil.generateViewId());
        // This toolbar is built with a back button (last argument true). Both toolbar lambdas
        // check the listener at click time.
        toolbarView.setOnBackListener((v) -> {
            if (this.listener != null)
                listener.onBack();
        });
        toolbarView.setOnClosedListener((view)->{
            if (this.listener != null)
                listener.onToolbarClosed();
        });
        addView(toolbarView);

        LinearLayout tvLayout = new LinearLayout(context);
        tvLayout.setId(FunResUtil.generateViewId());
        tvLayout.setOrientation(LinearLayout.HORIZONTAL);
        tvLayout.setGravity(Gravity.CENTER);
        // The message row is 40 units tall and sits 30 units under the toolbar. Both of its
        // children reuse this height through tvLeftLayoutParams.height.
        RelativeLayout.LayoutParams tvLeftLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(40));
        tvLeftLayoutParams.addRule(CENTER_HORIZONTAL);
        tvLeftLayoutParams.addRule(BELOW, toolbarView.getId());
        tvLeftLayoutParams.topMargin = funSizeAdapter.realSize(30);
        addView(tvLayout, tvLeftLayoutParams);

        tvTarget = new TextView(context);
        tvTarget.setId(FunResUtil.generateViewId());
        tvTarget.setSingleLine();
        // The size is given in pixels from realSizeF, so it scales with the adapter rather than
        // with the user's font scale.
        tvTarget.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26));
        tvTarget.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        LinearLayout.LayoutParams tvTargetLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, tvLeftLayoutParams.height);
        tvLayout.addView(tvTarget, tvTargetLayoutParams);

        tvTimer = new TextView(context);
        tvTimer.setIncludeFontPadding(false);
        tvTimer.setGravity(Gravity.CENTER);
        tvTimer.setSingleLine();
        tvTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
        tvTimer.setTextColor(Color.parseColor("#FF999999"));
        LinearLayout.LayoutParams tvTimerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, tvLeftLayoutParams.height);
        tvTimerLayoutParams.setMarginStart(funSizeAdapter.realSize(20));
        tvLayout.addView(tvTimer, tvTimerLayoutParams);
        // Taps flagged by FPClickUtils.isFastClick are dropped before reaching onTimeViewClick.
        tvTimer.setOnClickListener((view) -> {
            if (FPClickUtils.isFastClick())
                return;
            if (this.listener != null)
                this.listener.onTimeViewClick();
        });


        FrameLayout inputCodeLayout = new FrameLayout(context);
        inputCodeLayout.setId(FunResUtil.generateViewId());
        LayoutParams inputCodeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        inputCodeLayoutParams.addRule(CENTER_HORIZONTAL);
        inputCodeLayoutParams.addRule(BELOW, tvLayout.getId());
        // The code cells sit 142 units below the message row, centred horizontally.
        inputCodeLayoutParams.topMargin = funSizeAdapter.realSize(142);
        addView(inputCodeLayout, inputCodeLayoutParams);

        // Each cell is a codeSize square with a margin gap to the next cell. Six cells take 6 ×
        // codeSize + 5 × margin in width.
        int codeSize = funSizeAdapter.realSize(90);
        int margin = funSizeAdapter.realSize(15);

        TextView[] tvCodeArray = new TextView[6];
        View[] vLineArray = new View[6];

        // Each cell's background view is added before its text view, so the digit is drawn over
        // the background.
        for (int i = 0; i < 6; i++) {
            View vBottomLine = createCodeBottomLineView(context, i, codeSize, margin);
            vLineArray[i] = vBottomLine;
            inputCodeLayout.addView(vBottomLine);
            // Before any input, the first cell shows the selected background and the rest show the
            // normal one.
            if (i == 0)
                vBottomLine.setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_selected"));
            else
                vBottomLine.setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_normal"));
            TextView codeTv = createCodeTextView(context, i, codeSize, margin);
            tvCodeArray[i] = codeTv;
            inputCodeLayout.addView(codeTv);
        }

        // invisible input field laid over the code cells
        etInputCode = new EditText(context);
        etInputCode.setId(FunResUtil.generateViewId());
        etInputCode.setBackground(null);
        etInputCode.setCursorVisible(false);
        etInputCode.setTextColor(Color.TRANSPARENT);
        // Caps input at six characters, matching the six cells and the length that triggers
        // onNext.
        etInputCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        etInputCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        // IME_FLAG_NO_FULLSCREEN keeps the cells visible while the keyboard is up in landscape.
        etInputCode.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);

        // The height is copied from the cell layout's params, which hold WRAP_CONTENT, so the
        // field wraps its own content rather than matching the cells' measured height.
        LayoutParams etInputCodeLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, inputCodeLayoutParams.height);
        etInputCodeLayoutParams.addRule(ALIGN_TOP, inputCodeLayout.getId());
        etInputCodeLayoutParams.addRule(ALIGN_START, inputCodeLayout.getId());
        addView(etInputCode, etInputCodeLayoutParams);

        // Inserts content into the "code sent to" string resource.
        tvTarget.setText(FunStrUtil.format(FunResUtil.getString("fp_account_ui__verify_code_send_to"), content));

        // Runs before the watcher is attached, so clearing the text here fires no cell update and
        // no onNext.
        etInputCode.setText(null);

        // A tap on the cells focuses the hidden field and moves the caret to the end, so new
        // digits are appended.
        inputCodeLayout.setOnClickListener((v) -> {
            etInputCode.requestFocus();
            Editable editable = etInputCode.getText();
            Selection.setSelection(editable, editable.length());
        });


        etInputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forces the caret to the end after every change, so edits always happen at the
                // end and the cells stay in order.
                Selection.setSelection(s, s.length());
                int length = s.length();
                // Redraws all six cells from the text. For "123", cells 0 to 2 show 1, 2 and 3
                // with normal backgrounds, cell 3 is empty and selected, and cells 4 and 5 are
                // empty and normal. At length 6 no cell is selected, because i never reaches 6.
                for (int i = 0; i < 6; i++) {
                    if (i < length) {
                        tvCodeArray[i].setText(String.valueOf(s.charAt(i)));
                        vLineArray[i].setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_normal"));
                    } else {
                        tvCodeArray[i].setText(null);
                        if (i == length)
                            vLineArray[i].setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_selected"));
                        else
                            vLineArray[i].setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_normal"));
                    }
                }
                // Completing the sixth digit hides the keyboard and submits the code at once.
                // Deleting and retyping the last digit submits again.
                if (length == 6) {
                    hideKeyBoard(etInputCode);
                    if (listener != null)
                        listener.onNext(etInputCode.getText().toString());
                }
            }
        });
    }


    /**
     * Builds a login button that sends the current text to onNext without checking its length. It
     * uses the same asset background and press-scale effect as the other screens.
     */
    private View createNextButton(Context context) {
        TextView textView = new TextView(context);
        textView.setId(FunResUtil.generateViewId());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(Color.WHITE);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(textView);
        textView.setText(FunResUtil.getString("fp_account_ui__login"));
        addClickScale(textView, 0.95f, 150);
        textView.setOnClickListener((view) -> {
            if (this.listener != null)
                listener.onNext(etInputCode.getText().toString());
        });
        return textView;
    }

    /**
     * A digit cell: a codeSize square with pixel text size realSize(44), no font padding and
     * centred text.
     */
    private TextView createCodeTextView(Context context, int index, int size, int margin) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(44));
        textView.setTextColor(Color.rgb(0x11, 0x11, 0x11));
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams tvCodeLayoutParams = new FrameLayout.LayoutParams(size, size);
        // Offsets cell index by index × (size + margin) inside the FrameLayout. With size 90 and
        // margin 15, cell 2 starts at 210 and cell 5 at 525.
        tvCodeLayoutParams.setMarginStart(size * index + margin * index);
        textView.setLayoutParams(tvCodeLayoutParams);
        return textView;
    }

    /**
     * The background view for a cell, with the same square size and offset as its text view so the
     * two overlap exactly.
     */
    private View createCodeBottomLineView(Context context, int index, int size, int margin) {
        View view = new View(context);
        FrameLayout.LayoutParams vBottomLineLayoutParams = new FrameLayout.LayoutParams(size, size);
        vBottomLineLayoutParams.setMarginStart(size * index + margin * index);
        view.setLayoutParams(vBottomLineLayoutParams);
        return view;
    }

    private void addClickScale(View view, float value, long duration) {
        if (view == null)
            return;
        // Returns false so the click listener still fires. Release and cancel both restore the
        // original scale.
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(value).scaleY(value).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1).scaleY(1).setDuration(duration).start();
                    break;
            }
            return false;
        });
    }


    /**
     * Hides the soft keyboard for the window that the given view is attached to, if the input
     * method service is available.
     */
    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Text must be non-null. It is compared with the "send code again" resource string: on a
     * match, the label turns orange and underlined to mark it as tappable; any other text, such as
     * a countdown, is shown plain in grey.
     */
    public void refreshCountDownText(String text) {
        if (tvTimer != null) {
            if (text.equals(FunResUtil.getString("fp_account_ui__send_code_again"))) {
                tvTimer.setTextColor(Color.parseColor("#FFFE6918"));
                // The underline comes from wrapping the text in u tags and parsing it with
                // Html.fromHtml.
                tvTimer.setText(Html.fromHtml("<u>" + text + "</u>"));
            } else {
                tvTimer.setText(text);
                tvTimer.setTextColor(Color.parseColor("#FF999999"));
            }
        }
    }


    public void setOnViewListener(OnViewListener listener) {
        this.listener = listener;
    }

    /**
     * Adds back navigation, code submission and timer taps to the inherited toolbar callbacks.
     * onNext receives the field's raw text.
     */
    public interface OnViewListener extends OnToolbarListener {
        void onBack();

        void onNext(String code);

        void onTimeViewClick();
    }
}
