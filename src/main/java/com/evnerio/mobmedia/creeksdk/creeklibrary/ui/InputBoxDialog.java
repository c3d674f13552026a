/*
 * Shows a full-screen, bottom-anchored comment box with a send button and a collapsible barrage
 * settings panel for color, bubble and position. The constructor inflates the layout, and initView
 * then finds the views, wires the listeners and attaches a soft-input watcher. Each time the
 * dialog is shown, the keyboard is requested and the barrage config from LiveCheckConfig is loaded
 * into the two lists and the three position views. While the settings button is visible, the
 * keyboard watcher swaps the panel between zero height and the last keyboard height. The caller
 * supplies the send action through setOnSendClickListener.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageSettingAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageConfigInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarragePositionInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageSettingBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.InputFilterRange;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.KeyboardUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.SoftInputUtil;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.BarragePositionView;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class InputBoxDialog extends GSSDialog {

    private final View mContentView;
    private final Handler mHandler;
    private EditText mInputView;
    private FrameLayout mSendFrame;
    private TextView mSend;
    private LinearLayout mSettingLayout;
    private View prerogativeSettingBtn;
    private RecyclerView mBarrageBubbleList;
    private RecyclerView mBarrageColorList;

    private BarrageSettingAdapter barrageColorSettingAdapter;
    private BarrageSettingAdapter barrageBubbleSettingAdapter;
    private BarragePositionView barrageFullPositionView;
    private BarragePositionView barrageTopPositionView;
    private BarragePositionView barrageBottomPositionView;

    /**
     * Holds the last keyboard height reported while the keyboard was open; when the keyboard
     * closes, the settings panel is given this height so it fills the space the keyboard used.
     */
    private int softInputHeight;
    /**
     * Updated only by the soft-input callback, and only while the settings button is visible and a
     * barrage config exists; the settings button reads it to decide whether to hide or show the
     * keyboard.
     */
    private boolean isSoftInputShow;

    RTMGameBoxBean.Button mButton;

    public RTMGameBoxBean.Button getButton() {
        return mButton;
    }

    public void setButton(RTMGameBoxBean.Button button) {
        this.mButton = button;
    }

    public InputBoxDialog(Context context) {
        super(context, R.style.gss_res_settings_dialog);

        // ALWAYS_HIDDEN stops the keyboard from opening when the window is created, because
        // showKeyboard opens it after show; ADJUST_RESIZE lets the layout shrink above the
        // keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mContentView = LayoutInflater.from(context).inflate(R.layout.gss_res_input_box_dialog_layout, null);
        setContentView(mContentView);
        setCanceledOnTouchOutside(true);
        Objects.requireNonNull(getWindow()).setGravity(Gravity.BOTTOM);
        // -1 is MATCH_PARENT for width and height, so root_view covers the whole screen and a tap
        // on it outside the content dismisses the dialog.
        getWindow().setLayout(-1, -1);
        // The Handler is bound to the constructing thread's looper and is used for the delayed
        // keyboard show and the posted hide and clear.
        mHandler = new Handler();
        initView(context);
    }

    public interface BeyondCallback {
        void OnBeyond();
    }

    public InputBoxDialog(Context context, int inputType, int start, int end) {
        this(context, inputType, start, end, null);
    }

    /**
     * this(context) runs first so mInputView exists before its input type is set; setFilters
     * replaces any existing filters with one InputFilterRange built from start, end and the
     * optional callback.
     */
    public InputBoxDialog(Context context, int inputType, int start, int end, final BeyondCallback beyondCallback) {
        this(context);

        mInputView.setInputType(inputType);
        mInputView.setFilters(new InputFilter[]{
                new InputFilterRange(start, end, beyondCallback)
        });
    }

    private void initListener() {
        // root_view fills the window, so a tap anywhere outside the content dismisses the dialog;
        // ll_content_layout has an empty listener so taps on the content are consumed and never
        // reach root_view.
        findViewById(R.id.root_view).setOnClickListener(v -> dismiss());
        mInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Send is enabled only when the trimmed text is non-empty: "  " leaves it disabled,
            // while " hi " enables it.
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    mSendFrame.setEnabled(false);
                } else {
                    String trim = s.toString().trim();
                    mSendFrame.setEnabled(!TextUtils.isEmpty(trim));
                }
            }
        });
        // Runs on every show, so the lists and positions always reflect the current barrage config
        // rather than the state when the dialog was built.
        setOnShowListener(dialog -> {
            showKeyboard();
            updateBarrageConfig();
        });
        // The settings button is hidden on dismiss, so only showBarrageSetting makes it visible
        // again; while it is hidden, the soft-input callback ignores keyboard changes.
        setOnDismissListener(dialog -> {
            prerogativeSettingBtn.setVisibility(View.GONE);
            hideKeyboard();
        });
        // Toggles the keyboard, and the soft-input callback then resizes the settings panel to
        // match.
        prerogativeSettingBtn.setOnClickListener(v -> {
           if (isSoftInputShow){
               hideKeyboard();
           }else {
               showKeyboard();
           }
        });
    }

    @Override
    protected boolean isHideNavigationBar() {
        // True only on API levels above Android 10 (Q).
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    @Override
    protected void initView(Context context) {
        mInputView = mContentView.findViewById(R.id.input_view);
        mInputView.setHint(getString("gss_res_write_a_comment"));
        // The keyboard's send action triggers the same click listener as the send button, but only
        // when that button is enabled; the action is consumed either way.
        mInputView.setOnEditorActionListener((view, id, event) -> {
            // 点击发送
            if (id == EditorInfo.IME_ACTION_SEND) {
                if (mSendFrame.isEnabled()) {
                    mSendFrame.performClick();
                }
                return true;
            }
            return false;
        });

        mSendFrame = mContentView.findViewById(R.id.send);
        mSendFrame.setEnabled(false);
        mSend = mContentView.findViewById(R.id.send_tv);
        mSend.setText(getString("gss_res_send"));
        findViewById(R.id.ll_content_layout).setOnClickListener(v -> {
        });
        //barrage setting layout
        mSettingLayout = findViewById(R.id.view_setting_layout);
        prerogativeSettingBtn = findViewById(R.id.view_barrage_prerogative_setting_btn);
        ((TextView)findViewById(R.id.tv_barrage_color_setting_title)).setText(String.format("%s:", getString("gss_res_barrage_color_string")));
        ((TextView)findViewById(R.id.tv_barrage_position_setting_title)).setText(String.format("%s:", getString("gss_res_barrage_position_string")));
        ((TextView)findViewById(R.id.tv_barrage_bubble_setting_title)).setText(String.format("%s:", getString("gss_res_barrage_bubble_string")));

        barrageFullPositionView = findViewById(R.id.bpv_position_full_view);
        barrageFullPositionView.setPositionStyle(false,"");
        barrageTopPositionView = findViewById(R.id.bpv_position_top_view);
        barrageBottomPositionView = findViewById(R.id.bpv_position_bottom_view);
        // All three position views share selectPosition, which keeps their selection in step.
        barrageFullPositionView.setOnClickListener(this::selectPosition);
        barrageTopPositionView.setOnClickListener(this::selectPosition);
        barrageBottomPositionView.setOnClickListener(this::selectPosition);

        mBarrageColorList = findViewById(R.id.rv_barrage_color_setting_list);
        // Both lists scroll horizontally with nested scrolling turned off.
        mBarrageColorList.setNestedScrollingEnabled(false);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(getContext());
        colorLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mBarrageColorList .setLayoutManager(colorLayoutManager);

        mBarrageBubbleList = findViewById(R.id.rv_barrage_bubble_setting_list);
        mBarrageBubbleList.setNestedScrollingEnabled(false);
        LinearLayoutManager bubbleLayoutManager = new LinearLayoutManager(getContext());
        bubbleLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mBarrageBubbleList .setLayoutManager(bubbleLayoutManager);

        initListener();

        SoftInputUtil softInputUtil = new SoftInputUtil();
        // When the settings button is hidden or no config exists, the event is dropped and the
        // panel keeps its height, which is 0 in plain input mode.
        softInputUtil.attachSoftInput(mInputView, (isSoftInputShow, softInputHeight, keyboradHeight) -> {
            if (prerogativeSettingBtn.getVisibility() == View.GONE || LiveCheckConfig.getInstance().getBarrageConfigInfo() == null) return;
            this.isSoftInputShow = isSoftInputShow;
            ViewGroup.LayoutParams layoutParams;
            // Keyboard open collapses the panel to 0. Keyboard closed restores the stored height:
            // if the keyboard last reported 800 px, the panel becomes 800 px after the keyboard
            // hides. If the keyboard was never reported open, the stored height is 0 and the panel
            // stays collapsed.
            if (isSoftInputShow){
                prerogativeSettingBtn.setBackgroundResource(R.drawable.ges_res_barrage_prerogative_setting_icon);
                this.softInputHeight = softInputHeight;
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0);
            }else {
                prerogativeSettingBtn.setBackgroundResource(R.drawable.ges_res_barrage_prerogative_setting_open_icon);
                // keyboard hidden: the setting panel takes the last known keyboard height
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,this.softInputHeight);
            }
            mSettingLayout.setLayoutParams(layoutParams);
        });
    }

    @Override
    protected void initTextView() {

    }

    /**
     * Never returns null; gives "" when the view or its text is missing.
     */
    @NonNull
    public String getInputText() {
        if (mInputView == null) {
            return "";
        }
        Editable editable = mInputView.getText();
        if (editable == null) {
            return "";
        }
        return editable.toString();
    }

    public void setInputText(String text) {
        if (mInputView != null) {
            mInputView.setText(text);
        }
    }

    /**
     * show gsc barrage setting
     */
    public void showBarrageSetting() {
        // The settings button appears only if a barrage config is loaded; the panel is reset to
        // height 0 so the dialog opens with the panel collapsed.
        if (LiveCheckConfig.getInstance().getBarrageConfigInfo() != null){
            prerogativeSettingBtn.setVisibility(View.VISIBLE);
        }
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0);
        mSettingLayout.setLayoutParams(layoutParams);
        show();
    }

    private void showKeyboard() {
        // Posted with a 100 ms delay after show instead of being called directly.
        mHandler.postDelayed(() -> KeyboardUtils.showKeyboard(mInputView), 100L);
    }

    private void hideKeyboard() {
        mHandler.post(() -> {
            KeyboardUtils.hideKeyboard(mInputView);
        });
    }

    /**
     * Posted to the handler, so the text is cleared after any work already queued there.
     */
    public void clearInput() {
        mHandler.post(() -> {
            if (mInputView != null) {
                mInputView.setText("");
            }
        });
    }

    /**
     * An empty hitText restores the default send label, and a null or empty sendContent clears the
     * field.
     */
    public void initEditText(String hitText,String sendContent) {
        if (TextUtils.isEmpty(hitText)){
            mSend.setText(getString("gss_res_send"));
        }else {
            mSend.setText(hitText);
        }
        if (TextUtils.isEmpty(sendContent)){
            mInputView.setText("");
        }else {
            mInputView.setText(sendContent);
        }
    }

    /**
     * Replaces any earlier listener; the keyboard's send action also reaches this listener through
     * performClick.
     */
    public void setOnSendClickListener(View.OnClickListener onClickListener) {
        if (mSendFrame != null) {
            mSendFrame.setOnClickListener(onClickListener);
        }
    }

    /**
     * Minimum levels are looked up under the keys FULL, TOP and BOTTOM. The saved selection is
     * then passed to all three views so the matching view can mark itself.
     */
    private void updatePositionData(HashMap<String,Integer> minLevelMap){
        barrageFullPositionView.setMinLevel(minLevelMap.get("FULL"),"FULL");
        barrageTopPositionView.setMinLevel(minLevelMap.get("TOP"),"TOP");
        barrageBottomPositionView.setMinLevel(minLevelMap.get("BOTTOM"),"BOTTOM");

        BarragePositionInfo barragePositionSelectInfo = LiveCheckConfig.getInstance().getBarragePositionSelect(getContext());
        barrageFullPositionView.setSelect(barragePositionSelectInfo);
        barrageTopPositionView.setSelect(barragePositionSelectInfo);
        barrageBottomPositionView.setSelect(barragePositionSelectInfo);
    }

    /**
     * Ignores views that are not position views. A choice blocked by VIP level changes nothing;
     * otherwise all three views receive the new selection and it is persisted through
     * LiveCheckConfig.
     */
    private void selectPosition(View view){
        if (view instanceof BarragePositionView){
            BarragePositionInfo positionInfo = ((BarragePositionView) view).getBarragePositionInfo();
            if (isForbid(positionInfo.getMinLevel())){
                return;
            }
            barrageFullPositionView.setSelect(positionInfo);
            barrageTopPositionView.setSelect(positionInfo);
            barrageBottomPositionView.setSelect(positionInfo);
            LiveCheckConfig.getInstance().saveBarragePositionSelect(getContext(),positionInfo);
        }
    }

    /**
     * A missing user counts as level 0. Level 2 against a minimum of 3 shows the warning toast and
     * returns true, while an equal level is allowed.
     */
    private boolean isForbid(int minLevel){
        UserInfoBean userInfo = GSSLib.getUserInfo();
        int currentLevel = userInfo != null ? userInfo.getIgsVipLevel() : 0;
        if (currentLevel < minLevel){
            String message = String.format(getString("gss_res_forbid_warning_string"), minLevel);
            ToastUtils.toastShort(getContext(),message);
            return true;
        }
        return false;
    }

    /**
     * A new adapter is built each time the config is reloaded, which happens on every show.
     */
    private void updateColorDate(List<BarrageSettingBean> colorData){
        // 65537: color setting list type
        barrageColorSettingAdapter = new BarrageSettingAdapter(getContext(), 65537, colorData);
        mBarrageColorList.setAdapter(barrageColorSettingAdapter);
    }

    private void updateBubbleDate(List<BarrageSettingBean> bubbleData){
        // 65538: bubble setting list type
        barrageBubbleSettingAdapter = new BarrageSettingAdapter(getContext(), 65538, bubbleData);
        mBarrageBubbleList .setAdapter(barrageBubbleSettingAdapter);
    }

    /**
     * Without a config, the lists and position views are left as they were.
     */
    private void updateBarrageConfig(){
        BarrageConfigInfo barrageConfigInfo = LiveCheckConfig.getInstance().getBarrageConfigInfo();
        if (barrageConfigInfo == null){
            return;
        }
        updateColorDate(barrageConfigInfo.getColorSettingList());
        updateBubbleDate(barrageConfigInfo.getBubbleSettingList());
        updatePositionData(barrageConfigInfo.getPositionMap());
    }
}
