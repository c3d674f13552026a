package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import androidx.core.content.res.ResourcesCompat;
import com.google.gson.reflect.TypeToken;
import com.solrilor.RTMStruct;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.ListPopupWindowAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GameTipBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.SettingPopupBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameBoxBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameCacheBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMGameClearCacheBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CommonH5Dialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ExitNoticeDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GSSListPopupWindow;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameTipView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.InputBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.LiveMiniStreamerDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.ReportDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SettingsDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.SimpleRtmDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.TreasureBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DeviceUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.GiftDialogViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener, BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {
    public boolean gameLiveIsPlay;
    private LiveViewModel liveViewModel;
    private GiftDialogViewModel giftDialogViewModel;
    private final Resources mResources;
    private GSSListPopupWindow mReportMenu;
    private final ChannelInfo mDefautlChannel;
    private int mResolutionListSelectedPosition;
    private List<String> mResolutions;
    private List<Integer> mExoPlayerMaxBitrates;
    private final String TAG = GSSLiveView.class.getSimpleName();
    private final Context mContext;
    private AgoraVideoView mPlayerView;

    private ReportDialog mReportDialog;
    private InputBoxDialog mInputBoxDialog;
    private GiftListDialog mGiftListDialog;
    private SettingsDialog mSettingsDialog;
    private TreasureBoxDialog mTreasureBoxDialog;
    private ExitNoticeDialog mExitNoticeDialog;
    private ChannelInfoBean channelInfoBean;
    private Handler mHandler;
    private int gameStatus;
    private GameBoxManager mGameBoxManager;
    private CommonH5Dialog mDealHistoryDialog;
    private LiveMiniStreamerDialog miniStreamerDialog;
    public RTMGameBoxBean currentMessage;
    private FrameLayout mGameButtonGroup;
    private GameTipView gameTipView;

    private final LiveViewHelper liveViewHelper;

    private long curTime;


    private void resetLivePage() {
        if (mReportMenu != null) {
            mReportMenu.dismiss();
        }

        if (mGiftListDialog != null && mGiftListDialog.isShowing()) {
            mGiftListDialog.dismiss();
        }

        if (mInputBoxDialog != null) {
            mInputBoxDialog.dismiss();
        }

        if (mSettingsDialog != null) {
            mSettingsDialog.dismiss();
        }

        if (mTreasureBoxDialog != null) {
            mTreasureBoxDialog.dismiss();
        }

        if (mExitNoticeDialog != null) {
            mExitNoticeDialog.dismiss();
        }

        if (mReportDialog != null) {
            mReportDialog.dismiss();
        }

        if (mDealHistoryDialog != null) {
            mDealHistoryDialog.dismiss();
        }

        DialogHelperInstance.getInstance().dialogDismiss();
    }

    private void clearResolutionList() {
        mResolutionListSelectedPosition = 0;

        if (mResolutions != null) {
            mResolutions.clear();
        }
        if (mExoPlayerMaxBitrates != null) {
            mExoPlayerMaxBitrates.clear();
        }
    }

    private void stopPlayer() {
       mPlayerView.leaveChannel();
    }

    private void preparePlayerDataSource() {

        String agoraUid = mDefautlChannel.getAgoraUid();
        mPlayerView.preparePlayerDataSource(agoraUid, mDefautlChannel.getAgoraStreamerID(),
                mDefautlChannel.getAgoraToken(), mDefautlChannel.getAgoraChannelName());
    }


    private boolean isPopupMenuShow() {
        boolean showFlag = false;
        if (mReportMenu == null || !mReportMenu.isShow()) {

            if (mSettingsDialog == null || !mSettingsDialog.isShowing()) {
                showFlag = false;
            } else {
                showFlag = true;
            }
        } else {
            showFlag = true;
        }
        return showFlag;
    }

    private String getUserNameString(UserInfoBean userBean) {
        String name = "";
        if (mDefautlChannel.isWorldChannel()) {
            name = userBean.getWorldRichName();
        } else {
            name = userBean.getRichName();
        }
        if (TextUtils.isEmpty(name)) {
            name = userBean.getNickname();
        }
        if (name == null || name.isEmpty()) {
            name = String.valueOf(userBean.getUid());
        }
        return name;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LoganHelper.f();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LoganHelper.w("FE_onDetachedFromWindow");
        LogHelper.w(TAG, "onDetachedFromWindow");

    }

    //显示设置菜单弹窗
    private void showReportMenu(Context context, View anchorView) {

        mReportMenu.setBackgroundDrawable(ResourcesCompat.getDrawable(mResources, R.drawable.gss_reslist_pop_window_bg, null));

        List<SettingPopupBean> list = new ArrayList<>();
        list.add(new SettingPopupBean(getString("gss_res_live_setting_title"), ""));

        if (LiveCheckConfig.getInstance().isPrivilegeSettingsFunctionOnoff())
            list.add(new SettingPopupBean(getString("gss_res_perk_settings_string"), "user_privilege_red_dot"));
        if (LiveCheckConfig.getInstance().isMiniStreamerFunctionOnoff()) {
            list.add(new SettingPopupBean(getString("gss_res_Mini_streamer"), "user_mini_streamer_red_dot"));
        } else {
            HashMap<String, Boolean> value = (HashMap<String, Boolean>) getLiveViewModel().getRedDotDataCache().getValue();

            if (value != null) {
                Boolean last = value.get("user_mini_streamer_red_dot");
                if (last != null && last) {
                    value.put("user_mini_streamer_red_dot", false);
                    getLiveViewModel().getRedDotDataCache().setValue(value);
                    liveViewHelper.saveRedDotStatus(value);
                }
            }

        }
        if (AuthCheckConfig.getInstance(getContext()).getTagGssSerialsOnStatus()) {
            list.add(new SettingPopupBean(getString("gss_res_deal_history"), ""));
        }
        list.add(new SettingPopupBean(getString("gss_res_profile"), "user_profile_red_dot"));
        list.add(new SettingPopupBean(getString("gss_res_report_label"), ""));

        ListPopupWindowAdapter adapter = new ListPopupWindowAdapter(context, list);

        adapter.updateSelectedPosition(-1);
        adapter.setOnItemClickListener((v, pos) -> {

            reportMenuDismiss();

            if (TextUtils.equals(v, getString("gss_res_report_label"))) {
                if (mReportDialog == null || !mReportDialog.isShowing()) {
                    if (mReportDialog == null) {
                        mReportDialog = new ReportDialog(this, mContext);
                    }
                    mReportDialog.show(String.valueOf(mDefautlChannel.getChannelID()), ReportDialog.ReportType.LIVE);
                    LoganHelper.ixReportLoganMessage("Setting_Menu", "IX_Report_Dialog_show");
                } else {
                    reportMenuDismiss();
                }
            } else if (TextUtils.equals(v, getString("gss_res_live_setting_title"))) {
                popupSettingsDialog();
                LoganHelper.ixReportLoganMessage("Setting_Menu", "IX_setting_show");
            } else if (TextUtils.equals(v, getString("gss_res_deal_history"))) {
                showDealHistory(GSSLib.H5_BASE_URL + "/gameLive/flowList");
            } else if (TextUtils.equals(v, "About")) {
                SimpleRtmDialog dialog = new SimpleRtmDialog(mContext);
                dialog.initDialog("CreekLib Code Name is - ", "Close");
                dialog.show();
            } else if (TextUtils.equals(v, getString("gss_res_profile"))) {
                openUserCentreWeb("gss://user/profile");
                HashMap<String, Boolean> value = (HashMap<String, Boolean>) getLiveViewModel().getRedDotDataCache().getValue();
                if (value != null) {
                    Boolean last = value.get("user_profile_red_dot");
                    if (last != null && last) {
                        value.put("user_profile_red_dot", false);
                        getLiveViewModel().getRedDotDataCache().setValue(value);
                        liveViewHelper.saveRedDotStatus(value);
                    }
                }
            } else if (TextUtils.equals(v, getString("gss_res_perk_settings_string"))) {
                HashMap<String, Boolean> value = (HashMap<String, Boolean>) getLiveViewModel().getRedDotDataCache().getValue();
                if (value != null) {
                    value.put("user_privilege_red_dot", false);
                    getLiveViewModel().getRedDotDataCache().setValue(value);
                }
                DialogHelperInstance.getInstance().showPerkSettingDialog(getContext());
            } else if (TextUtils.equals(v, getString("gss_res_Mini_streamer"))) {
                HashMap<String, Boolean> value = (HashMap<String, Boolean>) getLiveViewModel().getRedDotDataCache().getValue();

                if (value != null) {
                    Boolean last = value.get("user_mini_streamer_red_dot");
                    if (last != null && last) {
                        value.put("user_mini_streamer_red_dot", false);
                        getLiveViewModel().getRedDotDataCache().setValue(value);
                        liveViewHelper.saveRedDotStatus(value);
                    }
                }

                if (miniStreamerDialog == null) {
                    miniStreamerDialog = new LiveMiniStreamerDialog(getContext());
                    miniStreamerDialog.setWebViewInfoInterface(this);
                    miniStreamerDialog.setFrameLayoutClickListener(view -> {
                        if (miniStreamerDialog != null) {
                            miniStreamerDialog.dismiss();
                        }
                    });
                }
                miniStreamerDialog.show(GSSLib.H5_BASE_URL + "/gameLive/ministreamer" + "?token=" + GSSLib.getAccessToken());
            }
        });
        int itemWidth = adapter.getMeasureView();

        mReportMenu.setAdapter(adapter);


        if (liveViewModel.getRedDotDataCache().getValue() != null) {
            for (String k : ((HashMap<String, Boolean>) liveViewModel.getRedDotDataCache().getValue()).keySet()) {
                Log.e("aaa", "k" + k + "-" + ((HashMap<String, Boolean>) liveViewModel.getRedDotDataCache().getValue()).get(k));
            }
        }

        mReportMenu.setWidth(itemWidth);
        mReportMenu.setAnchorView(anchorView);
        mReportMenu.setHorizontalOffset(-(itemWidth - anchorView.getWidth()) / 2);
        mReportMenu.setModal(false);

        mReportMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mReportMenu.setOnDismissListener(() -> {
            reportMenuDismiss();
        });

        mReportMenu.show();

        LoganHelper.IXPlayerModuleReport("ReportMenuClick", "ShowReportMenu");
    }

    private void showDealHistory(String url) {

        if (mDealHistoryDialog == null) {
            mDealHistoryDialog = new CommonH5Dialog(getContext());
            mDealHistoryDialog.setWebViewId(R.id.web_view_deal_history_dialog);
            mDealHistoryDialog.setWebViewInfoInterface(this);
        }
        mDealHistoryDialog.loadPage(url);

        if (!mDealHistoryDialog.isShowing()) {
            mDealHistoryDialog.show();
        }
    }

    private void reportMenuDismiss() {
        postDelayed(() -> {
            if (mReportMenu != null) {
                mReportMenu.dismiss();
            }
        }, 150);
    }


    private boolean matchFilterVersionCode(RTMGameBoxBean gameBoxBean) {
        boolean f = false;
        if (gameBoxBean != null) {
            boolean low = false, higt = false;
            int sDKversionCode2 = DeviceUtils.getSDKversionCode();
            if (gameBoxBean.getMinVersion() != null && !TextUtils.isEmpty(gameBoxBean.getMinVersion().getAndroid())) {
                int m = 0;
                try {
                    m = Integer.parseInt(gameBoxBean.getMinVersion().getAndroid());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (m > sDKversionCode2) {
                    low = true;
                }
            }


            if (gameBoxBean.getMaxVersion() != null && !TextUtils.isEmpty(gameBoxBean.getMaxVersion().getAndroid())) {
                int m = 0;
                try {
                    m = Integer.parseInt(gameBoxBean.getMaxVersion().getAndroid());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (m < sDKversionCode2) {
                    higt = true;
                }
            }
            if (low || higt) {
                f = true;
            } else {
                f = false;
            }
        } else {
            f = false;
        }
        return f;
    }

    private void gameBoxMs(RTMStruct.RTMMessage message) {

        if (message.messageType == 52) {
            currentMessage = GsonUtils.json2Bean(message.attrs, RTMGameBoxBean.class);

        }

        if (!gameLiveIsPlay) {
            Log.e("aaa", "message::" + gameLiveIsPlay + "-" + (int) message.messageType + "---" + message.attrs);
            return;
        }


        RTMGameBoxBean gameBoxBean = GsonUtils.json2Bean(message.attrs, RTMGameBoxBean.class);


        if (gameBoxBean != null && gameBoxBean.getCreateTime() != 0L && gameBoxBean.getCreateTime() < curTime) {
            return;
        }


        if (gameBoxBean != null) {
            curTime = gameBoxBean.getCreateTime();
        }


        if (matchFilterVersionCode(gameBoxBean)) {
            return;
        }

        if (message.messageType == 53 || message.messageType == 56) {
            Message msg = new Message();
            msg.what = 4104;
            msg.obj = message.getInfo();
            if (mHandler != null) {
                mHandler.sendMessage(msg);
            }
        }


        if (message.messageType == 57) {
            RTMGameAttrBean gameAttrBean = GsonUtils.json2Bean(message.attrs, RTMGameAttrBean.class);
            if (gameAttrBean != null) {
                Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE1");
                String m = gameAttrBean.getM();
                if (TextUtils.isEmpty(m)) {
                    return;
                }
                try {

                    switch (gameAttrBean.getSubtype()) {
                        case 1:

                            Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE");
                            RTMGameCacheBean gameCacheBean = GsonUtils.json2Bean(m, RTMGameCacheBean.class);
                            if (gameCacheBean.channelId != 0 && mDefautlChannel.getChannelID().longValue() != gameCacheBean.channelId) {
                                break;
                            }

                            if (gameCacheBean.openUrl != null && !"".equals(gameCacheBean.openUrl)) {
                                if (mGameBoxManager != null) {
                                    Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE:" + gameCacheBean.openUrl);
                                    post(() -> mGameBoxManager.cacheH5(gameCacheBean.openUrl));
                                }
                            }
                            break;
                        case 2:
                            RTMGameClearCacheBean gameClearCacheBean = GsonUtils.json2Bean(m, RTMGameClearCacheBean.class);
                            if (gameClearCacheBean.channelId == 0 || mDefautlChannel.getChannelID().longValue() == gameClearCacheBean.channelId) {
                                if ("clearwebview".equals(gameClearCacheBean.action) && mGameBoxManager != null) {
                                    post(() -> mGameBoxManager.clearViews2());
                                }
                            }

                            break;
                        case 4:
                            Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_WEB");
                            RTMGameCacheBean gameWebBean = GsonUtils.json2Bean(m, RTMGameCacheBean.class);
                            if (gameWebBean.channelId != 0 && mDefautlChannel.getChannelID().longValue() != gameWebBean.channelId) {
                                break;
                            }
                            if (gameWebBean.openUrl != null && !"".equals(gameWebBean.openUrl)) {
                                if (mGameBoxManager != null && mGameBoxManager.getGameButton() != null) {
                                    Log.e("aaa", "MESSAGE_GAME_BUTTON_SUB_CACHE:" + gameWebBean.openUrl);
                                    post(() -> mGameBoxManager.getGameButton().showH5(gameWebBean.openUrl, null, true));
                                }

                            }

                            break;
                        case 3:
                            if (!TextUtils.isEmpty(m) && gameAttrBean.getChannelId() == mDefautlChannel.getChannelID().longValue()) {
                                List<GameTipBean> tipBeans = (List<GameTipBean>) GsonUtils.json2Bean(m, new TypeToken<List<GameTipBean>>() {
                                }.getType());
                                post(() -> {
                                    if (gameTipView == null) {
                                        gameTipView = new GameTipView(mGameButtonGroup);
                                    }
                                    if (mGameBoxManager != null) {
                                        gameTipView.setGameButton(mGameBoxManager.getGameButton());
                                    }

                                    gameTipView.showInfo(tipBeans);
                                });
                            }
                            break;
                        case 5:
                            if (giftDialogViewModel != null) {
                                giftDialogViewModel.requestGiftList(getContext(), channelInfoBean != null ? channelInfoBean.getStreamerID() : 0L, (mGiftListDialog != null && mGiftListDialog.isGameUser()) ? 1L : 0L);
                            }
                            break;
                        default:
                            LogHelper.i("", "");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (message.messageType == 52) {
            RTMGameBoxBean rtmGameBoxBean = GsonUtils.json2Bean(message.attrs, RTMGameBoxBean.class);
            if (rtmGameBoxBean != null) {
                currentMessage = rtmGameBoxBean;
                currentMessage.setRTM(true);
                Message msg = new Message();
                msg.what = 4105;
                msg.obj = rtmGameBoxBean;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        } else if (message.messageType == 54) {
            try {
                JSONObject baseObj = new JSONObject(message.attrs);
                JSONObject dataObj = baseObj.optJSONObject("data");
                if (dataObj != null) {
                    gameStatus = dataObj.optInt("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
