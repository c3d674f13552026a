/*
 * Wraps one Agora RtcEngine as a process-wide singleton for watching a live broadcast as audience.
 * initStreamComponent must run first: it creates and configures the engine and stores the
 * application context that refreshToken later uses for its request. getSurfaceView lazily builds
 * one renderer view, while setAudioMode and pause act on that view and the engine, and
 * engineRelease tears both down. The engine's event handler reacts to token expiry by calling
 * refreshToken, which fetches a new token, saves it in the current ChannelInfo and renews it on
 * the engine only when the channel and token checks pass and the engine is connected.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AgoraBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AgoraBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgoraVideoInstance {
    private final String TAG = AgoraVideoInstance.class.getName();
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile AgoraVideoInstance sInstance;

    /**
     * Set only by initStreamComponent; until then refreshToken passes null to RequestClient.
     */
    private Context applicationContext;
    private RtcEngine mRtcEngine;
    private SurfaceView mSurfacePlayer;

    private AgoraVideoInstance() {
    }

    /**
     * The outer check skips locking once created; the inner check stops two racing threads from
     * each creating an instance.
     */
    public static AgoraVideoInstance getInstance() {
        if (sInstance == null) {
            synchronized (AgoraVideoInstance.class) {
                if (sInstance == null) {
                    sInstance = new AgoraVideoInstance();
                }
            }
        }
        return sInstance;
    }

    /**
     * Builds the engine only when none exists, so later calls return the same engine and ignore
     * their appId. Any exception during setup is logged and null is returned.
     */
    public RtcEngine initStreamComponent(Context context, String appId) {
        if (mRtcEngine == null) {
            try {
                // The application context is kept instead of the caller's, so the singleton holds
                // no reference to an activity.
                applicationContext = context.getApplicationContext();
                mRtcEngine = RtcEngine.create(applicationContext, appId, mIRtcEngineEventHandler);
                mRtcEngine.setDefaultAudioRoutetoSpeakerphone(false);
                // broadcast
                mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
                // Audience role with the live broadcasting profile means this client only receives
                // remote streams.
                mRtcEngine.setClientRole(Constants.CLIENT_ROLE_AUDIENCE);
                mRtcEngine.setAudioProfile(5, 3);

                mRtcEngine.enableVideo();
                mRtcEngine.enableAudio();
            } catch (Exception e) {
                LoganHelper.w("AGORA INIT ERROR: " + Arrays.toString(e.getStackTrace()));
                e.printStackTrace();
                return null;
            }

            LoganHelper.w("AGORA INIT SUCCESS -version " + RtcEngine.getSdkVersion());
        }

        return mRtcEngine;
    }

    /**
     * The context is used only on the first call; later calls return the cached view even if given
     * another context.
     */
    public SurfaceView getSurfaceView(Context context) {
        if (mSurfacePlayer == null) {
            mSurfacePlayer = RtcEngine.CreateRendererView(context);
            mSurfacePlayer.setKeepScreenOn(true);
            mSurfacePlayer.setZOrderMediaOverlay(true);
        }

        return mSurfacePlayer;
    }

    public void setAudioMode(boolean isAudio) {
        // Before getSurfaceView has run there is no view to hide, so the call does nothing.
        if (mSurfacePlayer == null) {
            return;
        }
        mSurfacePlayer.setVisibility(isAudio ? View.GONE : View.VISIBLE);
    }

    /**
     * Detaches the event handler, destroys the engine and drops both references; the next
     * initStreamComponent call creates a new one.
     */
    public void engineRelease() {
        if (mRtcEngine != null) {
            // The handler is detached before destroy so no token callback starts a refresh against
            // an engine being torn down.
            mRtcEngine.removeHandler(mIRtcEngineEventHandler);
            RtcEngine.destroy();
            mRtcEngine = null;
        }

        // Cleared even when no engine existed, so the next getSurfaceView creates a fresh view.
        mSurfacePlayer = null;
    }

    public void pause(boolean isPause) {
        if (mRtcEngine == null) {
            return;
        }
        // Passing true mutes both remote video and audio, and false resumes both.
        mRtcEngine.muteAllRemoteVideoStreams(isPause);
        mRtcEngine.muteAllRemoteAudioStreams(isPause);
    }

    /**
     * Both callbacks lead to refreshToken: one warns before the token expires, the other fires
     * after the connection changed because it already expired.
     */
    private final IRtcEngineEventHandler mIRtcEngineEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            LogHelper.i(TAG, "onTokenPrivilegeWillExpire");
            refreshToken();
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Other reasons and the state value are ignored.
            if (reason == Constants.CONNECTION_CHANGED_TOKEN_EXPIRED) {
                LogHelper.i(TAG, "token_expired_reason_" + reason);
                refreshToken();
            }
        }
    };

    private void refreshToken() {
        LoganHelper.DataStoreModuleReport("RefreshToken", " Try to renuew token");
        ChannelInfo info = GSSLib.getCurrentChannelInfo();
        if (info == null) {
            return;
        }
        String channelName = info.getAgoraChannelName();
        // Null or empty names become "". For example, if both the stored and the returned name are
        // null, the later check compares "" with null, which is not equal, so the response is
        // rejected as another channel.
        final String agoraChannelName = !TextUtils.isEmpty(channelName) ? channelName : "";
        String currentToken = info.getAgoraToken();
        final String agoraToken = !TextUtils.isEmpty(currentToken) ? currentToken : "";
        AgoraBeanBody agoraBeanBody = new AgoraBeanBody();
        agoraBeanBody.agoraChannelName = agoraChannelName;
        // The request is asynchronous; by the time the callback runs the current channel may have
        // changed, so ChannelInfo is read again there.
        RequestClient.getApi(AuthApi.class, applicationContext)
                .refreshToken(GSSLib.getAccessToken(), agoraBeanBody)
                .enqueue(new Callback<BaseModel<AgoraBean>>() {
                    @Override
                    public void onResponse(Call<BaseModel<AgoraBean>> call, Response<BaseModel<AgoraBean>> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            BaseModel<AgoraBean> body = response.body();
                            // Only code 0 with data present counts as success.
                            if (body.getCode() != 0 || body.getData() == null) {
                                LogHelper.e(TAG, "error code: " + body.getCode() + ", errormsg: " + body.getMessage());
                                LoganHelper.DataStoreModuleReport("RefreshToken", "ERROR code: " + body.getCode() + ", msg : " + body.getMessage());
                            } else {
                                LoganHelper.DataStoreModuleReport("RefreshToken", "SUCCESS: " + body.getCode() + ", reponse: " + response.toString());
                                // Drops a token issued for a channel other than the one requested.
                                if (!TextUtils.equals(agoraChannelName, body.getData().getAgoraChannelName())) {
                                    LoganHelper.DataStoreModuleReport("RefreshToken", " FAILURE: NOT IN THE SAME CHANNEL.");
                                    return;
                                }
                                String newToken = body.getData().getAgoraToken();
                                // An unchanged token means there is nothing to renew.
                                if (TextUtils.equals(agoraToken, newToken)) {
                                    LoganHelper.DataStoreModuleReport("RefreshToken", " FAILURE: SAME TOKEN");
                                    return;
                                }
                                ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
                                if (channelInfo == null) {
                                    return;
                                }
                                // The token is saved before the connection check, so it is stored
                                // even when the engine is not connected.
                                channelInfo.setAgoraToken(body.getData().getAgoraToken());
                                if (mRtcEngine != null && mRtcEngine.getConnectionState() == Constants.CONNECTION_STATE_CONNECTED) {
                                    mRtcEngine.renewToken(newToken);
                                    LoganHelper.DataStoreModuleReport("RefreshToken", "RENEW TOKEN SUCCESS");
                                } else {
                                    LoganHelper.DataStoreModuleReport("RefreshToken", " FAILURE: NOT IN AGORA CHANNEL");
                                }
                            }
                        } else {
                            LogHelper.e(TAG, response.message());
                            LoganHelper.DataStoreModuleReport("RefreshToken", "ERROR: message = " + response.message());
                        }
                        // Reached on error and full success paths but skipped by the early returns
                        // above. TotalCost is received minus sent time, e.g. sent at 1000 ms and
                        // received at 1250 ms gives 250.
                        LoganHelper.DataStoreModuleReport("RefreshToken", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                    }

                    @Override
                    public void onFailure(Call<BaseModel<AgoraBean>> call, Throwable t) {
                        LogHelper.e(TAG, t.getMessage());
                        LoganHelper.DataStoreModuleReport("RefreshToken", "ERROR : message = " + t.getMessage());
                    }
                });
    }
}
