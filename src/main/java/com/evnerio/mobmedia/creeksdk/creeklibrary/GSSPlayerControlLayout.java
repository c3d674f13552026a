/*
 * Builds the overlay drawn above a live video player: a scrolling-comment layer, a bottom control
 * bar, a comment-settings panel and a gift-settings panel. Setup runs once from every constructor
 * through initView, which wires the views, reads feature flags to decide which buttons appear, and
 * prepares the comment view with an empty parser and a shared DanmakuContext. Stored user
 * preferences (size, speed, position, opacity) are read and written through SettingsResultHelper
 * and applied both to new comments in addDanmaku and to the context in setDanmakuViewLayoutParams
 * and setDanmakuViewAlpha. The host drives the layout through the public methods, and the layout
 * calls back through PlayerControlListener for fullscreen, keyboard and chat sending. Once shown,
 * the bottom bar hides itself after five seconds through one delayed Runnable.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.CacheStufferAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.StrokeTextView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BackgroundCacheStuffer;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BiliDanmukuParser;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.SettingsResultHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Each child view is found with findViewById in initView, so every other method assumes initView
 * has already run and the inflated layout holds the expected ids.
 */
public class GSSPlayerControlLayout extends FrameLayout implements View.OnClickListener {

    private final String TAG = GSSPlayerControlLayout.class.getSimpleName();
    /**
     * Set only by zoomPlayer; when true and a listener is set, onSinglePlayerClick lets the
     * listener decide whether the bottom bar may change.
     */
    private boolean isFullScreen;
    private FrameLayout mSendBtn;
    private TextView mEditBox;
    private ImageView mDanmakuBtn;
    private ImageView mFullScrBtn;
    private IDanmakuView mDanmakuView;
    private TextView mSwitchLabel;
    private Switch mBarrageSwitch;
    private PlayerControlListener playerControlListener;
    private ViewGroup mControllerPanelBottomHalf;
    private Animation mControllerPanelBottomHalfAnimationIn;
    private Animation mControllerPanelBottomHalfAnimationOut;
    private BehaviorControllerConfig mGlobalConfig;
    /**
     * Computed in initView and updateDanmakusStatus from the chat-effect flag and the stored show
     * preference; both must be true for it to be true.
     */
    private boolean mIsShowingDanmu;

    /**
     * These field initializers run after super(...) and before initView, so getContext() is
     * already available; one instance of each slide animation is shared by both settings panels.
     */
    Animation outAnime = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_right);
    Animation inAnime = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_right);

    private View mBarrageSettingPanel;
    /**
     * Pending auto-hide task; posting it later calls onSinglePlayerClick(false), which hides the
     * bottom bar.
     */
    private final Runnable showOrHideControl = () -> onSinglePlayerClick(false);

    SettingsResultHelper mSettingsResultHelper = SettingsResultHelper.getInstance(getContext());
    /**
     * Font slider range 0..10, mapped to text sizes 10..20 by adding 10.
     */
    private static final int FONT_SEEK_BAR_PROGRESS_MAX = 10;
    /**
     * Speed slider range 0..2, used directly as an index into mSupportedSpeed.
     */
    private static final int SPEED_SEEK_BAR_PROGRESS_MAX = 2;
    /**
     * Opacity slider range 0..70, mapped to 30..100 percent by adding 30.
     */
    private static final int ALPHA_SEEK_BAR_PROGRESS_MAX = 70;

    /**
     * Shared by prepare, addDanmaku, setDanmakuViewLayoutParams and setDanmakuViewAlpha, so later
     * changes to it affect the already prepared view.
     */
    private DanmakuContext mDanmakuContext;

    //弹幕解析器
    private BaseDanmakuParser mParser;

    private ImageView mGiftShowBtn;
    private View giftSettingLayout;
    private CheckBox closeAllAnimationCheckBox;
    private CheckBox closeSilverAnimationCheckBox;

    /**
     * 弹道速度，数值由小到大分别对应 1.0x 2.0x 3.0x
     */
    private final float[] mSupportedSpeed = {1f, 2f, 3f};

    /**
     * All three constructors end in initView, so the layout is fully wired whichever one the
     * inflater or caller uses.
     */
    public GSSPlayerControlLayout(Context context) {
        super(context);
        initView(context);
    }

    public GSSPlayerControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GSSPlayerControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Order matters here: views are looked up before flags decide their visibility, and the
     * context is fully configured before prepare hands it to the comment view.
     */
    private void initView(Context context) {
        inflate(context, R.layout.gss_res_live_player_control_layout, this);

        mGlobalConfig = BehaviorControllerConfig.getInstance(context);
        // 初始化控件
        mDanmakuView = findViewById(R.id.video_danmaku);

        // 初始化按钮
        mDanmakuBtn = findViewById(R.id.chat_close_btn);
        // The comment button opens the settings panel; it stays hidden unless all three chat flags
        // checked below are on.
        mDanmakuBtn.setOnClickListener(this);

        mGiftShowBtn = findViewById(R.id.gift_close_btn);
        mGiftShowBtn.setOnClickListener(this);

        mFullScrBtn = findViewById(R.id.zoom_in_btn);
        mFullScrBtn.setOnClickListener(this);

        mSendBtn = findViewById(R.id.send_btn);
        // Sending starts disabled; only updateEditBoxText turns it on.
        mSendBtn.setEnabled(false);
        mSendBtn.setOnClickListener(this);

        mEditBox = findViewById(R.id.edit_box);
        mEditBox.setOnClickListener(this);

        ((StrokeTextView) findViewById(R.id.sendTv)).setStrokeText(getString("gss_res_send"));

        this.mControllerPanelBottomHalf = findViewById(R.id.controller_panel_container_bottom_half);

        this.mBarrageSettingPanel = findViewById(R.id.operation_pannel);

        // The panel's own background is clickable, and a tap on it closes the panel in onClick.
        this.mBarrageSettingPanel.setOnClickListener(this);
        findViewById(R.id.settings_btn).setOnClickListener(this);

        // 弹幕开关
        mBarrageSwitch = findViewById(R.id.anchor_go_live_notify_switch_btn);
        // 礼物开关
        giftSettingLayout = findViewById(R.id.view_gift_setting_layout);
        findViewById(R.id.cl_gift_root_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_gift_setting_title)).setText(getString("gss_res_gift_setting_string"));
        ((TextView) findViewById(R.id.tv_gift_close_all_animation_title)).setText(
                getString("gss_res_gift_hide_all_visual_string"));
        ((TextView) findViewById(R.id.tv_gift_close_sliver_animation_title)).setText(
                LanguageUtils.getInstance().getReplaceString(getContext(), "gss_res_gift_hide_silver_msg_string"));
        closeAllAnimationCheckBox = findViewById(R.id.cb_gift_close_all_animation_check);
        closeSilverAnimationCheckBox = findViewById(R.id.cb_gift_close_sliver_animation_check);
        // The gift button's visibility is decided once here from the tip feature flag and is not
        // refreshed later.
        refreshGiftShowBtn(AuthCheckConfig.getInstance(getContext()).getTipFuncSwitch());


        // The comment switch, its labels and the three sliders are only set up when the chat
        // effect, chat and chat feature flags are all on; otherwise the switch has no listener and
        // toggling it changes nothing stored.
        if (AuthCheckConfig.getInstance(getContext()).getChatEffectSwitch()
                && AuthCheckConfig.getInstance(getContext()).getChatSwitch()
                && AuthCheckConfig.getInstance(getContext()).getChatFuncSwitch()) {
            // 弹幕功能
            mSwitchLabel = findViewById(R.id.danmu_switch_lable);
            mDanmakuBtn.setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.barrage_label)).setText(getString("gss_res_live_setting_barrage_showed"));
            ((TextView) findViewById(R.id.position_label)).setText(
                    getString("gss_res_live_setting_barrage_position_label"));
            ((TextView) findViewById(R.id.font_size_label)).setText(
                    getString("gss_res_live_setting_barrage_font_label"));
            ((TextView) findViewById(R.id.speed_label)).setText(
                    getString("gss_res_live_setting_barrage_speed_label"));
            ((TextView) findViewById(R.id.transition_label)).setText(
                    getString("gss_res_live_setting_barrage_alpha_label"));
            ((TextView) findViewById(R.id.danmu_switch_tv)).setText(getString("gss_res_barrageswitch"));

            this.initFontSetting();
            this.initSpeedSetting();
            this.initAlphaSetting();

            // Fires on user taps and on programmatic setChecked calls from danmakusHide,
            // danmakusShow and onClick, so the stored preference and the view always follow the
            // switch state.
            mBarrageSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

                mGlobalConfig.setShowDanmu(isChecked);
                // isPressed is true only for a real touch, so the user-configuration report skips
                // programmatic changes, while the toast and module report below still fire for
                // both.
                if (buttonView.isPressed()) {
                    LoganHelper.UserConfigureModuleReport("Barrage", isChecked?"ON":"OFF");
                }
                if (isChecked == false) {
                    mDanmakuView.hide();
                    //当弹幕关闭的情况下吐吐提示：弹幕关闭
                    ToastUtils.toastVideoCenter(getContext(),this,  getString("gss_res_danmuku_close"));
                    LoganHelper.IXPlayerModuleReport("BarrageBtnClick", "off");
                } else {
                    mDanmakuView.show();
                    //当弹幕开启的情况下吐吐提示：弹幕开启
                    ToastUtils.toastVideoCenter(getContext(),this,  getString("gss_res_danmuku_open"));
                    LoganHelper.IXPlayerModuleReport("BarrageBtnClick", "on");
                }
                mSwitchLabel.setText(
                        isChecked ? getString("gss_res_barrageswitch_on") : getString("gss_res_barrageswitch_off"));
            });
        } else {
            // 弹幕功能
            mDanmakuBtn.setVisibility(GONE);
        }

        // Per-type line limits for the initial setup; setDanmakuViewLayoutParams later replaces
        // them depending on the stored position.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 15); // 滚动弹幕最大显示15行
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_TOP, 8);
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_BOTTOM, 1);

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_BOTTOM, true);

        // A null stream yields a parser whose parse returns an empty Danmakus, so the view starts
        // with no comments and is fed only through addDanmaku.
        mParser = createParser(null);

        // 创建弹幕
        mDanmakuContext = DanmakuContext.create();

        // Handed to the cache stuffer together with the comment view, for drawing the background
        // of each comment.
        CacheStufferAdapter mCacheStufferAdapter = new CacheStufferAdapter(mDanmakuView);

        // 配置弹幕
        mDanmakuContext.setDanmakuStyle(-1, 3.0f)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(3.2f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new BackgroundCacheStuffer(getContext()), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair)
                .setMaximumVisibleSizeInScreen(-1)
                .setDanmakuMargin(0);

        // 配置弹幕库

        this.mDanmakuView.prepare(mParser, mDanmakuContext);
        // Drawing cache is turned on after prepare for this view.
        this.mDanmakuView.enableDanmakuDrawingCache(true);
        // Captures whether comments should show at startup; the view itself is shown or hidden
        // later through updateDanmakusStatus.
        mIsShowingDanmu =
                AuthCheckConfig.getInstance(getContext()).getChatEffectSwitch() && mGlobalConfig.getShowDanmu();
    }

    /**
     * Toggles the bottom bar: a hidden bar is asked to show, a visible one to hide.
     */
    public void onSingleClick() {
        onSinglePlayerClick(mControllerPanelBottomHalf.getVisibility() != VISIBLE);
    }

    /**
     * Changes visibility only when the requested state differs from the current one; in fullscreen
     * with a listener set, the listener's return value vetoes or allows the change.
     */
    private void onSinglePlayerClick(boolean show) {
        if (show != (this.mControllerPanelBottomHalf.getVisibility() == VISIBLE)) {

            // 如果不是全屏状态，显示控制面板
            if (!(this.playerControlListener != null && this.isFullScreen) || this.playerControlListener.onSinglePlayerClick(show)) {
                this.mControllerPanelBottomHalf.setVisibility(!show ? GONE : VISIBLE);
                if (show) {
                    this.startControllerPanelBottomHalfAnimationIn();
                } else {
                    this.startControllerPanelBottomHalfAnimationOut();
                }
            }
        }

        // Whenever the bar ends up visible, the auto-hide timer is restarted, so repeated taps
        // keep it on screen another five seconds.
        if (this.mControllerPanelBottomHalf.getVisibility() == VISIBLE) {
            this.sendHideControllerMsg();
        }

    }

    public void setPlayerControlListener(PlayerControlListener playerControlListener) {
        this.playerControlListener = playerControlListener;
    }

    public void removeAllDanmakus(boolean clear) {
        mDanmakuView.removeAllDanmakus(clear);
    }

    /**
     * Setting the switch also stores the preference through the switch listener, when that
     * listener was registered in initView.
     */
    public void danmakusHide() {
        mDanmakuView.hide();
        mBarrageSwitch.setChecked(false);
    }

    public void danmakusShow() {
        mDanmakuView.show();
        mBarrageSwitch.setChecked(true);
    }


    /**
     * Does nothing until the view reports it is prepared; when it is, old comments are cleared,
     * drawing starts, and the stored position and opacity are applied.
     */
    public void startDanmakus() {

        if (this.mDanmakuView.isPrepared()) {
            // 清空历史弹幕
            this.mDanmakuView.removeAllDanmakus(true);
            // 开始弹幕
            this.mDanmakuView.start();
            this.setDanmakuViewLayoutParams();
            this.setDanmakuViewAlpha(mSettingsResultHelper.getDanmuAlpha());
        }

    }

    /**
     * Recomputes the show flag and routes it through danmakusShow or danmakusHide, which also flip
     * the switch and therefore the stored preference.
     */
    public void updateDanmakusStatus() {
        mIsShowingDanmu =
                AuthCheckConfig.getInstance(getContext()).getChatEffectSwitch() && mGlobalConfig.getShowDanmu();
        if (mIsShowingDanmu) {
            this.danmakusShow();
            LoganHelper.w("IX_Danmaku_WillAppear");
        } else {
            this.danmakusHide();
        }
    }

    /**
     * Builds one comment and adds it to the view; empty text or any missing part of the view,
     * context or factory returns silently without adding anything.
     */
    public void addDanmaku(boolean islive, String msg, RTMChatAttrBean.StyleBean mStyle) {
        if (TextUtils.isEmpty(msg)) return;
        if (this.mDanmakuView == null) return;
        if (this.mDanmakuContext == null) return;
        if (this.mDanmakuContext.mDanmakuFactory == null) return;

        // With no style the comment scrolls right to left; with a style its position string picks
        // the type through getDanmakuType.
        BaseDanmaku danmaku =
                this.mDanmakuContext.mDanmakuFactory.createDanmaku(mStyle == null ? BaseDanmaku.TYPE_SCROLL_RL
                        : this.getDanmakuType(mStyle.getBarragePosition()));
        if (danmaku == null) return;

        if (mStyle == null) {
            danmaku.textColor = this.getResources().getColor(android.R.color.white);
        } else {
            danmaku.textColor = ColorUtils.parseColor(mStyle.getColor());
            // Live comments keep their color in tag as well.
            if (islive) danmaku.tag = danmaku.textColor;
        }
        // Long text is cut so at most 53 characters show: a 60-character message becomes its first
        // 50 characters plus "...".
        if (msg.length() > 50) {
            msg = msg.substring(0, 50) + "...";
        }
        danmaku.text = msg;
        danmaku.padding = 5;
        if (islive) {
            danmaku.priority = 1;
            danmaku.isLive = true;
        }
        // Placed 3000 ahead of the view's current time on the comment timeline, so it appears
        // after that offset rather than at once.
        danmaku.setTime(this.mDanmakuView.getCurrentTime() + 3000);
        // Stored size is scaled by the display density minus 0.6: size 14 on a density-3.0 display
        // gives 14 * 2.4 = 33.6.
        danmaku.textSize = mSettingsResultHelper.getDanmuTextSize() * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.visibility = 1;
        danmaku.textShadowColor = Color.BLACK;

        //自定义时长
        Duration duration = new Duration(this.getDanmuSpeed());
        duration.setFactor(Utils.getDanmuFactor(msg));
        danmaku.duration = duration;

        this.mDanmakuView.addDanmaku(danmaku);
        LoganHelper.w("IX_Danmaku_AddDanmaku");
    }

    /**
     * Maps "TOP" and "BOTTOM" to the fixed types; empty, null or any other string falls back to
     * right-to-left scrolling.
     */
    private int getDanmakuType(String position) {
        if (TextUtils.isEmpty(position)) {
            return BaseDanmaku.TYPE_SCROLL_RL;
        }
        if (TextUtils.equals(position, "TOP")) {
            return BaseDanmaku.TYPE_FIX_TOP;
        }
        if (TextUtils.equals(position, "BOTTOM")) {
            return BaseDanmaku.TYPE_FIX_BOTTOM;
        }
        return BaseDanmaku.TYPE_SCROLL_RL;
    }

    /**
     * All buttons and both panel backgrounds registered in initView route here by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chat_close_btn) {
            boolean danmuShowedValue = mGlobalConfig.getShowDanmu();
            // Syncs the switch with the stored preference before the panel opens; this fires the
            // switch listener if the state differs.
            this.mBarrageSwitch.setChecked(danmuShowedValue);
            this.showViewWithAnime(this.mBarrageSettingPanel);
            this.sendHideControllerMsg();
        }else if (id == R.id.gift_close_btn){
            LoganHelper.w("IX_GiftCloseBtn_Click");
            showViewWithAnime(giftSettingLayout);
            AuthCheckConfig mAuthCheckConfig = AuthCheckConfig.getInstance(getContext());
            boolean giftEffectSwitch = mAuthCheckConfig.getGiftEffectSwitch();
            // The listener is detached while the boxes are synced with stored values, so restoring
            // state does not write settings back or send reports.
            closeAllAnimationCheckBox.setOnCheckedChangeListener(null);
            // The "close all" box is the inverse of the stored gift effect flag, while the silver
            // box below shows its stored flag directly.
            closeAllAnimationCheckBox.setChecked(!giftEffectSwitch);
            closeAllAnimationCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);

            boolean giftSliverEffect = mAuthCheckConfig.getGiftSliverEffect();
            closeSilverAnimationCheckBox.setOnCheckedChangeListener(null);
            closeSilverAnimationCheckBox.setChecked(giftSliverEffect);
            closeSilverAnimationCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);

            this.sendHideControllerMsg();
        }else if (id == R.id.cl_gift_root_layout){
            dismissViewWithAnime(giftSettingLayout);
        }else if (id == R.id.zoom_in_btn) {
            if (this.playerControlListener != null) this.playerControlListener.switchScreenStatus();
        }else if (id == R.id.send_btn) {
            // With no network, a toast is shown and the keyboard is hidden instead of sending.
            if (!NetworkUtils.isNetworkAvaialble(getContext(), false)) {
                ToastUtils.toastVideoCenter(getContext(), this,  getString("gss_res_network_error"));
                this.playerControlListener.hideKeyboard();
                return;
            }
            // Sends the current edit box text, with empty strings for the two other arguments.
            this.playerControlListener.sendChatMessage(mEditBox.getText().toString(), "", "");
        }else if (id == R.id.edit_box) {
            LoganHelper.IXPlayerModuleReport("BottomBarInputTap", "PopUpKeyboard");
            this.playerControlListener.popupKeyboard();
        }else if (id == R.id.operation_pannel) {
            dismissViewWithAnime(this.mBarrageSettingPanel);
        }
    }

    /**
     * 开关切换监听
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int id = buttonView.getId();
                    AuthCheckConfig mAuthCheckConfig = AuthCheckConfig.getInstance(getContext());
                    if (id == R.id.cb_gift_close_all_animation_check) {
                        //只屏蔽礼物特效
                        mAuthCheckConfig.setGiftEffectSwitch(!isChecked);
                        //只屏蔽礼物特效
                        playerControlListener.giftEffectSwitch(!isChecked);
                        //true 是开
                        LoganHelper.UserConfigureModuleReport("GiftAnimation", isChecked ? "ON" : "OFF");
                    } else if (id == R.id.cb_gift_close_sliver_animation_check) {
                        //只屏蔽银币贴纸
                        mAuthCheckConfig.setGiftSliverEffect(isChecked);
                        //true 是开
                        LoganHelper.UserConfigureModuleReport("SilverGiftMessage", isChecked ? "ON" : "OFF");
                    }
                }
            };

    /**
     * Makes the panel visible and topmost, then slides it in; the panel ignores clicks while the
     * animation runs, so a tap cannot close it mid-slide.
     */
    private void showViewWithAnime(View bottomRootLayout) {
        bottomRootLayout.setVisibility(VISIBLE);
        bottomRootLayout.bringToFront();
        // inAnime is shared, so each call replaces the listener and it always targets the most
        // recently shown panel.
        inAnime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomRootLayout.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomRootLayout.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomRootLayout.startAnimation(inAnime);
    }

    /**
     * Visibility is set to GONE before the out animation starts; clickability is dropped and
     * restored around that animation as in showViewWithAnime.
     */
    private void dismissViewWithAnime(View bottomRootLayout) {
        bottomRootLayout.setVisibility(GONE);
        outAnime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomRootLayout.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomRootLayout.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomRootLayout.startAnimation(outAnime);
    }

    /**
     * Restores the placeholder text in grey and disables sending until updateEditBoxText is called
     * with real text.
     */
    public void resetEditBoxText() {
        mEditBox.setText(getString("gss_res_write_a_comment"));
        mEditBox.setTextColor(getResources().getColor(R.color.gss_rescolor_ff7b7b7b));
        mEditBox.setEnabled(true);
        mSendBtn.setEnabled(false);
    }

    /**
     * Shows the given text in the darker color and is the only method here that enables the send
     * button.
     */
    public void updateEditBoxText(String name) {
        mEditBox.setText(name);
        mEditBox.setTextColor(getResources().getColor(R.color.gss_rescolor_FF060227));
        mEditBox.setEnabled(true);
        mSendBtn.setEnabled(true);
    }

    /**
     * Greys out and disables the edit box but leaves the send button's enabled state as it was.
     */
    public void updateEditBoxTextWhenNotAvailable(String name) {
        mEditBox.setText(name);
        mEditBox.setTextColor(getResources().getColor(R.color.gss_rescolor_ff7b7b7b));
        mEditBox.setEnabled(false);
    }

    /**
     * Releases the comment view, then clears the bottom bar animation and drops the cached
     * animations.
     */
    public void release() {
        danmaRelease();
        this.clearControllerPanelBottomHalfAnimation();
    }

    public void danmaRelease() {
        // 暂时隐藏弹幕和停止渲染绘制
        this.mDanmakuView.hideAndPauseDrawTask();
        this.mDanmakuView.release();
    }

    /**
     * Applies the stored position to the shared context and gives the comment view full-size
     * layout params with 33 dp top and bottom margins.
     */
    private void setDanmakuViewLayoutParams() {
        FrameLayout.LayoutParams mContentLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int margin = Utils.dp2px(getContext(), 33f);
        mContentLp.setMargins(0, margin, 0, margin);

        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 15); // 滚动弹幕最大显示15行
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_TOP, 8);
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_BOTTOM, 1);

        // Despite its name, this map is passed to setMaximumLines, capping scrolling comments at 5
        // lines for the top and bottom positions.
        HashMap<Integer, Integer> overlappingEnablePair = new HashMap<Integer, Integer>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, 5); // 滚动弹幕最大显示5行
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, 8);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_BOTTOM, 1);

        // 1 is top (not bottom-aligned, 5 scrolling lines), 2 is bottom-aligned with the same
        // limits, 3 is full (15 scrolling lines); any other stored value behaves like 1.
        switch (mSettingsResultHelper.getDanmuLocation()) {
            case 1:
            default:
                mDanmakuContext.alignBottom(false)
                        .setMaximumLines(overlappingEnablePair);
                break;
            case 2:
                mDanmakuContext.alignBottom(true)
                        .setMaximumLines(overlappingEnablePair);
                break;
            case 3:
                mDanmakuContext.alignBottom(false)
                        .setMaximumLines(maxLinesPair);
                break;
        }

        ((DanmakuView) mDanmakuView).setLayoutParams(mContentLp);
    }

    /**
     * Converts a percentage into a 0..1 fraction: 55 gives 0.55.
     */
    private void setDanmakuViewAlpha(int transition) {
        mDanmakuContext.setDanmakuTransparency(transition * 1.0f / 100);
    }

    /**
     * Removing any pending task first keeps at most one hide queued, so the five-second delay
     * restarts from the latest call.
     */
    private void sendHideControllerMsg() {
        this.removeCallbacks(this.showOrHideControl);
        this.postDelayed(showOrHideControl, 5000);
    }


    /**
     * Switches the bar between fullscreen, where the input box and send button show, and
     * small-screen mode, where they are hidden, updating the zoom icon to match.
     */
    public void zoomPlayer(boolean landscape) {
        isFullScreen = landscape;
        if (landscape) {
            mSendBtn.setVisibility(View.VISIBLE);
            mEditBox.setVisibility(View.VISIBLE);
            //全屏

            Drawable mWindowScreenDrawable = ResourcesCompat
                    .getDrawable(getResources(), R.drawable.gss_resicon_windowscreen, null);
            mFullScrBtn.setImageDrawable(mWindowScreenDrawable);
        } else {
            mSendBtn.setVisibility(View.GONE);
            mEditBox.setVisibility(View.GONE);
            //小屏

            Drawable mFullScreenDrawable = ResourcesCompat
                    .getDrawable(getResources(), R.drawable.gss_resicon_fullscreen, null);
            mFullScrBtn.setImageDrawable(mFullScreenDrawable);
        }
        // The bar is hidden directly, with no animation and without cancelling a pending
        // auto-hide.
        this.mControllerPanelBottomHalf.setVisibility(View.GONE);
    }

    private void refreshGiftShowBtn(boolean show) {
        if (show) {
            //可以弹礼物礼物连击
            this.mGiftShowBtn.setVisibility(View.VISIBLE);
        } else {
            // 不可以弹礼物礼物连击
            this.mGiftShowBtn.setVisibility(View.GONE);
        }
    }

    /**
     * A null stream gives an empty parser; otherwise the stream is loaded with the Bili loader and
     * parsed with BiliDanmukuParser.
     */
    private BaseDanmakuParser createParser(InputStream stream) {

        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }

        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_BILI);

        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            // A load error is only printed, and the parser is still built from whatever data
            // source the loader holds.
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new BiliDanmukuParser();
        parser.load(loader.getDataSource());
        return parser;

    }

    /**
     * Looks up UI text through LanguageUtils by key instead of through Android string resources.
     */
    private String getString(String key) {
        return LanguageUtils.getInstance().getString(key);
    }

    /**
     * Nulling the cached animations makes the start methods reload them on the next show or hide.
     */
    private void clearControllerPanelBottomHalfAnimation() {
        if (this.mControllerPanelBottomHalf != null) {
            this.mControllerPanelBottomHalf.clearAnimation();
            this.mControllerPanelBottomHalfAnimationIn = null;
            this.mControllerPanelBottomHalfAnimationOut = null;
        }
    }

    private void startControllerPanelBottomHalfAnimationIn() {
        // Loaded lazily and reused for every show until clearControllerPanelBottomHalfAnimation
        // drops it.
        if (this.mControllerPanelBottomHalfAnimationIn == null) {
            this.mControllerPanelBottomHalfAnimationIn =
                    AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_bottom);
        }

        this.mControllerPanelBottomHalf.startAnimation(this.mControllerPanelBottomHalfAnimationIn);
    }

    private void startControllerPanelBottomHalfAnimationOut() {
        // Loaded lazily and reused for every hide, like the show animation.
        if (this.mControllerPanelBottomHalfAnimationOut == null) {
            this.mControllerPanelBottomHalfAnimationOut =
                    AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_bottom);
        }

        this.mControllerPanelBottomHalf.startAnimation(this.mControllerPanelBottomHalfAnimationOut);
    }

    /**
     * Sets up the font slider and the three position buttons from stored values, and writes
     * changes back.
     */
    private void initFontSetting() {
        SeekBar bar = this.findViewById(R.id.font_size_seek);
        TextView fontSizeTv = this.findViewById(R.id.font_size);

        int danmuTextSize = mSettingsResultHelper.getDanmuTextSize();
        fontSizeTv.setText(String.valueOf(danmuTextSize));
        bar.setMax(GSSPlayerControlLayout.FONT_SEEK_BAR_PROGRESS_MAX);
        // Stored size maps to slider progress by subtracting 10: size 14 puts the thumb at 4.
        bar.setProgress(danmuTextSize - 10);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the thumb live, but the size is stored only when the drag
                // ends, so comments added mid-drag use the old size.
                fontSizeTv.setText(String.valueOf(progress + 10));
                LoganHelper.IXPlayerModuleReport("BarrageFontSizeSlider", "AdjustFontSize =" + (progress + 10));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                mSettingsResultHelper.setDanmuTextSize(seekBar.getProgress() + 10);
            }
        });

        RadioButton barrageTop = this.findViewById(R.id.barrage_top);
        RadioButton barrageBottom = this.findViewById(R.id.barrage_bottom);
        RadioButton barrageFull = this.findViewById(R.id.barrage_full);
        // The stored position checks one of the three buttons, with unknown values falling back to
        // top.
        switch (mSettingsResultHelper.getDanmuLocation()) {
            case 1:
            default:
                barrageTop.setChecked(true);
                break;
            case 2:
                barrageBottom.setChecked(true);
                break;
            case 3:
                barrageFull.setChecked(true);
                break;
        }

        // Listeners are attached after the initial check, so restoring the saved position does not
        // store it again or reapply the layout.
        barrageTop.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                LoganHelper.IXPlayerModuleReport("BarragePositionItemSelect", "ChangeBarragePosition - Top");
                mSettingsResultHelper.setDanmuLocation(1);
                GSSPlayerControlLayout.this.setDanmakuViewLayoutParams();
            }
        });
        barrageBottom.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                LoganHelper.IXPlayerModuleReport("BarragePositionItemSelect", "ChangeBarragePosition - Bottom");
                mSettingsResultHelper.setDanmuLocation(2);
                GSSPlayerControlLayout.this.setDanmakuViewLayoutParams();
            }
        });
        barrageFull.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                LoganHelper.IXPlayerModuleReport("BarragePositionItemSelect", "ChangeBarragePosition - Full");
                mSettingsResultHelper.setDanmuLocation(3);
                GSSPlayerControlLayout.this.setDanmakuViewLayoutParams();
            }
        });
    }

    /**
     * 获得弹幕速度，用于弹幕播放条件使用
     */
    private long getDanmuSpeed() {
        // The stored speed indexes mSupportedSpeed, so it must be 0, 1 or 2; index 2 gives
        // (long)(3800 / 3.0) = 1266.
        return (long) (3800L / mSupportedSpeed[mSettingsResultHelper.getDanmuTextSpeed()]);
    }

    /**
     * Sets up the speed slider from the stored speed index and stores the new index when a drag
     * ends.
     */
    private void initSpeedSetting() {
        SeekBar bar = this.findViewById(R.id.speed_seek);
        TextView fontSizeTv = this.findViewById(R.id.speed_tv);
        View dot1 = this.findViewById(R.id.speed_seek_bar_1);
        int danmuTextSpeed = mSettingsResultHelper.getDanmuTextSpeed();
        // The middle marker is hidden while the thumb sits on it (index 1) and shown otherwise.
        dot1.setVisibility(danmuTextSpeed == 1 ? INVISIBLE : VISIBLE);
        // A float formatted with %s reads like "2.0x".
        fontSizeTv.setText(String.format("%sx", mSupportedSpeed[mSettingsResultHelper.getDanmuTextSpeed()]));
        bar.setMax(GSSPlayerControlLayout.SPEED_SEEK_BAR_PROGRESS_MAX);
        bar.setProgress(danmuTextSpeed);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress beyond the array's last index is ignored, so mSupportedSpeed is never
                // read out of range.
                if (progress > SPEED_SEEK_BAR_PROGRESS_MAX) {
                    return;
                }

                dot1.setVisibility(progress == 1 ? INVISIBLE : VISIBLE);
                fontSizeTv.setText(String.format("%sx", mSupportedSpeed[progress]));
                LoganHelper.IXPlayerModuleReport("BarrageSpeedSlider", "AdjustFontSize =" + progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress < 0 || progress > GSSPlayerControlLayout.SPEED_SEEK_BAR_PROGRESS_MAX) {
                    return;
                }
                mSettingsResultHelper.setDanmuSpeed(progress);
            }
        });
    }

    /**
     * Sets up the opacity slider; unlike size and speed, opacity is applied to the context live
     * while dragging and stored only when the drag ends.
     */
    private void initAlphaSetting() {
        SeekBar bar = this.findViewById(R.id.transition_seek);
        TextView fontSizeTv = this.findViewById(R.id.transition_tv);
        fontSizeTv.setText(new MessageFormat("{0}%").format(new Object[]{mSettingsResultHelper.getDanmuAlpha()}));
        bar.setMax(GSSPlayerControlLayout.ALPHA_SEEK_BAR_PROGRESS_MAX);
        // Stored opacity maps to progress by subtracting 30: 55 percent puts the thumb at 25.
        bar.setProgress(mSettingsResultHelper.getDanmuAlpha() - 30);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > ALPHA_SEEK_BAR_PROGRESS_MAX) {
                    return;
                }

                fontSizeTv.setText(new MessageFormat("{0}%").format(new Object[]{progress + 30}));
                // Progress 25 gives 55 percent, which setDanmakuViewAlpha turns into 0.55.
                setDanmakuViewAlpha(progress + 30);
                LoganHelper.IXPlayerModuleReport("BarrageSpeedSlider", "AdjustFontSize =" + progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (progress < 0 || progress > GSSPlayerControlLayout.ALPHA_SEEK_BAR_PROGRESS_MAX) {
                    return;
                }
                mSettingsResultHelper.setDanmuAlpha(progress + 30);
            }
        });
    }

    /**
     * Closes whichever settings panels are open, with the slide-out animation; hidden panels are
     * left alone.
     */
    public void functionalDismiss() {
        if (mBarrageSettingPanel.getVisibility() == VISIBLE) {
            dismissViewWithAnime(mBarrageSettingPanel);
        }
        if (giftSettingLayout.getVisibility() == VISIBLE) {
            dismissViewWithAnime(giftSettingLayout);
        }

    }

}
