package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftBoxAnimationView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.InputBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SettingsDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.gift.GiftRootLayout;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.tencent.qgame.animplayer.AnimView;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;

/**
 * Core view of the Creek SDK player: holds the player controls, the chat room,
 * gift animations and the web page tabs.
 */

public class GSSLiveView extends FrameLayout
        implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {

    //container of the widget
    private FrameLayout mTopWebLayout;
    private GSSPlayerControlLayout mPlayerControlLayout;
    private TextView mChatScrollBtn;
    private CompatChatView mChatView;
    private ViewGroup mControllerPanel;
    private RelativeLayout mRightPartContainer;
    private ViewPager mTabViewPager;
    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView mBarrageRecycler;
    private InputBoxDialog mInputBoxDialog;
    private TextView mLiveTabBtn;
    private TextView mRankingTabBtn;
    private TextView mScheduleTabBtn;
    private TextView mRightInputBtn;
    private CompatWebView mRankView;
    private SettingsDialog mSettingsDialog;
    private GiftListDialog mGiftListDialog;
    private GiftBoxAnimationView giftBoxAnimationView;
    private GiftRootLayout giftRootLayout;

    private Animation mControllerPanelAnimationIn;
    private Animation mControllerPanelAnimationOut;

    private final Resources mResources;
    private final Context mContext;

    private boolean mIsReceivedWelcomeInfo;
    private boolean mIsFullScreen;
    private boolean mIsChatError;
    private boolean mIsChatScrollBtnLastShow;
    private boolean mIsRankingTabBtnClicked;

    private Handler mHandler;
    private final ChannelInfo mDefautlChannel;
    private List<View> mTabViews;
    private ArrayDeque<AnimeBundle> mAnimFiles;
    AnimView mAnimView;
    private final LiveViewHelper liveViewHelper;
    private final HashMap<String, Boolean> chatRecordMap;

    private void clearGreetMessage(){
        if(mChatView!=null){
            mChatView.clearLabelAnimation();
        }
        if(liveViewHelper!=null){
            liveViewHelper.clearGreetView();
        }
        if(giftBoxAnimationView!=null){
            giftBoxAnimationView.clearViewData();
        }


    }

    private void initScheduleView() {
        AuthCheckConfig mAuthCheckConfig = AuthCheckConfig.getInstance(mContext);
        boolean schedulePageSwitch = mAuthCheckConfig.getSchedulePageSwitch();

        // When the schedule switch is off, no page is added and the tab button is hidden, so the
        // tab list and the visible buttons stay in step.
        if (schedulePageSwitch) {
            CompatWebView webView = new CompatWebView(getContext());
            webView.setId(R.id.web_view_schedule_id);
            webView.setTag("aaaa");
            webView.setWebViewInfoInterface(this);
            String schedule = GSSLib.H5_BASE_URL + "/gameLive/schedule";

            webView.loadPage(schedule);
            mTabViews.add(webView);
            mScheduleTabBtn.setVisibility(VISIBLE);
        } else {
            mScheduleTabBtn.setVisibility(GONE);
        }
    }

    private void refreshScheduleView() {
        // The schedule page is only ever added after another tab, so a list of size 1 or less
        // holds no schedule view. Views are matched by id rather than by position.
        if (mTabViews.size() > 1) {
            for (View view : mTabViews) {
                if (view.getId() == R.id.web_view_schedule_id) {
                    ((CompatWebView) view).getParameterCallback();
                }
            }
        }
    }

    private void initRankView() {
        AuthCheckConfig mAuthCheckConfig = AuthCheckConfig.getInstance(mContext);
        boolean tipFuncSwitch = mAuthCheckConfig.getTipFuncSwitch();
        if (tipFuncSwitch) {
            mRankView = new CompatWebView(mContext);
            mRankView.setId(R.id.web_view_rank_id);
            mRankView.setWebViewInfoInterface(this);

            String ranking = GSSLib.H5_BASE_URL + "/gameLive/ranklist";
            mRankView.loadPage(ranking);
            // Appended at the end, so the rank page always follows any tab already in the list.
            mTabViews.add(mTabViews.size(), mRankView);

            mRankingTabBtn.setVisibility(VISIBLE);
        } else {
            mRankingTabBtn.setVisibility(GONE);
        }
    }

    /**
     * True restores the live tab as a normal selectable, centered tab. False turns it into a
     * non-clickable label with a chat icon, left-aligned with 7 dp of start padding and 2 dp
     * between icon and text.
     */
    private void refreshTabBtn(boolean mAuthCheckConfig){
        if(mAuthCheckConfig){
            updateLiveTabBtn(true);
            mLiveTabBtn.setClickable(true);
            mLiveTabBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mLiveTabBtn.setCompoundDrawablePadding(0);
            mLiveTabBtn.setGravity(Gravity.CENTER);
        }else{
            mLiveTabBtn.setSelected(false);
            mLiveTabBtn.setClickable(false);
            Drawable drawable = ResourcesCompat.getDrawable(mResources, R.drawable.gss_resicon_live_chat, null );
            mLiveTabBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            mLiveTabBtn.setCompoundDrawablePadding(Utils.dp2px(getContext(),2.0F));
            mLiveTabBtn.setPadding(Utils.dp2px(getContext(),7.0F),0,0,0);
            mLiveTabBtn.setGravity(Gravity.LEFT | Gravity.CENTER);
        }
    }

    /**
     * Any open functional panel is dismissed before the page switch, and the switch is animated.
     */
    private void setTabViewPagerCurrentItem(int tab) {
        mPlayerControlLayout.functionalDismiss();
        if (null != mTabViewPager) {
            mTabViewPager.setCurrentItem(tab, true);
        }
    }

    private void updateLiveTabBtn(boolean selected) {
        if (mLiveTabBtn != null) {
            mLiveTabBtn.setSelected(selected);
            mLiveTabBtn.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    private void updateRankingTabBtn(boolean selected) {
        if (mRankingTabBtn != null) {
            mRankingTabBtn.setSelected(selected);
            mRankingTabBtn.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    private void updateScheduleTabBtn(boolean selected) {
        if (mScheduleTabBtn != null) {
            mScheduleTabBtn.setSelected(selected);
            mScheduleTabBtn.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    private void updateLiveTabContainer() {
        LoganHelper.w("IX_LiveTagBtn_Click");

        mRightPartContainer.setVisibility(VISIBLE);
        // Restores the scroll button to the state it had before another tab hid it, since that
        // state is remembered in mIsChatScrollBtnLastShow.
        if (mIsChatScrollBtnLastShow) {
            mChatScrollBtn.setVisibility(VISIBLE);
        } else {
            mChatScrollBtn.setVisibility(INVISIBLE);
        }
        mChatView.refreshView();
        updateLiveTabBtn(true);
        updateRankingTabBtn(false);
        updateScheduleTabBtn(false);
    }

    private void updateRankingTabContainer() {
        refreshRankList();

        LoganHelper.w("IX_RankingTagBtn_Click");

        updateLiveTabBtn(false);
        updateRankingTabBtn(true);
        updateScheduleTabBtn(false);

        // The ranking and schedule tabs hide the chat area and the scroll button but leave
        // mIsChatScrollBtnLastShow untouched, so returning to the live tab can bring the button
        // back.
        mRightPartContainer.setVisibility(GONE);
        mChatScrollBtn.setVisibility(INVISIBLE);
        mIsRankingTabBtnClicked = true;
    }

    private void updateScheduleTabContainer() {
        LoganHelper.w("IX_ScheduleTagBtn_Click");

        updateLiveTabBtn(false);
        updateRankingTabBtn(false);
        updateScheduleTabBtn(true);

        mRightPartContainer.setVisibility(GONE);
        mChatScrollBtn.setVisibility(INVISIBLE);
        mIsRankingTabBtnClicked = true;

        refreshScheduleView();
    }

    private void setChatPanelError() {
        setChatPanelError(getString("gss_res_error"), getString("gss_res_error"));

        mPlayerControlLayout.danmakusHide();
    }

    /**
     * Passes an empty message to the chat view and puts the write-a-comment hint into the input
     * fields.
     */
    private void setChatPanelNullError() {
        String genericError = getString("gss_res_write_a_comment");
        setChatPanelError("", genericError);
    }

    /**
     * Puts every chat entry point into the disabled state together: the chat view shows
     * chatViewMsg, danmaku are hidden, and both the right input button and the player edit box
     * show textContainerMsg and cannot be used.
     */
    private void setChatPanelError(String chatViewMsg, String textContainerMsg) {
        mIsChatError = true;

        mChatView.setError(chatViewMsg);

        mPlayerControlLayout.danmakusHide();

        // right part container
        mRightInputBtn.setVisibility(VISIBLE);
        updateRightInputBtnTextWhenNotAvailable(textContainerMsg);

        // player control layout
        mPlayerControlLayout.updateEditBoxTextWhenNotAvailable(textContainerMsg);
    }

    private void refreshRankList() {
        // The rank page is created lazily the first time its tab opens. If the tip switch is still
        // off, initRankView leaves mRankView null and the refresh below is skipped.
        if (null == mRankView) {
            initRankView();
        }

        if (null != mRankView) {
            mRankView.getParameterCallback();
        }
    }

    private void initChatScrollBtn() {
        mChatScrollBtn = mChatView.getSmoothBar();
        mChatScrollBtn.setText(getString("gss_res_back_to_the_latest"));
        // Scrolls to the last item and hides the button after 100 ms, so the smooth scroll has
        // begun before the button goes away. Nothing happens once mHandler is null.
        mChatScrollBtn.setOnClickListener(v -> {
            mPlayerControlLayout.functionalDismiss();
            if (mHandler == null) {
                return;
            }

            mBarrageRecycler.smoothScrollToPosition(mLinearLayoutManager.getItemCount() - 1);
            mHandler.postDelayed(this::hideChatScrollBtn, 100);
        });
    }

    /**
     * The button is created on first use, and its visibility is recorded so that tab switches can
     * restore it.
     */
    private void showChatScrollBtn() {
        if (mChatScrollBtn == null) {
            initChatScrollBtn();
        }

        mChatScrollBtn.setVisibility(VISIBLE);
        mIsChatScrollBtnLastShow = true;
    }

    private void hideChatScrollBtn() {
        if (mChatScrollBtn == null) {
            initChatScrollBtn();
        }

        mChatScrollBtn.setVisibility(GONE);
        mIsChatScrollBtnLastShow = false;
    }

    /**
     * Returns early while the dialog is showing, so repeated clicks never stack dialogs or log the
     * show event twice. The dialog and its listeners are built only once.
     */
    private void popupSettingsDialog() {
        if (mSettingsDialog != null && mSettingsDialog.isShowing()) {
            return;
        }

        if (mSettingsDialog == null) {
            mSettingsDialog = new SettingsDialog(mContext);

            mSettingsDialog.setOnCancelListener(dialog -> hideSettingsDialog());

            mSettingsDialog.setOnDismissListener(dialog -> hideSettingsDialog());

            // Reacts to the back key on ACTION_UP only, so a single press closes the dialog
            // exactly once.
            mSettingsDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hideSettingsDialog();
                    return true;
                }
                return false;
            });

            mSettingsDialog.setOnContainerClickListener(view -> hideSettingsDialog());
        }
        LoganHelper.IXPlayerModuleReport("SettingsMenuClick", "ShowSettingsMenu");

        mSettingsDialog.show();
    }

    private void hideSettingsDialog() {
        LoganHelper.IXPlayerModuleReport("SettingsMenuClick", "HideSettingsMenu");
        // Posted so the dismiss runs after the current dialog callback returns. The isShowing
        // check makes the repeat calls from cancel, dismiss and the back key harmless.
        post(() -> {
            if (mSettingsDialog != null && mSettingsDialog.isShowing()) {
                mSettingsDialog.dismiss();
            }
        });
    }

    private void popupGiftListDialog() {
        popupGiftListDialog(false, true,true);
    }

    private void popupGiftListDialog(boolean historyButtonShow, boolean problemButtonShow,boolean floatingAdvertShow) {
        // Does nothing until the gift list dialog has been created.
        if (null == mGiftListDialog) {
            return;
        }

        // Before Lollipop, View.setZ does not exist, so the dialog is brought to the front by
        // reordering the children instead. On that path nothing is reordered when the history
        // button is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (historyButtonShow) {
                bringChildToFront(mGiftListDialog);
            }
        } else {
            // From Lollipop on, elevation decides the order. The dialog gets Z 1 above the
            // animation and top web layers only when the history button is shown; otherwise all
            // three share Z 0.
            if (historyButtonShow) {
                mAnimView.setZ(0);
                mTopWebLayout.setZ(0);
                mGiftListDialog.setZ(1);
            } else {
                mAnimView.setZ(0);
                mTopWebLayout.setZ(0);
                mGiftListDialog.setZ(0);
            }
        }

        mGiftListDialog.show(historyButtonShow, problemButtonShow,floatingAdvertShow);
    }

    private void showInputBoxDialog() {
        if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
            return;
        }

        if (mInputBoxDialog == null) {
            mInputBoxDialog = new InputBoxDialog(mContext);
            // Cancel and dismiss apply the same rule: empty input resets both edit fields to their
            // default hint, and other input is copied into both so the text is kept.
            mInputBoxDialog.setOnCancelListener(dialog -> {
                if (null != mInputBoxDialog) {
                    String inputText = mInputBoxDialog.getInputText();
                    if (TextUtils.isEmpty(inputText)) {
                        resetEditContainer();
                    } else {
                        updateEditContainer(inputText);
                    }
                }
            });

            mInputBoxDialog.setOnDismissListener(dialog -> {
                if (null != mInputBoxDialog) {
                    String inputText = mInputBoxDialog.getInputText();
                    if (TextUtils.isEmpty(inputText)) {
                        resetEditContainer();
                    } else {
                        updateEditContainer(inputText);
                    }
                }
            });

            // When the network is down, nothing is sent; a toast is shown and the keyboard dialog
            // is closed.
            mInputBoxDialog.setOnSendClickListener(v -> {
                if (NetworkUtils.isNetworkAvaialble(mContext, false)) {
                    LoganHelper.IXPlayerModuleReport("BottomSendBtnClick", "SendMessageSuccessfully");
                    sendChatMessage(mInputBoxDialog.getInputText(),"","");
                } else {
                    toastShort(getString("gss_res_network_error"));
                    hideKeyboard();
                }
            });

            mInputBoxDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (null != mInputBoxDialog && mInputBoxDialog.isShowing()) {
                        mInputBoxDialog.dismiss();
                        return true;
                    }
                }
                return false;
            });
        }
        mInputBoxDialog.showBarrageSetting();
    }

    @Override
    public void popupKeyboard() {
        // Input stays closed until the welcome info has arrived. Both the chat switch and the chat
        // function switch must be on; otherwise only a coming-soon toast appears.
        if (!mIsReceivedWelcomeInfo) {
            return;
        }

        if (AuthCheckConfig.getInstance(mContext).getChatSwitch()
                && AuthCheckConfig.getInstance(mContext).getChatFuncSwitch()) {
            post(this::showInputBoxDialog);
        } else {
            toastShort(getString("gss_res_coming_soon"));
        }
    }

    @Override
    public void giftEffectSwitch(boolean status) {
        if (status) {
            if (!mAnimFiles.isEmpty() && null != mHandler) {
                // message that plays the next queued gift animation
                mHandler.sendEmptyMessageDelayed(6005, 50);
            }
        } else {
            cleanAnime();
        }
    }

    /**
     * Drops the queued animations and removes any pending 6005 message before stopping the player,
     * so no queued gift can start again after effects are switched off.
     */
    private void cleanAnime() {
        giftRootLayout.clearDate();
        mAnimFiles.clear();
        if (mHandler != null) {
            mHandler.removeMessages(6005);
        }
        // The view is stopped only while it is running; it is hidden in every case so that no
        // stale frame stays on screen.
        if (mAnimView.isRunning()) {
            mAnimView.stopPlay();
        }
        mAnimView.setVisibility(GONE);
    }

    @Override
    public boolean onSinglePlayerClick(boolean hasFocus) {
        if (isPopupMenuShow()) {
            return false;
        }

        if (!mIsFullScreen) {
            return true;
        }

        if (hasFocus) {
            startControllerPanelAnimationIn();
        } else {
            startControllerPanelAnimationOut();
        }

        return true;
    }

    private void startControllerPanelAnimationIn() {
        if (mControllerPanelAnimationIn == null) {
            mControllerPanelAnimationIn = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_in_from_top);
            mControllerPanelAnimationIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mControllerPanel.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        mControllerPanel.startAnimation(mControllerPanelAnimationIn);
    }

    private void startControllerPanelAnimationOut() {
        if (mControllerPanelAnimationOut == null) {
            mControllerPanelAnimationOut = AnimationUtils.loadAnimation(getContext(), R.anim.gss_res_out_to_top);
            // The panel is made visible when the animation starts and set to GONE when it ends, so
            // it stays visible throughout the slide-out and only then leaves the layout.
            mControllerPanelAnimationOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mControllerPanel.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mControllerPanel.setVisibility(GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        mControllerPanel.startAnimation(mControllerPanelAnimationOut);
    }

    @Override
    public void hideKeyboard() {
        post(() -> {
            if (mInputBoxDialog != null && mInputBoxDialog.isShowing()) {
                mInputBoxDialog.dismiss();
            }
        });
    }

    private void resetEditContainer() {
        post(() -> {
            // player control layout
            mPlayerControlLayout.resetEditBoxText();
            // right partContainer
            resetRightInputBtnText();
        });
    }

    private void updateEditContainer(String message) {
        post(() -> {
            // player control layout
            mPlayerControlLayout.updateEditBoxText(message);
            // right partContainer
            updateRightInputBtnText(message);
        });
    }

    /**
     * Text priority: with no channel, the generic write-a-comment text. With a channel that is not
     * live or has no stream, the common interaction text. While live, the default interaction text
     * if chatRecordMap marks this stream as chatted in, otherwise the channel's own comment tip.
     */
    private void resetRightInputBtnText() {
        mRightInputBtn.setTextColor(mResources.getColor(R.color.gss_rescolor_ff7b7b7b));
        mRightInputBtn.setEnabled(true);

        String defaultText = getString("gss_res_write_a_comment");
        if (mDefautlChannel != null) {
            if(this.mDefautlChannel.isLive() && this.mDefautlChannel.getStreamStatus()){
                // A missing map entry counts the same as false.
                Boolean is_chat = chatRecordMap.get(mDefautlChannel.getStreamID());
                if(is_chat != null && is_chat){
                    defaultText = getString("gss_res_chat_interaction_default_string");
                }else{
                    defaultText = mDefautlChannel.getCommentTips();
                }
            }else{
                defaultText = getString("gss_res_chat_interaction_common_string");
            }
        }
        mRightInputBtn.setText(defaultText);
    }

    private boolean isLiveOn(){
        return mDefautlChannel != null && this.mDefautlChannel.isLive() && this.mDefautlChannel.getStreamStatus();
    }

    private void updateRightInputBtnText(String message) {
        mRightInputBtn.setText(message);
        mRightInputBtn.setTextColor(mResources.getColor(android.R.color.white));
        mRightInputBtn.setEnabled(true);
    }

    /**
     * Greyed out and disabled, so the button cannot open input while chat is unavailable.
     */
    private void updateRightInputBtnTextWhenNotAvailable(String error) {
        mRightInputBtn.setText(error);
        mRightInputBtn.setTextColor(mResources.getColor(R.color.gss_rescolor_ff7b7b7b));
        mRightInputBtn.setEnabled(false);
    }

    /**
     * On success the edit box goes back to its default hint; on failure it shows the error text
     * and cannot be used.
     */
    private void refreshEditBoxText(boolean isLoadSuccess) {
        if (isLoadSuccess) {
            mPlayerControlLayout.resetEditBoxText();
        } else {
            mPlayerControlLayout.updateEditBoxTextWhenNotAvailable(getString("gss_res_error"));
        }
    }

    private void refreshRightInputBtnText(boolean isLoadSuccess) {
        if (isLoadSuccess) {
            resetRightInputBtnText();
        } else {
            updateRightInputBtnTextWhenNotAvailable(getString("gss_res_error"));
        }
    }
}
