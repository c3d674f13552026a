package com.evnerio.mobmedia.creeksdk.creeklibrary;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PrivilegeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.BillBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatWebView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftListDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PayerrorDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.PrivilegeDialogView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.dialog.WarningDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener,
        BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {

    private WarningDialog warningDialog;
    PayerrorDialog mPayerrorDialog;
    private boolean mIsFullScreen;
    private GSSPlayerControlLayout mPlayerControlLayout;
    private List<View> mTabViews;
    private GiftListDialog mGiftListDialog;
    private View reportRedDotView;
    private PrivilegeDialogView privilegeDialogView;
    private final ChannelInfo mDefautlChannel;
    private BarrageAdapter mBarrageAdapter;
    private LiveViewModel liveViewModel;
    private LifecycleOwner owner;

    public void setBillResult(BillBean data) {
        if (data == null) return;
        String code = data.getCode();
        String message = data.getMsg();
        // Only "0" counts as success; every other code, including a null one, is logged as a
        // failed payment for the product.
        if (!TextUtils.equals(code, "0")) {
            // The error dialog needs both a code other than "-10000" and a non-empty message, and
            // the gift list is dismissed first so the error is not shown behind it.
            if (!TextUtils.equals(code, "-10000") && !TextUtils.isEmpty(message)) {
                if (mGiftListDialog != null) {
                    mGiftListDialog.dismiss();
                }
                // One error dialog is created lazily and reused, so repeated failures do not stack
                // new dialogs.
                if (mPayerrorDialog == null) {
                    mPayerrorDialog = new PayerrorDialog(getContext());
                }
                mPayerrorDialog.show(message + "(" + code + ")");
            }
            LoganHelper.DataStoreModuleReport("rechargeList", "pay for " + data.getProductId() + " failure for " + code + " error");
        }

        // A "-10000" result is never forwarded to the gift dialog, and neither shows an error
        // dialog; any other code, including "0", reaches the dialog.
        if (!TextUtils.equals(code, "-10000") && mGiftListDialog != null)
            mGiftListDialog.setBillResult(data);
    }

    private void showWarningDialog(String title, String content) {
        if (warningDialog == null) {
            warningDialog = new WarningDialog(getContext());
            // Confirming the warning ends the live session; the dialog is built once and not
            // reshown while already visible.
            warningDialog.setWarningListener(this::shutDownLive);
        }
        if (!warningDialog.isShowing())
            warningDialog.showDialog(title, content);
    }

    private LiveViewModel getLiveViewModel() {
        if (liveViewModel == null) {
            ViewModelProvider.NewInstanceFactory newInstanceFactory = new ViewModelProvider.NewInstanceFactory();
            // The model comes from the global store rather than this view, so its data outlives
            // the view; the observers are added only on the first call, which needs owner already
            // set.
            liveViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, newInstanceFactory).get(LiveViewModel.class);

            liveViewModel.getSubsLiveDataCache().observe(owner,
                    this::subscribeState);
            liveViewModel.getRedDotDataCache().observe(owner,
                    this::redDotData);
            liveViewModel.getPrivilegeDataCache().observe(owner,
                    this::privilegeData);
            liveViewModel.getBillBeanMutableLiveData().observe(owner, this::setBillResult);

        }
        return liveViewModel;
    }

    private void privilegeData(BaseModel<PrivilegeBean> privilegeBeanBaseModel) {
        // Failed or null results leave the privilege dialog untouched.
        if (privilegeBeanBaseModel == null || !privilegeBeanBaseModel.isSuccess()) return;
        if (privilegeDialogView != null) {
            privilegeDialogView.onAnimationEnd();
        }

    }

    private void redDotData(HashMap<String, Boolean> data) {
        if (data == null) return;
        boolean newReportStatus = false;
        // The red dot shows if any entry is true; null values are ignored, and an empty map hides
        // it.
        for (Map.Entry<String, Boolean> stringBooleanEntry : data.entrySet()) {
            Boolean value = stringBooleanEntry.getValue();
            if (value == null) continue;
            if (value) {
                newReportStatus = true;
                break;
            }
        }
        // reportRedDotView must be set before this data arrives.
        reportRedDotView.setVisibility(newReportStatus ? View.VISIBLE : View.GONE);
    }

    private void subscribeState(HashMap<Long, Boolean> data) {
        if (data == null) return;
        if (mBarrageAdapter != null) {
            List<BarrageEntity> dataList =
                    mBarrageAdapter.getDataList();
            boolean isChangeData = false;
            for (BarrageEntity barrageEntity : dataList) {
                if (TextUtils.isEmpty(barrageEntity.streamerId)) continue;
                // The id is parsed as a long to match the map keys; a non-numeric id throws here.
                long streamerId = Long.parseLong(barrageEntity.streamerId);
                if (!data.containsKey(streamerId)) continue;

                Boolean aBoolean = data.get(streamerId);
                if (aBoolean == null || !aBoolean) continue;
                // Clearing the id marks the barrage entry as already subscribed, so later updates
                // skip it at the empty check.
                barrageEntity.streamerId = null;
                isChangeData = true;
            }
            // The adapter is refreshed only when an entry changed, avoiding a full rebind on every
            // update.
            if (isChangeData)
                mBarrageAdapter.notifyDataSetChanged();
        }

        if (mDefautlChannel != null && !TextUtils.isEmpty(mDefautlChannel.getStreamID())) {
            long streamID = Long.parseLong(mDefautlChannel.getStreamID());
            Boolean aBoolean = data.get(streamID);
            JSONObject eventData = null;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("streamerId", streamID);
                // A stream missing from the map is reported as status false.
                jsonObject.put("status", aBoolean == null ? false : aBoolean.booleanValue());
                eventData = jsonObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every web tab gets the event; eventData stays null if building the JSON failed.
            for (View mTabView : mTabViews) {
                if (mTabView instanceof CompatWebView) {
                    ((CompatWebView) mTabView).eventExecute("Subscribe_Status_Change", eventData);
                }
            }
        }

    }


    @Override
    public void switchScreenStatus() {
        // The flag is toggled first so this view and the control layout both zoom to the same new
        // state.
        mIsFullScreen = !mIsFullScreen;
        zoomPlayer(mIsFullScreen);
        if (mPlayerControlLayout != null) {
            mPlayerControlLayout.zoomPlayer(mIsFullScreen);
        }
    }


    private class AnimeBundle {
        public File animeFile;
        public boolean localSwitch;
        public int loop;
    }


    private void toastShortDebugMode(String toast) {
    }


    @Override
    public void closeLoading(CompatWebView webView, String tag) {

    }

    @Override
    public void rtm(CompatWebView webView, String logic, String params) {

    }

    enum ActivityStatus {
        RESUMED, PAUSED
    }



}
