// Stand-in backend for tests: the push socket. Start: java -cp <test classpath> com.syvitia.stub.StubServer [port]
package com.syvitia.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * WebSocket at /push (Config.WS_PUSH). A client opens /push?teacher_id=&lt;id&gt;&amp;clase_id=&lt;id&gt;&amp;token=&lt;token&gt;
 * as WebSocketService does; an unknown teacher, a wrong token or another path is closed. Open connections get
 * JSON pushes when the state changes for their teacher and class.
 */
class PushServer extends WebSocketServer {
    private final State state;
    /** teacher id and class id of each open connection */
    private final Map<WebSocket, int[]> users = new HashMap<WebSocket, int[]>();
    private final CountDownLatch started = new CountDownLatch(1);

    PushServer(int port, State state) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.state = state;
        setReuseAddr(true);
    }

    /** Starts and waits until the socket listens. */
    void startAndWait() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("push server did not start");
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        URI uri = URI.create(handshake.getResourceDescriptor());
        Map<String, String> q = new HashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), Sig.decode(pair.substring(eq + 1)));
                }
            }
        }
        State.Teacher t = null;
        int claseId = 0;
        try {
            t = state.teacher(Integer.parseInt(q.get("teacher_id")));
            claseId = q.get("clase_id") != null ? Integer.parseInt(q.get("clase_id")) : 0;
        } catch (NumberFormatException e) {
            t = null;
        }
        if (!"/push".equals(uri.getPath()) || t == null || !t.token.equals(q.get("token"))) {
            conn.close(1008, "unknown user");
            return;
        }
        synchronized (users) {
            users.put(conn, new int[] { t.user_id, claseId });
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        synchronized (users) {
            users.remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        // the app only listens on this socket
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    boolean isConnected(int teacherId) {
        synchronized (users) {
            for (int[] who : users.values()) {
                if (who[0] == teacherId) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Sends the JSON text to the open connections of these teachers that are on this class (or on none). */
    void push(Collection<Integer> teacherIds, int claseId, String json) {
        synchronized (users) {
            for (Map.Entry<WebSocket, int[]> e : users.entrySet()) {
                int[] who = e.getValue();
                if (teacherIds.contains(who[0]) && (who[1] <= 0 || who[1] == claseId) && e.getKey().isOpen()) {
                    e.getKey().send(json);
                }
            }
        }
    }
}
