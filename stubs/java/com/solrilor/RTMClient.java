// Stand-in for the real-time messaging SDK's client (not served by any registry). It talks to the loopback
// RTMServer stand-in with one JSON object per line: requests carry an id and get an answer with the same id;
// pushes from the service go to the RTMPushProcessor.
package com.solrilor;

import android.content.Context;

import com.fpnn.sdk.ErrorCode;
import com.fpnn.sdk.ErrorRecorder;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class RTMClient {
    private static final int TIMEOUT_SECONDS = 10;

    private final String endpoint;
    private final long pid;
    private final long uid;
    private final RTMPushProcessor processor;
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, LinkedBlockingQueue<JSONObject>> pending = new ConcurrentHashMap<>();
    private volatile Socket socket;
    private volatile String token;
    private volatile boolean closedByUser;
    private ErrorRecorder errorRecorder;

    public RTMClient(String endpoint, long pid, long uid, RTMPushProcessor processor, Context context) {
        if (endpoint == null || !endpoint.contains(":")) {
            throw new IllegalArgumentException("endpoint must be host:port");
        }
        this.endpoint = endpoint;
        this.pid = pid;
        this.uid = uid;
        this.processor = processor;
    }

    public void setErrorRecoder(ErrorRecorder recorder) {
        errorRecorder = recorder;
    }

    public RTMStruct.RTMAnswer login(String token) {
        this.token = token;
        closedByUser = false;
        try {
            connect();
        } catch (IOException e) {
            recordError("connect " + endpoint, e);
            return new RTMStruct.RTMAnswer(ErrorCode.FPNN_EC_CORE_CONNECTION_CLOSED.value(), e.toString());
        }
        return call(new Req("login").put("pid", pid).put("uid", uid).put("token", token));
    }

    public RTMStruct.RTMAnswer enterRoom(long roomId) {
        return call(new Req("enterRoom").put("rid", roomId));
    }

    public RTMStruct.RTMAnswer leaveRoom(long roomId) {
        return call(new Req("leaveRoom").put("rid", roomId));
    }

    public RTMStruct.RTMAnswer sendRoomMessage(long roomId, byte messageType, String message, String attrs) {
        return call(new Req("sendRoomMessage").put("rid", roomId).put("mtype", messageType)
                .put("msg", message).put("attrs", attrs));
    }

    public RTMStruct.RTMAnswer sendMessage(long toUid, byte messageType, String message, String attrs) {
        return call(new Req("sendMessage").put("to", toUid).put("mtype", messageType)
                .put("msg", message).put("attrs", attrs));
    }

    public void addDebugLog(final UserInterface.IRTMEmptyCallback callback, final String message, final String attrs) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RTMStruct.RTMAnswer answer = call(new Req("addDebugLog").put("msg", message).put("attrs", attrs));
                if (callback != null) {
                    callback.onResult(answer);
                }
            }
        }, "rtm-debuglog").start();
    }

    public void bye() {
        if (socket != null) {
            call(new Req("bye"));
        }
        closedByUser = true;
    }

    public void closeRTM() {
        closedByUser = true;
        closeSocket();
    }

    private synchronized void connect() throws IOException {
        closeSocket();
        int colon = endpoint.lastIndexOf(':');
        Socket s = new Socket();
        s.connect(new InetSocketAddress(endpoint.substring(0, colon), Integer.parseInt(endpoint.substring(colon + 1))), TIMEOUT_SECONDS * 1000);
        socket = s;
        final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(s, in);
            }
        }, "rtm-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void readLoop(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject obj = new JSONObject(line);
                if (obj.has("push")) {
                    dispatchPush(obj);
                } else {
                    LinkedBlockingQueue<JSONObject> q = pending.get(obj.optLong("id"));
                    if (q != null) {
                        q.offer(obj);
                    }
                }
            }
        } catch (Exception e) {
            if (!closedByUser) {
                recordError("connection lost", e);
            }
        }
        if (socket == s && !closedByUser) {
            socket = null;
            relogin();
        }
    }

    private void relogin() {
        RTMStruct.RTMAnswer last = new RTMStruct.RTMAnswer(ErrorCode.FPNN_EC_CORE_CONNECTION_CLOSED.value(), "connection closed");
        for (int count = 1; !closedByUser; count++) {
            if (!processor.reloginWillStart(uid, last, count)) {
                return;
            }
            last = login(token);
            if (last.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                processor.reloginCompleted(uid, true, last, count);
                return;
            }
            processor.reloginCompleted(uid, false, last, count);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void dispatchPush(JSONObject obj) {
        String kind = obj.optString("push");
        if ("kickout".equals(kind)) {
            closedByUser = true;
            processor.kickout();
            return;
        }
        if ("kickoutRoom".equals(kind)) {
            processor.kickoutRoom(obj.optLong("to"));
            return;
        }
        RTMStruct.RTMMessage m = new RTMStruct.RTMMessage();
        m.fromUid = obj.optLong("from");
        m.toId = obj.optLong("to");
        m.messageType = (byte) obj.optInt("mtype");
        m.messageId = obj.optLong("mid");
        m.stringMessage = obj.optString("msg", null);
        m.attrs = obj.optString("attrs", null);
        m.modifiedTime = obj.optLong("mtime");
        if ("room".equals(kind)) {
            processor.pushRoomMessage(m);
        } else if ("broadcast".equals(kind)) {
            processor.pushBroadcastMessage(m);
        } else {
            processor.pushMessage(m);
        }
    }

    private RTMStruct.RTMAnswer call(Req req) {
        Socket s = socket;
        if (s == null) {
            return new RTMStruct.RTMAnswer(ErrorCode.FPNN_EC_CORE_CONNECTION_CLOSED.value(), "not connected");
        }
        long id = nextId.getAndIncrement();
        LinkedBlockingQueue<JSONObject> q = new LinkedBlockingQueue<>();
        pending.put(id, q);
        try {
            req.put("id", id);
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                out.write((req.obj.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            JSONObject ans = q.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (ans == null) {
                return new RTMStruct.RTMAnswer(ErrorCode.FPNN_EC_CORE_TIMEOUT.value(), "timeout");
            }
            return new RTMStruct.RTMAnswer(ans.optInt("code"), ans.optString("ex", ""));
        } catch (Exception e) {
            recordError(req.obj.optString("op"), e);
            return new RTMStruct.RTMAnswer(ErrorCode.FPNN_EC_CORE_UNKNOWN_ERROR.value(), e.toString());
        } finally {
            pending.remove(id);
        }
    }

    private void recordError(String message, Exception e) {
        if (errorRecorder != null) {
            errorRecorder.recordError(message, e);
        }
    }

    private static class Req {
        final JSONObject obj = new JSONObject();

        Req(String op) {
            put("op", op);
        }

        Req put(String key, Object value) {
            try {
                obj.put(key, value);
            } catch (Exception ignored) {
            }
            return this;
        }
    }
}
