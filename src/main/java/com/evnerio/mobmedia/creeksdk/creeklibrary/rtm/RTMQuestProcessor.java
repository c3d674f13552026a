/*
 * Handles push events from the RTM client library, mostly by writing log lines. Peer-to-peer, room
 * and broadcast messages are also forwarded to every registered Callback listener. The push
 * handlers log and dispatch while holding mInterlock, so they run one at a time even if the
 * library calls them from several threads. Listeners live as keys of a ConcurrentHashMap, so
 * adding and removing them needs no lock. The relogin hooks decide whether automatic relogin goes
 * on. On success they re-enter the room and update the owning GssRTMClient's login fields.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.rtm;

import android.util.Log;

import com.fpnn.sdk.ErrorCode;
import com.solrilor.RTMPushProcessor;
import com.solrilor.RTMStruct;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description RTM请求APIs回调处理类
 * @class
 */
public class RTMQuestProcessor extends RTMPushProcessor {
    private final static String TAG = RTMQuestProcessor.class.getSimpleName();
    /**
     * A private lock object instead of this, so outside code that synchronizes on the processor
     * cannot stall the push handlers.
     */
    private final Object mInterlock;
    /**
     * May be null; the null checks below then skip kickout reports and relogin state updates.
     */
    private final GssRTMClient mClient;
    /**
     * reloginWillStart refuses only when the try count exceeds this value, so tries numbered up to
     * and including 20 are still considered.
     */
    private final int DEFAULT_RELOGIN_MAX_COUNT = 20;

    /**
     * Internal event codes passed from the push handlers to onCallbackEvent. They only need to be
     * distinct, because handleEvent switches on them to pick the Callback method.
     */
    private final int CALLBACK_TYPE_ROOM = 0x1001;  //房间内通讯
    private final int CALLBACK_TYPE_BROADCAST = 0x1002;             //广播通讯，即所有RTM用户都可能收到。
    private final int CALLBACK_TYPE_P2P = 0x1003;
    /**
     * Listeners are the keys. Each is stored with the value 0, so adding the same callback twice
     * keeps one entry and it is notified once per event.
     */
    private final ConcurrentHashMap<Callback, Integer> mRtmCallbackMap = new ConcurrentHashMap<>();

    /**
     * 初始化GssRTMClient和加锁工具.
     * @param client RTM的客户端实例
     */
    public RTMQuestProcessor(GssRTMClient client) {
        mClient = client;
        // Each processor gets its own lock, so separate processors never block each other.
        mInterlock = new Object();
    }

    /**
     * 发送Session退出消息.
     * @param reasonCode sesstion退出的原因码
     */
    public void sessionClosed(int reasonCode) {
        // Only logs. It neither notifies listeners nor changes mClient's login state.
        synchronized (mInterlock) {
            String msg = "Session closed by error code: " + reasonCode;
            log(msg);
        }
    }

    /**
     * 被踢下线的时候，记录日志.
     */
    @Override
    public void kickout() {
        synchronized (mInterlock) {
            String msg = "Received kickout.";
            log(msg);
            if (mClient != null) {
                // The report puts the ids first and the log text after them. Ids "5" and "9" give
                // "Spid: 5, Suid: 9Received kickout.".
                msg = "Spid: " + mClient.getSpid() + ", Suid: " + mClient.getSUid() + msg;
                // The local log line above is written even when mClient is null; only this Logan
                // report needs the client's ids.
                LoganHelper.RTMModuleReport("Kickout", msg);
            }
        }
    }

    /**
     * 从房间中踢出，记录日志.
     * @param roomId 房间号
     */
    @Override
    public void kickoutRoom(long roomId) {
        synchronized (mInterlock) {
            String msg = "Kickout from room " + roomId;
            log(msg);
            if (mClient != null) {
                // Same format as kickout, with the room number at the end of the text.
                msg = "Spid: " + mClient.getSpid() + ", Suid: " + mClient.getSUid() + msg;
                LoganHelper.RTMModuleReport("Kickout", msg);
            }
        }
    }

    /**
     * 关闭RTM连接，记录日志.
     * @param timestamp 时间戳
     */
    public void rtmConnectClose(int timestamp) {
        synchronized (mInterlock) {
            String msg = "RTM Connect Close.";
            log(msg);
            // Unlike the local log line above, this report includes the value passed in.
            msg = "RTM Connection Closed. by uid = " + timestamp;
            LoganHelper.RTMModuleReport("rtmConnectClose", msg);
        }
    }

    /**
     * 收到P2P的消息push，设置点对点通讯的消息，并回调供客户端接收.
     * @param message 接收到的消息
     */
    @Override
    public void pushMessage(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg;
            // Binary payloads are logged only by byte length; text payloads are logged in full.
            if (message.binaryMessage != null) {
                msg = String.format("Receive pushMessage: from %d, type: %d, mid: %d, attrs: %s, messageLength: %s", message.fromUid, message.messageType, message.messageId, message.attrs, message.binaryMessage.length);
            }
            else {
                msg = String.format("Receive pushMessage: from %d, type: %d, mid: %d, attrs: %s, message: %s", message.fromUid, message.messageType, message.messageId, message.attrs, message.stringMessage);
            }
            log(msg);
            // Dispatch runs inside the lock, so a slow listener delays every other push handler on
            // this processor.
            onCallbackEvent(CALLBACK_TYPE_P2P,message);
        }
    }

    /**
     * 接收到群组推送，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushGroupMessage(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg;
            if (message.binaryMessage != null) {
                msg = String.format("Receive pushGroupMessage: from %d, in group: %d, type: %d, mid: %d, attrs: %s, messageLength: %s", message.fromUid, message.toId, message.messageType, message.messageId, message.attrs, message.binaryMessage.length);
            }
            else {
                msg = String.format("Receive pushGroupMessage: from %d, in group: %d, type: %d, mid: %d, attrs: %s, message: %s", message.fromUid, message.toId, message.messageType, message.messageId, message.attrs, message.stringMessage);
            }
            // Group messages are logged only. Callback has no group method, so listeners never see
            // them.
            log(msg);
        }
    }

    /**
     * 接收到房间中推送，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushRoomMessage(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg;
            if (message.binaryMessage != null) {
                msg = String.format("Receive pushRoomMessage: from %d, in room: %d, type: %d, mid: %d, attrs: %s, messageLength: %s", message.fromUid, message.toId, message.messageType, message.messageId, message.attrs, message.binaryMessage.length);
            }
            else {
                msg = String.format("Receive pushRoomMessage: from %d, in room: %d, type: %d, mid: %d, attrs: %s, message: %s", message.fromUid, message.toId, message.messageType, message.messageId, message.attrs, message.stringMessage);
            }

            log(msg);
            // Room messages go to setPushRoomMessage on each listener.
            onCallbackEvent(CALLBACK_TYPE_ROOM,message);
        }
    }

    /**
     * 接收到的广播推送，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushBroadcastMessage(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg;
            if (message.binaryMessage != null) {
                msg = String.format("Receive pushBroadcastMessage: from %d, type: %d, mid: %d, attrs: %s, messageLength: %s", message.fromUid, message.messageType, message.messageId, message.attrs, message.binaryMessage.length);
            }
            else {
                msg = String.format("Receive pushBroadcastMessage: from %d, type: %d, mid: %d, attrs: %s, message: %s", message.fromUid, message.messageType, message.messageId, message.attrs, message.stringMessage);
            }

            log(msg);
            // Broadcast messages go to setPushBroadcastMessage on each listener.
            onCallbackEvent(CALLBACK_TYPE_BROADCAST,message);
        }
    }

    /**
     * 接收文本消息，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushChat(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            // translatedInfo.toString() is called directly, so a null translatedInfo throws
            // NullPointerException out of this handler and nothing is logged.
            String msg = String.format("Receive  pushChat: from %d, mid: %d, attrs: %s, translateinfo:%s", message.fromUid, message.messageId, message.attrs, message.translatedInfo.toString());
            log(msg);
        }
    }

    /**
     * 接收到群组文本消息，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushGroupChat(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg = String.format("Receive  pushGroupChat: from %d, inGroupId:%d, mid: %d, attrs: %s, translateinfo:%s", message.fromUid, message.toId, message.messageId, message.attrs, message.translatedInfo.toString());
            log(msg);
        }
    }

    /**
     * 接收到房间文本消息，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushRoomChat(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg = String.format("Receive  pushRoomChat: from %d, inRoomId:%d, mid: %d, attrs: %s, translateinfo:%s", message.fromUid, message.toId, message.messageId, message.attrs, message.translatedInfo.toString());
            log(msg);
        }
    }

    /**
     * 接收到广播文本消息，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushBroadcastChat(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg = String.format("Receive  pushBroadcastChat: from %d, mid: %d, attrs: %s, translateinfo:%s", message.fromUid, message.messageId, message.attrs, message.translatedInfo.toString());
            log(msg);
        }
    }

    /**
     * 接收音频消息，未实现.
     * @param message 接收到的消息
     */
    public void pushAudio(RTMStruct.RTMMessage message) {
        // Takes the lock and does nothing else, so audio pushes are neither logged nor forwarded.
        synchronized (mInterlock) {
        }
    }

    /**
     * 接收到CMD消息，即P2P消息，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushCmd(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            // Only stringMessage is formatted; binaryMessage is not checked, so a binary command
            // logs its text part, which may be null.
            String msg = String.format("Receive pushCmd: from %d, mid: %d, attrs: %s, message: %s", message.fromUid, message.messageId, message.attrs, message.stringMessage);
            log(msg);
        }
    }

    /**
     * 接收到群组CMD消息，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushGroupCmd(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg = String.format("Receive pushGroupCmd: from %d, groupId:%d，mid: %d, attrs: %s, message: %s", message.fromUid, message.toId, message.messageId, message.attrs, message.stringMessage);
            log(msg);
        }
    }

    /**
     * 接收到房间CMD消息，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushRoomCmd(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg = String.format("Receive pushRoomCmd: from %d, groupId:%d，mid: %d, attrs: %s, message: %s", message.fromUid, message.toId, message.messageId, message.attrs, message.stringMessage);
            log(msg);
        }
    }

    /**
     * 接收到广播CMD消息，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushBroadcastCmd(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg = String.format("Receive pushBroadcastCmd: from %d, mid: %d, attrs: %s, message: %s", message.fromUid, message.messageId, message.attrs, message.stringMessage);
            log(msg);
        }
    }

    /**
     * 接收文件消息，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushFile(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            // Like pushCmd, logs the text payload and also the messageType.
            String msg = String.format("Receive pushFile: from %d, mtype：%d, mid: %d, attrs: %s, message: %s", message.fromUid, message.messageType, message.messageId, message.attrs, message.stringMessage);
            log(msg);
        }
    }

    /**
     * 接收群组文件消息，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushGroupFile(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg = String.format("Receive pushGroupFile: from %d, groupId:%d，mtype：%d, mid:%d, attrs: %s, message: %s", message.fromUid, message.toId, message.messageType, message.messageId, message.attrs, message.stringMessage);
            log(msg);
        }
    }

    /**
     * 接收房间文件消息，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushRoomFile(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg = String.format("Receive pushRoomFile: from %d, groupId:%d，mtype：%d,mid: %d, attrs: %s, message: %s", message.fromUid, message.toId, message.messageType, message.messageId, message.attrs, message.stringMessage);
            log(msg);
        }
    }

    /**
     * 接收广播文件消息，记录日志.
     * @param message 接收到的消息
     */
    @Override
    public void pushBroadcastFile(RTMStruct.RTMMessage message) {
        synchronized (mInterlock) {
            String msg = String.format("Receive pushBroadcastFile: from %d, mtype：%d, mid: %d, attrs: %s, message: %s", message.fromUid, message.messageType, message.messageId, message.attrs, message.stringMessage);
            log(msg);
        }
    }
    /**
     * Writes only to LogHelper. The Logan reports in this class are sent explicitly through
     * LoganHelper.RTMModuleReport.
     */
    private void log(String msg) {
        LogHelper.i(TAG,msg);
    }

    /**
     * 增加回调.
     * @param callback
     */
    public void addCallback(Callback callback) {
        // Does not take mInterlock. A listener added during a dispatch may or may not receive that
        // event, because the map's iterator is weakly consistent.
        mRtmCallbackMap.put(callback, 0);
    }

    /**
     * 移除回调.
     * @param callback
     */
    public void removeCallback(Callback callback) {
        // If the dispatch loop has already reached this callback, removing it does not stop the
        // current event from reaching it.
        mRtmCallbackMap.remove(callback);
    }

    /**
     * Walks the listener set and hands each listener to handleEvent. It runs on the caller's
     * thread while mInterlock is held.
     */
    private void onCallbackEvent(int eventType,RTMStruct.RTMMessage message){

        try {
            final Iterator<Callback> it = mRtmCallbackMap.keySet().iterator();
            while (it.hasNext()) {
                final Callback callback = it.next();
                if ((callback == null)) {
                    it.remove();
                } else {
                    handleEvent(eventType,message,callback);
                }
            }
        } catch (Exception e){
            Log.e("RTM_QUEST", "onEvent: "+e.toString());
        }
    }
    /**
     * Maps the event code to exactly one Callback method. An unrecognised code calls nothing.
     */
    private void handleEvent(int eventType,RTMStruct.RTMMessage message,Callback callback){
        if (callback != null){
            switch (eventType){
                case CALLBACK_TYPE_ROOM:
                    callback.setPushRoomMessage(message);
                    break;
                case CALLBACK_TYPE_BROADCAST:
                    callback.setPushBroadcastMessage(message);
                    break;
                case CALLBACK_TYPE_P2P:
                    callback.setPushP2PMessage(message);
                    break;
            }
        }
    }
    /**
     * 自动重登
     * @param uid
     * @param reloginResult
     * @param reloginTryCount
     * @return
     */
    @Override
    public boolean reloginWillStart(long uid, RTMStruct.RTMAnswer reloginResult, int reloginTryCount)
    {
        // Every attempt is logged locally and reported to Logan before the limit is checked.
        String msg = "uid: " + uid + " start to relogin - times: " + reloginTryCount + ", result: " + reloginResult.getErrInfo();
        log(msg);
        msg = "StartToRelogin->errorCode: " + reloginResult.errorCode + ", errorMsg: " + reloginResult.errorMsg + ", reloginCount: " + reloginTryCount;
        LoganHelper.RTMModuleReport("Login", msg);

        // With reloginTryCount 20 the code goes on to the streaming check. At 21 it reports the
        // limit and returns false without querying GSSLib.
        if (reloginTryCount > DEFAULT_RELOGIN_MAX_COUNT) {
            msg = "Relogin Count exceeded: " + reloginTryCount;
            LoganHelper.RTMModuleReport("Login", msg);
            return false;
        }

        // Only video or audio streaming yields true. Every other status returns false, so relogin
        // is not wanted without an active stream.
        if (GSSLib.getCurrentStreamingStatus() == GSSLib.StreamingStatus.GSS_StreamingStatus_Video
                || GSSLib.getCurrentStreamingStatus() == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio
        ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 自动重登完成
     * @param uid
     * @param rpcCanceled
     * @param reloginResult
     * @param relogined
     */
    @Override
    public void reloginCompleted(long uid, boolean rpcCanceled, RTMStruct.RTMAnswer reloginResult, int relogined)
    {
        String msg = "uid: " + uid + " relogin over, result: " + reloginResult.getErrInfo() + ", relogin times: " + relogined;
        log(msg);
        // Success means errorCode equals FPNN_EC_OK. Any other code, including cancellation, takes
        // the failure branch.
        if (reloginResult.errorCode == ErrorCode.FPNN_EC_OK.value()) {
            String msg_log = "uid: " + uid + " after relogin, enter room";
            log(msg_log);
            LoganHelper.RTMModuleReport("Login","RetryEnterRoom_" + msg_log);
            if (mClient != null) {
                // The room is re-entered before the retry counter and login flags are reset.
                // During enterRoom, mRTMStatus still holds its previous value. These fields are
                // written without mInterlock.
                mClient.enterRoom();
                mClient.mRetryCount = 0;
                mClient.mLoginSuccess = true;
                mClient.mRTMStatus = GssRTMClient.RTMStatus.LOGIN_SUCCESS;
            }
        }
        else {
            msg =  "uid: " + uid + " relogin failure->errorCode: " + reloginResult.errorCode + ", errorMsg: " + reloginResult.errorMsg;
            log(msg);
            LoganHelper.RTMModuleReport("Login", "ReloginCompletedFailure->errorCode: " + reloginResult.errorCode + ", errorMsg: " + reloginResult.errorMsg);
            // On failure mRetryCount is left as it was; only the login flag and status are set to
            // failure.
            if (mClient != null) {
                mClient.mLoginSuccess = false;
                mClient.mRTMStatus = GssRTMClient.RTMStatus.LOGIN_FAILURE;
            }
        }
    }
    /**
     * 实现回调
     */
    public interface Callback {
        /**
         * Each method is called while the processor holds mInterlock, so a listener that blocks
         * stalls all push handling.
         */
        void setPushRoomMessage(RTMStruct.RTMMessage pushRoomMessage);

        void setPushBroadcastMessage(RTMStruct.RTMMessage pushBroadcastMessage);

        /**
         * Receives messages delivered by pushMessage, the event coded CALLBACK_TYPE_P2P.
         */
        void setPushP2PMessage(RTMStruct.RTMMessage pushP2pMessage);
    }
}
