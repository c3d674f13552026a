package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.BarrageAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BarrageEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMChatAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.listener.WebViewInfoInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.RTMQuestProcessor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.CompatChatView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GameTipView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.InputBoxDialog;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ColorUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveViewHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.ImageBackgroundSpan;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LotteryView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.gamebutton.GameBoxManager;

import io.agora.rtc.RtcEngine;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GSSLiveView extends FrameLayout implements PlayerControlListener, WebViewInfoInterface, LotteryView.LotteryListener
        , BarrageAdapter.BarrageOnclickListener, AgoraVideoView.PlayerViewInterface {
    private final String TAG = GSSLiveView.class.getSimpleName();
    private final Context mContext;
    private AgoraVideoView mPlayerView;
    private CompatChatView mChatView;
    private FrameLayout videoPlayLayout;
    Call<ChannelBean> joinChannelRequst;
    private ChannelInfoBean channelInfoBean;
    private BarrageAdapter mBarrageAdapter;

    private LifecycleOwner owner;
    private long selectChannelId;
    private GameBoxManager mGameBoxManager;
    private GameTipView gameTipView;
    private Handler mHandler;
    private InputBoxDialog mInputBoxDialog;
    private final LiveViewHelper liveViewHelper;
    private final RTMQuestProcessor.Callback mRtmMessageCallback;
    private final Resources mResources;
    private boolean mIsChatError;
    private final ChannelInfo mDefautlChannel;

    private void setAnchorMsgBarrageList(List<JsonElement> bodyAttrList, String userName, BarrageEntity newBarrageEntity) {
        // Types 6 and 7 follow the name with their own text, so only they drop the trailing ": ";
        // every other type gets "name: " before the body.
        SpannableStringBuilder spannableString = getUserInfoSpannable(bodyAttrList, userName, newBarrageEntity.type != 6 && newBarrageEntity.type != 7);
        if (newBarrageEntity.type == 2) {
            String target = newBarrageEntity.chatText;
            if (newBarrageEntity.style != null) {
                RTMChatAttrBean.BubbleStyleBean bubbleStyleBean = newBarrageEntity.style.getBubble();
                if (bubbleStyleBean == null) {
                    spannableString.append(target);
                    // The color span covers only the chat text just appended, not the badges and
                    // name built before it.
                    spannableString.setSpan(new ForegroundColorSpan(ColorUtils.parseColor(newBarrageEntity.style.getColor())), spannableString.length() - target.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    // With a bubble style the text is not appended here; the bubble keeps the text
                    // color and the entity is retyped to 5, so its rendering is left to whatever
                    // handles type 5.
                    RTMChatAttrBean.BubbleStyleBean newBubbleStyleBean = new RTMChatAttrBean.BubbleStyleBean(bubbleStyleBean.getType(), bubbleStyleBean.getColor(), bubbleStyleBean.getImage(), newBarrageEntity.style.getColor());
                    newBarrageEntity.style.setBubble(newBubbleStyleBean);
                    newBarrageEntity.type = 5;
                }
            } else {
                spannableString.append(target);
            }
        } else if (newBarrageEntity.type == 6) {
            spannableString.append("  ").append(getString("gss_res_send_out_string")).append("  ");
            if (!TextUtils.isEmpty(newBarrageEntity.url)) {
                try {
                    int widthHeight = Utils.dp2px(getContext(), 16);
                    // Glide's submit().get() blocks until the image is decoded, so this method
                    // must run off the main thread; the finished text is handed to the UI thread
                    // afterwards.
                    Bitmap bitmap = Glide.with(this)
                            .asBitmap()
                            .load(newBarrageEntity.url)
                            .submit(widthHeight, widthHeight).get();
                    // The image replaces the last character of the appended "  ...  " run, i.e.
                    // the trailing space, so the 16dp icon sits after the localized verb.
                    spannableString.setSpan(new ImageSpan(getContext(), bitmap), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Adds a gap between the icon and the gift text; when the image load fails,
                    // the trailing space from the verb run is left as the only separator.
                    spannableString.append(' ');
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }

            }
            spannableString.append(newBarrageEntity.chatText);
            // The span start is computed back from the end, so it covers exactly chatText even
            // after the optional icon and space were appended before it.
            spannableString.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.gss_resbarrage_regular_self_author_text_color)), spannableString.length() - newBarrageEntity.chatText.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A gift stage of 3 appends a 34x14dp combo badge; the "*" is only a placeholder
            // character that the ImageSpan draws over.
            if (newBarrageEntity.giftStage == 3) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.gss_res_pic_chat_combo);
                if (drawable != null) {
                    spannableString.append(" *");
                    drawable.setBounds(0, 0, Utils.dp2px(getContext(), 34), Utils.dp2px(getContext(), 14));
                    spannableString.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        } else if (newBarrageEntity.type == 7) {
            spannableString.append(newBarrageEntity.chatText);
        }
        // text holds only the badges and name for type 5, since the chat body was not appended in
        // that branch.
        newBarrageEntity.text = spannableString;
        // Adapter and list updates must happen on the UI thread, while building the spannable
        // above may block on image loads.
        ThreadPool.runOnUi(() -> {
            removeExtraMessage();
            // Only plain chat (2) and bubble chat (5) go through the repeat-message check; gift
            // and other types are shown directly.
            if (mBarrageAdapter != null && (newBarrageEntity.type == 2 || newBarrageEntity.type == 5)) {
                mBarrageAdapter.repetitionChatMsg(newBarrageEntity);
            }
            refreshBarrageRecyclerView(newBarrageEntity, false);
        });
    }

    /**
     * Builds the prefix of a barrage line from badge attributes in list order, then the colored
     * user name. Each attribute's "type" key is required; getAsJsonObject and get("type") throw if
     * an element is not an object or has no type.
     */
    private SpannableStringBuilder getUserInfoSpannable(List<JsonElement> bodyAttrList, String userName, boolean withColon) {
        int widthHeight = Utils.dp2px(getContext(), 14);
        SpannableStringBuilder barrageTextBuilder = new SpannableStringBuilder();
        // A null or empty attribute list yields just the user name.
        if (bodyAttrList != null && !bodyAttrList.isEmpty()) {
            for (JsonElement element : bodyAttrList) {
                JsonObject jsonObject = element.getAsJsonObject();
                String type = jsonObject.get("type").getAsString();
                String text;
                if (TextUtils.equals(type, "2")) {
                    // image badge, optionally clickable
                    text = "";
                    if (jsonObject.has("value")) {
                        text = jsonObject.get("value").getAsString();
                    }
                    if (!TextUtils.isEmpty(text)) {
                        try {
                            // The space is a placeholder that the badge ImageSpan below draws
                            // over; if the bitmap is null or recycled, the bare space stays.
                            barrageTextBuilder.append(" ");
                            Bitmap bitmap = Glide.with(this)
                                    .asBitmap()
                                    .load(text)
                                    .submit(0, widthHeight).get();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                LogHelper.i(TAG, "flag bitmap size ,with =" + bitmap.getWidth() + ",height =" + bitmap.getHeight() + ", target height =" + widthHeight);
                                barrageTextBuilder.setSpan(new ImageSpan(getContext(), bitmap), barrageTextBuilder.length() - 1, barrageTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                String url = null;
                                if (jsonObject.has("click")) {
                                    url = jsonObject.get("click").getAsString();
                                }
                                if (!TextUtils.isEmpty(url)) {
                                    final String click = url;
                                    // The click span covers the same single placeholder character
                                    // as the image, so tapping the badge opens its "click" URL.
                                    barrageTextBuilder.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View view) {
                                            openUserCentreWeb(click);
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            // Keeps the link color but removes the underline that
                                            // ClickableSpan draws by default.
                                            ds.setColor(ds.linkColor);
                                            ds.setUnderlineText(false);
                                        }
                                    }, barrageTextBuilder.length() - 1, barrageTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                barrageTextBuilder.append(' ');
                            }
                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (TextUtils.equals(type, "1")) {
                    // colored text
                    String colorStr = null;
                    if (jsonObject.has("color")) {
                        colorStr = jsonObject.get("color").getAsString();
                    }
                    text = "";
                    if (jsonObject.has("value")) {
                        text = jsonObject.get("value").getAsString();
                    }
                    // Both color and value must be present; a colored-text attribute missing
                    // either is skipped entirely.
                    if (!TextUtils.isEmpty(colorStr) && !TextUtils.isEmpty(text)) {
                        barrageTextBuilder.append(text);
                        int colorFlag = ColorUtils.parseColor(colorStr);
                        barrageTextBuilder.setSpan(new ForegroundColorSpan(colorFlag), barrageTextBuilder.length() - text.length(), barrageTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        barrageTextBuilder.append(' ');
                    }

                } else if (TextUtils.equals(type, "3")) {
                    // score name drawn over its icon
                    String scoreIcon = null;
                    if (jsonObject.has("scoreIcon")) {
                        scoreIcon = jsonObject.get("scoreIcon").getAsString();
                    }
                    String scoreName = "";
                    if (jsonObject.has("scoreName")) {
                        scoreName = jsonObject.get("scoreName").getAsString();
                    }
                    if (!TextUtils.isEmpty(scoreIcon) && !TextUtils.isEmpty(scoreName)) {
                        try {
                            // The score name is appended before the icon is loaded, so on a load
                            // failure the name stays as plain text without the trailing separator.
                            barrageTextBuilder.append(scoreName);
                            Bitmap bitmap = Glide.with(this)
                                    .asBitmap()
                                    .load(scoreIcon)
                                    .submit(0, widthHeight).get();
                            if (bitmap != null && !bitmap.isRecycled()) {
                                // ImageBackgroundSpan spans the whole score name, so the icon is
                                // drawn behind that text rather than replacing a placeholder.
                                barrageTextBuilder.setSpan(new ImageBackgroundSpan(getContext(), bitmap), barrageTextBuilder.length() - scoreName.length(), barrageTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                barrageTextBuilder.append(' ');
                            }
                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }
                    }


                }
            }

        }
        if (withColon) {
            // userName is concatenated, so a null name becomes the text "null"; the color span
            // length is taken after the colon is added, so the ": " is colored too.
            userName = userName + ": ";
        }
        barrageTextBuilder.append(userName);
        barrageTextBuilder.setSpan(new ForegroundColorSpan(mResources.getColor(R.color.gss_resbarrage_regular_self_author_text_color)), barrageTextBuilder.length() - userName.length(), barrageTextBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return barrageTextBuilder;
    }

    boolean mJoinChannelResult;


    private void clearInput() {
        // Posted so the dialog is touched on the UI thread whichever thread the caller is on.
        post(() -> {
            if (mInputBoxDialog != null) {
                mInputBoxDialog.clearInput();
            }
        });
    }

    private void toastShort(String content) {
        post(() -> ToastUtils.toastVideoCenter(this.getContext(), videoPlayLayout, content));
    }

    private void setAuthError(String message) {
        mPlayerView.updatePlayerEndStatus(message);
    }

    public void initData(LifecycleOwner owner) {
        this.owner = owner;
        getLiveViewModel();
        if (mChatView != null) {
            mChatView.initData(owner);
        }
        if (mPlayerView != null) {
            mPlayerView.initData(owner);
        }
    }

    /**
     * Order matters: the video engine is attached before the streaming status switches to video,
     * and the RTM callback is registered last, after the gift and red-dot data have been set up.
     */
    public void setAuthed(ChannelInfoBean channelInfoBean) {
        this.channelInfoBean = channelInfoBean;
        AuthBean authBean = GSSLib.getAuthBean();
        if (authBean != null) {
            RtcEngine engine = AgoraVideoInstance.getInstance().initStreamComponent(getContext(), authBean.getAgoraAppID());
            if (engine != null) {
                // If auth data or the engine is missing, the player is left without an engine and
                // no error is raised here.
                mPlayerView.init(engine);
            }
        }
        GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Video);
        giftListEntity();
        initGiftDialog();
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = 13;
            mHandler.sendMessage(message);
        }
        if (liveViewHelper != null) {
            liveViewHelper.initRedDotData();
        }
        if (GssRTMClient.getInstance().getRTMQuestProcessor() != null) {
            // addCallback is called on every setAuthed; whether repeated calls register the
            // callback more than once depends on the processor.
            GssRTMClient.getInstance().getRTMQuestProcessor().addCallback(mRtmMessageCallback);
        }

    }

    private final retrofit2.Callback<ChannelBean> fromAudio2VideoCallback;
    private final retrofit2.Callback<ChannelBean> channelInitCallback;

    /**
     * A null id is ignored without touching the current channel state.
     */
    private void joinChannel(Long id, boolean isWatchInVideo) {
        if (id == null) {
            return;
        }
        // The selected id and chat error flag are reset before the request goes out, so callbacks
        // see the new channel even before a response arrives.
        selectChannelId = id;
        mIsChatError = false;
        JoinChannelBody joinChannelBody = new JoinChannelBody();
        joinChannelBody.channelID = id;
        joinChannelRequst = RequestClient.getApi(AuthApi.class, mContext).joinChannel(joinChannelBody);
        if (!isWatchInVideo) {
            // Clearing the channel info LiveData is posted because setValue must run on the main
            // thread; only a fresh join clears it, a switch from audio to video keeps the current
            // info.
            post(() -> getLiveViewModel().getChannelInfoMutableLiveData().setValue(null));
            joinChannelRequst.enqueue(channelInitCallback);
        } else {
            joinChannelRequst.enqueue(fromAudio2VideoCallback);
        }
    }

    private void liveVideoOfflineStatue() {
        post(() -> {
            if (mPlayerView != null) {
                mPlayerView.updatePlayerOfflineStatus();
            }
            if (mGameBoxManager != null) {
                mGameBoxManager.clearViews();
            }

            if (mBarrageAdapter != null) {
                mBarrageAdapter.clearSteamerId();
                mBarrageAdapter.notifyDataSetChanged();
            }
            refreshRankList();
            resetRightInputBtnText();
            if (gameTipView != null) {
                gameTipView.clearInfoData();
            }
        });
    }

    private void joinChannelError(ChannelBean channelBean) {
        // The server message is expected to be a JSON object with "button" and "content"; anything
        // else is only logged and no dialog appears.
        String message = channelBean.getMessage();
        try {
            JSONObject jsonObject = new JSONObject(message);
            String btText = jsonObject.getString("button");
            String Title = jsonObject.getString("content");
            post(() -> {
                showWarningDialog(Title, btText);
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void leaveChannel(Long id) {
        if (mGameBoxManager != null) {
            mGameBoxManager.clearViews();
        }
        JoinChannelBody joinChannelBody = new JoinChannelBody();
        joinChannelBody.channelID = id;
        // The join flag is cleared at once, before the leave request finishes or even if it fails.
        mJoinChannelResult = false;
        RequestClient.getApi(AuthApi.class, mContext).leaveChannel(GSSLib.getAccessToken(), joinChannelBody).enqueue(new retrofit2.Callback<BaseModel<Object>>() {
            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    BaseModel<Object> channelBean = response.body();
                    if (channelBean.isSuccess()) {
                        // The stream id is cleared only when the server confirms the leave.
                        GSSLib.setStreamId("");
                        LoganHelper.DataStoreModuleReport("LeaveChannel", "SUCCESS: " + response.toString());
                    } else {
                        LogHelper.e(TAG, channelBean.getMessage());
                        LoganHelper.DataStoreModuleReport("LeaveChannel", "ERROR: message =" + channelBean.getMessage());
                    }
                } else {
                    LogHelper.e(TAG, response.message());
                    LoganHelper.DataStoreModuleReport("LeaveChannel", "ERROR: message =" + response.message());
                    toastShortDebugMode(response.message());

                }
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                LogHelper.e(TAG, t.getMessage());
                LoganHelper.DataStoreModuleReport("LeaveChannel", "NetworkError: message =" + t.getMessage());
                toastShortDebugMode(t.getMessage());
            }
        });
    }

    private void getMaintenanceMessage() {
        JoinChannelBody joinChannelBody = new JoinChannelBody();
        // Polls the default channel, not the currently selected one.
        joinChannelBody.channelID = mDefautlChannel.getChannelID();

        RequestClient.getApi(AuthApi.class, mContext).refreshChannel(GSSLib.getAccessToken(), joinChannelBody).enqueue(new retrofit2.Callback<ChannelBean>() {
            @Override
            public void onResponse(Call<ChannelBean> call, Response<ChannelBean> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ChannelBean channelBean = response.body();
                    // Code 20022 carries a message for the handler under what=17; older pending 17
                    // messages are removed first so only the latest message is delivered.
                    if (channelBean.getCode() == 20022) {
                        mHandler.removeMessages(17);
                        Message message = mHandler.obtainMessage();
                        message.what = 17;
                        message.obj = channelBean.getMessage();
                        mHandler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChannelBean> call, Throwable t) {
            }
        });
    }


}
