// Stand-in for the real-time messaging service (the vendor's gateway), run on loopback for the example host and the
// tests: it logs clients in (the token checker decides), keeps room members, relays room and peer messages to the
// other members, and lets the backend, a test or the console push a server message.
package com.solrilor;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class RTMServer {

    public interface TokenChecker {
        boolean check(long pid, long uid, String token);
    }

    private static ServerSocket server;
    private static volatile TokenChecker tokenChecker;
    private static final AtomicLong MESSAGE_IDS = new AtomicLong(1);
    private static final List<Session> SESSIONS = new CopyOnWriteArrayList<>();
    /** Every message a client sent (room and peer), oldest first. */
    public static final List<JSONObject> RECEIVED = new CopyOnWriteArrayList<>();

    private static class Session {
        final Socket socket;
        long uid;
        boolean loggedIn;
        final Set<Long> rooms = ConcurrentHashMap.newKeySet();

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(JSONObject obj) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((obj.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception ignored) {
            }
        }
    }

    /** Starts the service once; returns its "host:port" endpoint. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Thread t = new Thread(RTMServer::acceptLoop, "rtm-server");
            t.setDaemon(true);
            t.start();
        }
        return endpoint();
    }

    public static String endpoint() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    public static void setTokenChecker(TokenChecker checker) {
        tokenChecker = checker;
    }

    /** Pushes a room message to every member of the room except fromUid. */
    public static void pushRoomMessage(long roomId, long fromUid, int mtype, String message, String attrs) {
        JSONObject push = push("room", fromUid, roomId, mtype, message, attrs);
        for (Session s : SESSIONS) {
            if (s.loggedIn && s.rooms.contains(roomId) && s.uid != fromUid) {
                s.send(push);
            }
        }
    }

    /** Pushes a peer message to user toUid. */
    public static void pushMessage(long toUid, long fromUid, int mtype, String message, String attrs) {
        JSONObject push = push("p2p", fromUid, toUid, mtype, message, attrs);
        for (Session s : SESSIONS) {
            if (s.loggedIn && s.uid == toUid) {
                s.send(push);
            }
        }
    }

    /** Pushes a message to every logged-in user. */
    public static void pushBroadcastMessage(long fromUid, int mtype, String message, String attrs) {
        JSONObject push = push("broadcast", fromUid, 0, mtype, message, attrs);
        for (Session s : SESSIONS) {
            if (s.loggedIn) {
                s.send(push);
            }
        }
    }

    /** The uids now in a room. */
    public static List<Long> members(long roomId) {
        List<Long> uids = new ArrayList<>();
        for (Session s : SESSIONS) {
            if (s.loggedIn && s.rooms.contains(roomId)) {
                uids.add(s.uid);
            }
        }
        return uids;
    }

    private static JSONObject push(String kind, long from, long to, int mtype, String message, String attrs) {
        JSONObject o = new JSONObject();
        try {
            o.put("push", kind).put("from", from).put("to", to).put("mtype", mtype)
                    .put("mid", MESSAGE_IDS.getAndIncrement()).put("mtime", System.currentTimeMillis());
            if (message != null) {
                o.put("msg", message);
            }
            if (attrs != null) {
                o.put("attrs", attrs);
            }
        } catch (Exception ignored) {
        }
        return o;
    }

    private static void acceptLoop() {
        while (true) {
            try {
                final Session s = new Session(server.accept());
                SESSIONS.add(s);
                Thread t = new Thread(() -> serve(s), "rtm-session");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private static void serve(Session s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject req = new JSONObject(line);
                JSONObject ans = new JSONObject().put("id", req.optLong("id")).put("code", 0);
                String op = req.optString("op");
                if ("login".equals(op)) {
                    TokenChecker checker = tokenChecker;
                    long uid = req.optLong("uid");
                    // With no checker set, every login here succeeds whatever the token, whereas
                    // the real service rejects a token it cannot verify.
                    if (checker != null && !checker.check(req.optLong("pid"), uid, req.optString("token"))) {
                        ans.put("code", 200010).put("ex", "token error");
                    } else {
                        s.uid = uid;
                        s.loggedIn = true;
                    }
                } else if (!s.loggedIn) {
                    ans.put("code", 200020).put("ex", "not logged in");
                } else if ("enterRoom".equals(op)) {
                    s.rooms.add(req.optLong("rid"));
                } else if ("leaveRoom".equals(op)) {
                    s.rooms.remove(req.optLong("rid"));
                } else if ("sendRoomMessage".equals(op)) {
                    long rid = req.optLong("rid");
                    if (!s.rooms.contains(rid)) {
                        ans.put("code", 200030).put("ex", "not in room");
                    } else {
                        RECEIVED.add(req);
                        pushRoomMessage(rid, s.uid, req.optInt("mtype"), req.optString("msg", null), req.optString("attrs", null));
                    }
                } else if ("sendMessage".equals(op)) {
                    RECEIVED.add(req);
                    pushMessage(req.optLong("to"), s.uid, req.optInt("mtype"), req.optString("msg", null), req.optString("attrs", null));
                } else if ("bye".equals(op)) {
                    s.loggedIn = false;
                    s.rooms.clear();
                }
                s.send(ans);
            }
        } catch (Exception ignored) {
        } finally {
            SESSIONS.remove(s);
            try {
                s.socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
