/*
 * Wraps a real-time messaging client as a lazily created singleton that connects, logs in, joins
 * one room and sends room or peer messages. The steps chain: init fills default credentials and
 * builds the client on a pool thread, then logs in. Login success enters the room if setRoomId
 * already ran; otherwise setRoomId enters it later. The blocking client calls run on ThreadPool
 * tasks and report through callbacks, with every step recorded in mRTMStatus and in log reports.
 * bye closes the connection and release drops the client and singleton, so the next getInstance
 * starts from a fresh object.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.rtm;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.fpnn.sdk.ErrorCode;
import com.solrilor.RTMClient;
import com.solrilor.RTMStruct;
import com.solrilor.UserInterface;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GssRTMClient {

    private static final String TAG = GssRTMClient.class.getSimpleName();

    private Context mContext;

    private RTMClient mClient;
    private RTMQuestProcessor mRTMQuestProcessor;
    private UserInterface.IRTMEmptyCallback mLoginCallback;
    private UserInterface.IRTMEmptyCallback mEnterRoomCallback;
    private RTMStruct.RTMAnswer mLoginAnswer;

    private String mSToken = "";
    private long mSpid = 0L;
    private long mSUid = 0L;
    private long mRoomId = 0L;
    private String mEndPoint = "";

    /**
     * Counts retries after the first attempt, so one login cycle makes at most three attempts. The
     * count resets only on success or in bye.
     */
    public static final int LOGIN_MAX_RETRY_COUNT = 2;

    /**
     * Passed as the byte type argument of the room and peer send calls.
     */
    public static final byte MESSAGE_TYPE_GIFT_MESSAGE = 73;
    public static final byte MESSAGE_TYPE_CHAT_MESSAGE = 66;
    public static final byte MESSAGE_TYPE_STICKER_MESSAGE = 67;
    public static final byte MESSAGE_TYPE_GAME_BOX_MESSAGE = 52;
    public static final byte MESSAGE_TYPE_GAME_SEND_MESSAGE = 53;
    public static final byte MESSAGE_TYPE_GAME_BUTTON_MESSAGE = 57;
    public static final byte MESSAGE_TYPE_COMPLEX_MESSAGE = 99;
    public static final byte MESSAGE_TYPE_GAME_SEND_MESSAGE9 = 59;
    public static final byte MESSAGE_TYPE_LOTTERY_MESSAGE = 88;

    public static final int MESSAGE_GAME_BUTTON_SUB_CACHE = 1;
    public static final int MESSAGE_GAME_BUTTON_SUB_CLEAR = 2;
    public static final int MESSAGE_GAME_BUTTON_SUB_TIP = 3;
    public static final int MESSAGE_GAME_BUTTON_SUB_WEB = 4;
    public static final int MESSAGE_GAME_BUTTON_SUB_GAME_OVER = 5;

    /**
     * Failed login attempts so far in this cycle; compared against LOGIN_MAX_RETRY_COUNT.
     */
    int mRetryCount = 0;
    /**
     * Set only by the login task. setRoomId reads it to choose between entering the room now and
     * waiting for login.
     */
    boolean mLoginSuccess = false;
    /**
     * Lets a later login success enter the room when setRoomId ran before login finished; bye
     * clears it.
     */
    private boolean mIsSetRoomId = false;

    /**
     * Records the last lifecycle step reached; the methods in this class only write it and never
     * branch on it.
     */
    RTMStatus mRTMStatus = RTMStatus.IDLE;

    enum RTMStatus {
        IDLE, INIT, INIT_FAILURE, LOGIN_SUCCESS, LOGIN_FAILURE, SET_ROOM_ID, ENTER_ROOM_SUCCESS, ENTER_ROOM_FAILURE, LEAVE_ROOM, RELEASE,
    }

    /**
     * LOGIN_UID, STOKEN, DISPATCH_END_POINT and ROOM_ID are fallbacks that init and setRoomId use
     * when a value is unset or not positive.
     */
    private static final long LOGIN_UID = 10000L;
    private static final String STOKEN = "YOUR_RTM_STOKEN";
    private static final long SPID = 80000095;
    private static final String DISPATCH_END_POINT = "rtm-nx-front.ilivedata.com:13325";
    private static final long ROOM_ID = 9999L;
    private static GssRTMClient sInstance;
    private String mAttrsMsg;

    private GssRTMClient() {
    }

    /**
     * Double-checked lazy creation. Because release sets sInstance to null, a call after release
     * builds a new instance with default fields.
     */
    public static GssRTMClient getInstance() {
        if (sInstance == null) {
            synchronized (GssRTMClient.class) {
                if (sInstance == null) {
                    sInstance = new GssRTMClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * Uid, token, endpoint and spid must be set through the setters before this call, because the
     * client is built with them. A uid of 0 or less becomes LOGIN_UID, and an empty token or
     * endpoint gets its default. Spid has no fallback and stays 0 if never set. The method returns
     * at once; the login callback fires later on a pool thread.
     */
    public void init(Context context, UserInterface.IRTMEmptyCallback loginCallback) {
        mContext = context;
        if (mSUid <= 0) {
            log("init: user id <= 0");
            LoganHelper.RTMModuleReport("Init", "Error: UserIDLessZero");
            mSUid = LOGIN_UID;
        }
        if (TextUtils.isEmpty(mSToken)) {
            log("init: token is null");
            LoganHelper.RTMModuleReport("Init", "Error: TokenIsNull");
            mSToken = STOKEN;
        }
        if (TextUtils.isEmpty(mEndPoint)) {
            log("init: end point is null");
            LoganHelper.RTMModuleReport("Init", "Error: EndPointIsNull");
            mEndPoint = DISPATCH_END_POINT;
        }
        mLoginCallback = loginCallback;
        initClient();
    }

    private void initClient() {
        // 在子线程中进行初始化
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = SystemClock.elapsedRealtime();
                    mRTMStatus = RTMStatus.INIT;
                    if (mRTMQuestProcessor == null) {
                        mRTMQuestProcessor = new RTMQuestProcessor(GssRTMClient.this);
                    }
                    // An existing client is reused, so a second init keeps the first endpoint,
                    // spid and uid. A new client is built only after release has cleared the old
                    // one.
                    if (mClient == null && mRTMQuestProcessor != null) {
                        mClient = new RTMClient(mEndPoint, mSpid, mSUid, mRTMQuestProcessor, mContext);
                    }
                    // 设置错误记录回调
                    RTMErrorRecorder recorder = new RTMErrorRecorder();
                    // The error recorder is replaced on every init run, including when the client
                    // is reused.
                    mClient.setErrorRecoder(recorder);
                    long endTime = SystemClock.elapsedRealtime();
                    log("RTMClient : " + (endTime - startTime));
                    LoganHelper.RTMModuleReport("Init", "Success");
                    LoganHelper.DataStoreModuleReport("Init", " TotalCost = " + (endTime - startTime));
                    // Login is started from this pool task, so it always follows client creation.
                    // It is skipped when construction throws IllegalArgumentException.
                    login(mLoginCallback);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    log("initClient: init failure");
                    LoganHelper.RTMModuleReport("Init", "Error: Exception-->" + e.getMessage());
                    mRTMStatus = RTMStatus.INIT_FAILURE;
                }
            }
        });
    }

    public boolean isLogin() {
        return mLoginSuccess;
    }

    /**
     * With no client, the callback gets a null answer at once on the calling thread. Otherwise the
     * blocking login runs on a pool task and its answer goes to the callback there.
     */
    private void login(final UserInterface.IRTMEmptyCallback callback) {
        final long starttime = SystemClock.elapsedRealtime();
        if (mClient == null) {
            log("login: RTMClient is null");
            LoganHelper.RTMModuleReport("Login", "Error: ClientIsNull");
            mRTMStatus = RTMStatus.LOGIN_FAILURE;
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                // The token is read when the task runs, not when login was called, so a setSToken
                // in between changes what is sent.
                mLoginAnswer = mClient.login(mSToken);
                log("login: answer.errorCode = " + mLoginAnswer.errorCode);
                long endtime = SystemClock.elapsedRealtime();
                LogHelper.i(TAG, "RTMLogin Api: " + (endtime - starttime));
                LoganHelper.w("RTMLogin User-" + mSUid + "login req TotalCost =  " + (endtime - starttime));
                if (mLoginAnswer.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                    log("User: " + mSUid + " login successfully");
                    LoganHelper.RTMModuleReport("Login", "Success: User-" + mSUid);
                    mRetryCount = 0;
                    mLoginSuccess = true;
                    mRTMStatus = RTMStatus.LOGIN_SUCCESS;
                    // Finishes the deferred path from setRoomId. If setRoomId ran before login
                    // completed, the room is entered here; mRoomId is always positive once
                    // setRoomId has run.
                    if (mRoomId > 0 && mIsSetRoomId) {
                        enterRoom();
                    }
                } else {
                    log("login: Pid = " + mSpid + ", Uid: " + mSUid + ", Endpoint: " + mEndPoint + " login failure->errorCode: " + mLoginAnswer.errorCode + ", errorMsg: " + mLoginAnswer.errorMsg);
                    LoganHelper.RTMModuleReport("Login", "Error:  Pid = " + mSpid + ",Uid: " + mSUid + ", Endpoint: " + mEndPoint + "LoginFailure->errorCode: " + mLoginAnswer.errorCode + ", errorMsg: " + mLoginAnswer.errorMsg);
                    mLoginSuccess = false;
                    mRTMStatus = RTMStatus.LOGIN_FAILURE;
                    // Each retry schedules a new task. The current task still falls through and
                    // passes its failed answer to the callback, so the callback sees one answer
                    // per attempt. For example, two failures and then a success give three calls.
                    if (mRetryCount < LOGIN_MAX_RETRY_COUNT) {
                        mRetryCount++;
                        login(callback);
                    }
                }
                if (callback != null) {
                    callback.onResult(mLoginAnswer);
                }
            }
        });
    }

    /**
     * State is cleared at once on the caller's thread, so a login still in flight can no longer
     * auto-enter a room, and the stored callbacks are dropped. The connection is closed later on a
     * pool task, which then runs release.
     */
    public void bye() {
        mRTMStatus = RTMStatus.LEAVE_ROOM;
        mRetryCount = 0;
        mLoginSuccess = false;
        mIsSetRoomId = false;
        mLoginCallback = null;
        mEnterRoomCallback = null;
        mRTMQuestProcessor = null;
        mLoginAnswer = null;
        if (mClient == null) {
            log("bye: RTMClient is null");
            LoganHelper.RTMModuleReport("LeaveRoom", "Error: RTMClient is null");
            return;
        }
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                if (mClient != null) {
                    mClient.bye();
                    log("RTM_Client bye");
                    mClient.closeRTM();
                    LoganHelper.RTMModuleReport("LeaveRoom", "Success: Bye");
                }
                release();
            }
        });
    }

    /**
     * Leaving reports through the enter-room callback. Status becomes LEAVE_ROOM whether or not
     * the call succeeds, but mRoomId is reset to 0 only on success.
     */
    public void leaveRtmRoom() {
        if (mClient == null) {
            log("leaveRtmRoom: RTMClient is null");
            LoganHelper.RTMModuleReport("leaveRtmRoom", "ERROR: ClientIsNull");
            mRTMStatus = RTMStatus.LEAVE_ROOM;
            return;
        }

        // With no room id set there is nothing to leave, and no callback is invoked.
        if (mRoomId <= 0L) {
            return;
        }

        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                RTMStruct.RTMAnswer answer = mClient.leaveRoom(mRoomId);
                log("leaveRtmRoom: answer.errorCode = " + answer.errorCode);
                if (answer.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                    log("User: " + mSUid + " success to leaveRtmRoom room: " + mRoomId);
                    LoganHelper.RTMModuleReport("leaveRtmRoom", "Success: User-" + mSUid + "SuccessToleaveRtmRoom-" + mRoomId);
                    mRTMStatus = RTMStatus.LEAVE_ROOM;
                    mRoomId = 0;
                } else {
                    log("User: " + mSUid + " leaveRtmRoom room: " + mRoomId + " failure->errorCode: " + answer.errorCode + ", errorMsg: " + answer.errorMsg);
                    LoganHelper.RTMModuleReport("leaveRtmRoom", "ERROR::  Pid = " + mSpid + ",Uid: " + mSUid + ", Endpoint: " + mEndPoint + " enter room: " + mRoomId + mEndPoint + "enterRoom -> errorCode: " + answer.errorCode + ", errorMsg: " + answer.errorMsg);
                    mRTMStatus = RTMStatus.LEAVE_ROOM;
                }
                if (mEnterRoomCallback != null) {
                    mEnterRoomCallback.onResult(answer);
                }
            }
        });
    }

    /**
     * Runs either from setRoomId once login is done or from the login task after a deferred
     * setRoomId. mRoomId is read when the task runs, and the answer goes to the enter-room
     * callback from setRoomId.
     */
    public void enterRoom() {
        if (mClient == null) {
            log("enterRoom: RTMClient is null");
            LoganHelper.RTMModuleReport("EnterRoom", "ERROR: ClientIsNull");
            mRTMStatus = RTMStatus.ENTER_ROOM_FAILURE;
            return;
        }

        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                RTMStruct.RTMAnswer answer = mClient.enterRoom(mRoomId);
                log("enterRoom: answer.errorCode = " + answer.errorCode);
                if (answer.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                    log("User: " + mSUid + " success to enter room: " + mRoomId);
                    LoganHelper.RTMModuleReport("EnterRoom", "Success: User-" + mSUid + "SuccessToEnterRoom-" + mRoomId);
                    mRTMStatus = RTMStatus.ENTER_ROOM_SUCCESS;
                } else {
                    log("User: " + mSUid + " enter room: " + mRoomId + " failure->errorCode: " + answer.errorCode + ", errorMsg: " + answer.errorMsg);
                    LoganHelper.RTMModuleReport("EnterRoom", "ERROR::  Pid = " + mSpid + ",Uid: " + mSUid + ", Endpoint: " + mEndPoint + " enter room: " + mRoomId + mEndPoint + "enterRoom -> errorCode: " + answer.errorCode + ", errorMsg: " + answer.errorMsg);
                    mRTMStatus = RTMStatus.ENTER_ROOM_FAILURE;
                }
                if (mEnterRoomCallback != null) {
                    mEnterRoomCallback.onResult(answer);
                }
            }
        });

    }

    public void sendGiftMessage(UserInterface.IRTMEmptyCallback callback, String message) {
        // Sends with the stored mAttrsMsg as the attributes argument.
        sendGiftMessage(callback, message, mAttrsMsg);
    }

    /**
     * With no client, the method returns without calling the callback. Otherwise the raw answer is
     * passed to the callback on both success and failure.
     */
    public void sendGiftMessage(final UserInterface.IRTMEmptyCallback callback, final String message, final String attrs) {
        if (mClient == null) {
            log("sendGiftMessage: RTMClient is null");
            LoganHelper.w("FE_RTM_ClientIsNull");
            return;
        }
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                // Sends to the room held in mRoomId when the task runs, not when the method was
                // called.
                RTMStruct.RTMAnswer answer = mClient.sendRoomMessage(mRoomId, MESSAGE_TYPE_CHAT_MESSAGE, message, attrs);
                log("sendGiftMessage: answer.errorCode = " + answer.errorCode);
                if (answer.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                    log("User: " + mSUid + " success to send gift message: " + message);
                    LoganHelper.w("FE_RTM_User-" + mSUid + "SentGiftMessageSuccessfully");
                } else {
                    log("User: " + mSUid + " send gift messsage failure->errorCode: " + answer.errorCode + ", errorMsg: " + answer.errorMsg);
                    LoganHelper.w("FE_RTM_User-" + mSUid + "SentGiftMessageFailure->errorCode: " + answer.errorCode + ", errorMsg: " + answer.errorMsg);
                }
                if (callback != null) {
                    callback.onResult(answer);
                }
            }
        });
    }

    /**
     * Sends a room message with the caller's type byte and reduces the answer to a boolean for the
     * callback. The callback runs before the log report. A missing client returns silently, so the
     * callback is never called in that case.
     */
    public void sendGameMessageRoom(final String message, final byte mType, final String attrs, final SendRTMMessageCallback callbackFunction){
        if (mClient == null) {
            log("sendGiftMessage: RTMClient is null");
            LoganHelper.w("FE_RTM_ClientIsNull");
            return;
        }
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                RTMStruct.RTMAnswer answer = mClient.sendRoomMessage(mRoomId, mType, message, attrs);
                log("sendGiftMessage: answer.errorCode = " + answer.errorCode);
                if (answer.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                    if (callbackFunction != null){
                        callbackFunction.onResult(true);
                    }
                    log("User: " + mSUid + " success to send gift message: " + message);
                    LoganHelper.w("FE_RTM_User-" + mSUid + "SentGiftMessageSuccessfully");
                } else {
                    if (callbackFunction != null){
                        callbackFunction.onResult(false);
                    }
                    log("User: " + mSUid + " send gift messsage failure->errorCode: " + answer.errorCode + ", errorMsg: " + answer.errorMsg);
                    LoganHelper.w("FE_RTM_User-" + mSUid + "SentGiftMessageFailure->errorCode: " + answer.errorCode + ", errorMsg: " + answer.errorMsg);
                }
            }
        });
    }

    /**
     * Same flow as sendGameMessageRoom, but addressed to a single user id through the peer send
     * call instead of the current room.
     */
    public void sendGameMessageP2P(final long uid, final String message, final byte mType, final String attrs, final SendRTMMessageCallback callbackFunction){
        if (mClient == null) {
            log("sendGiftMessage: RTMClient is null");
            LoganHelper.w("FE_RTM_ClientIsNull");
            return;
        }
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                RTMStruct.RTMAnswer answer = mClient.sendMessage(uid, mType, message, attrs);
                log("sendGiftMessage: answer.errorCode = " + answer.errorCode);
                if (answer.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                    if (callbackFunction != null){
                        callbackFunction.onResult(true);
                    }
                    log("User: " + mSUid + " success to send gift message: " + message);
                    LoganHelper.w("FE_RTM_User-" + mSUid + "SentGiftMessageSuccessfully");
                } else {
                    if (callbackFunction != null){
                        callbackFunction.onResult(false);
                    }
                    log("User: " + mSUid + " send gift messsage failure->errorCode: " + answer.errorCode + ", errorMsg: " + answer.errorMsg);
                    LoganHelper.w("FE_RTM_User-" + mSUid + "SentGiftMessageFailure->errorCode: " + answer.errorCode + ", errorMsg: " + answer.errorMsg);
                }
            }
        });
    }

    /**
     * Status changes at once, but the client, context and singleton are cleared in a later pool
     * task. Until that task runs, getInstance can still return this instance.
     */
    private void release() {
        mRTMStatus = RTMStatus.RELEASE;
        LoganHelper.w("FE_RTM_Release");
        if (mClient == null) {
            log("release: RTMClient is null");
            LoganHelper.w("FE_RTM_ClientIsNull");
            return;
        }
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                if (mClient != null) {
                    // When reached through bye, the connection was already closed there, so this
                    // is a second close call on the same client.
                    mClient.closeRTM();
                    LoganHelper.w("FE_RTM_ConnectClose");
                }
                mClient = null;
                mContext = null;
                // Dropping the singleton makes the next getInstance build a fresh object with
                // default fields.
                sInstance = null;
            }
        });
    }

    private void log(String log) {
        LogHelper.i(TAG, log);
    }

    private void toastShort(String s) {
        ToastUtils.toastShort(mContext, s);
    }

    public long getSUid() {
        return mSUid;
    }

    public void setSUid(long sUid) {
        mSUid = sUid;
    }

    public String getEndPoint() {
        return mEndPoint;
    }

    public void setEndPoint(String endPoint) {
        mEndPoint = endPoint;
    }

    public long getSpid() {
        return mSpid;
    }

    public void setSpid(long spid) {
        mSpid = spid;
    }

    public String getSToken() {
        return mSToken;
    }

    public void setSToken(String sToken) {
        mSToken = sToken;
    }

    /**
     * A room id of 0 or less is replaced by ROOM_ID before use. If login has already succeeded,
     * the room is entered now. Otherwise mIsSetRoomId makes the login task enter it, so this call
     * may come before or after init.
     */
    public void setRoomId(long roomId, UserInterface.IRTMEmptyCallback enterRoomCallback) {
        mRoomId = roomId;
        mEnterRoomCallback = enterRoomCallback;
        if (roomId <= 0) {
            log("setRoomId: room id <= 0");
            LoganHelper.w("FE_RTM_InvalidRoomIDError");
            mRoomId = ROOM_ID;
        }
        mIsSetRoomId = true;
        mRTMStatus = RTMStatus.SET_ROOM_ID;
        if (mLoginSuccess) {
            enterRoom();
        } else {
            log("login step not completed before enter room, wait to login callback");
            LoganHelper.w("FE_RTM_SetRoomIdWaitToLoginCallback");
        }
    }

    public RTMQuestProcessor getRTMQuestProcessor() {
        return mRTMQuestProcessor;
    }

    /**
     * Measures round trips with debug-log calls until rttResults holds times entries, then reports
     * the average. Each answer schedules the next round 500 ms later on a worker. A failed round
     * adds nothing, so rounds continue until enough succeed. The loop stops once release has
     * cleared mClient.
     */
    public void requestRTT(final int times){
        if (null == mClient){
            return;
        }
        if (rttResults.size() >= times){
            reportRTT();
            return;
        }
        // The timer starts before the request, so each sample is wall-clock milliseconds from the
        // call to its answer callback.
        final long startTime = System.currentTimeMillis();
        mClient.addDebugLog(new UserInterface.IRTMEmptyCallback() {
            @Override
            public void onResult(RTMStruct.RTMAnswer answer) {
                if (answer.errorCode == ErrorCode.FPNN_EC_OK.value()){
                    long endTime = System.currentTimeMillis();
                    rttResults.add(endTime - startTime);
                }
                ThreadPool.postOnWorkerDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestRTT(times);
                    }
                }, 500);
            }
        }, "", "");
    }

    /**
     * Samples accumulate across rounds of one measurement; reportRTT clears them, so the next
     * requestRTT starts from empty.
     */
    private ArrayList<Long> rttResults = new ArrayList<>();

    /**
     * Averages with integer division, then posts the value under the key "rtt" through the
     * Retrofit API. The response and any failure are ignored. For example, samples 40, 50 and 61
     * give 151 / 3 = 50.
     */
    private void reportRTT() {
        long totalDuration = 0;
        for (Long r : rttResults){
            totalDuration += r;
        }
        long rttAverage = totalDuration / rttResults.size();
        rttResults.clear();
        HashMap<String, Object> map = new HashMap<>();
        map.put("rtt", rttAverage);
        RequestClient.getApi(AuthApi.class, mContext)
                .sendRTT(map)
                .enqueue(new Callback<BaseModel<Object>>() {
                    @Override
                    public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {

                    }

                    @Override
                    public void onFailure(Call<BaseModel<Object>> call, Throwable t) {

                    }
                });
    }

    /**
     * Receives true when the send answer's error code equals FPNN_EC_OK, and false for any other
     * code.
     */
    public interface SendRTMMessageCallback{
        public void onResult(boolean status);
    }
}
