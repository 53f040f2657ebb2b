/*
 * Runs the app's SocketService under Robolectric against a real socket.io server that a test
 * starts on a free localhost port, with AppState pointing the app at it. Each started client lands
 * in `clients` and each "com_eiisys_sdk" event the app emits lands in `requests`, so tests can
 * wait on both. The first test follows one session: connect, the app's first request, a pushed
 * message reaching the talk-create callback, then a quit result that tears everything down. The
 * second test checks that a failed connect and a server that stops both mark the socket offline.
 */
package socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.example.weblibrary.ChatExchange.JSAndroid;
import com.example.weblibrary.Manager.VP53Manager;
import com.example.weblibrary.SocketAndService.SocketService;
import com.wt.zhang_yu_yun.DartSide;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import core.AppState;
import dispatch.CallbackDispatcher;

@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {
    /**
     * Filled by the connect listener; tests poll it with a timeout, so a client that never
     * connects shows up as null.
     */
    private final BlockingQueue<SocketIOClient> clients = new LinkedBlockingQueue<>();
    /**
     * Raw payload of every "com_eiisys_sdk" event the app sends, in arrival order.
     */
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private SocketIOServer server;
    private int port;

    @Before
    public void setUp() throws Exception {
        DartSide.reset();
        // Binding port 0 lets the OS pick a free port; the socket is closed at the end of the try
        // so the server can bind that port later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // The service reads socketUrl, visitorId and companyId when it starts, so they are set
        // before any test starts it.
        AppState.socketUrl = "http://localhost:" + port;
        AppState.visitorId = "v1";
        AppState.companyId = "c1";
    }

    @After
    public void tearDown() {
        DartSide.reset();
        // Null when the test never started a server, or stopped and cleared it itself, so stop is
        // not called twice.
        if (server != null) {
            server.stop();
        }
    }

    private void startServer() {
        Configuration config = new Configuration();
        config.setHostname("localhost");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addConnectListener(clients::add);
        // Listeners are added before start, so no event sent right after connecting is lost.
        server.addEventListener("com_eiisys_sdk", String.class, (client, data, ack) -> requests.add(data));
        server.start();
    }

    private static void startService() {
        // create() then startCommand(0, 1) runs onCreate and onStartCommand (flags 0, start id 1),
        // as when the system starts the service.
        Robolectric.buildService(SocketService.class).create().startCommand(0, 1);
    }

    @Test
    public void connectAsksForMessagesAndPushedMessagesReachCallbacks() throws Exception {
        DartSide dart = new DartSide();
        AppState.visitorId = "v1";
        List<String> talks = new CopyOnWriteArrayList<>();
        // The callback and chat list are in place before the server and service start, so the
        // first pushed message has somewhere to go.
        CallbackDispatcher.SingletonHolder.instance.talkCreateCallback = talks::add;
        VP53Manager.getInstance().loadChatList("v1", dart.activity);
        startServer();
        startService();
        // Waits up to 10 s; a null here fails the next line.
        SocketIOClient client = clients.poll(10, TimeUnit.SECONDS);
        assertEquals("v1", client.getHandshakeData().getSingleUrlParam("visitorId"));
        assertEquals("c1", client.getHandshakeData().getSingleUrlParam("companyId"));
        // Both must hold: the client is marked online and has already emitted at least one
        // request.
        DartSide.until(() -> AppState.socketOnline && !requests.isEmpty());
        JSONObject request = new JSONObject(requests.poll());
        assertEquals("v1", request.getString("visitorId"));

        String payload = "{\"msgList\":[{\"sender\":\"2\",\"workerName\":\"Li\"}]}";
        client.sendEvent("com_eiisys_sdk", payload);
        DartSide.until(() -> talks.contains("Li"));
        // The app logs each incoming message under this prefix, followed by the raw payload.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("53客服收到消息：" + payload)));

        LinearLayout chatView = new LinearLayout(dart.activity);
        // The WebView is given a parent so the test can check that quitting removes it from that
        // parent.
        chatView.addView(AppState.webView = new WebView(dart.activity));
        new JSAndroid().onQuitResult("{\"code\":\"1\"}");
        // The client clears `socket` during teardown; the checks below run only once that has
        // happened.
        DartSide.until(() -> SocketClient.SingletonHolder.instance.socket == null);
        assertFalse(AppState.socketOnline || SocketClient.SingletonHolder.instance.connected);
        assertFalse(AppState.serviceRunning);
        assertFalse(AppState.loggedIn);
        assertNull(AppState.webView);
        assertEquals(0, chatView.getChildCount());
    }

    @Test
    public void connectErrorAndServerGoingAwayMarkOffline() throws Exception {
        SocketClient socketClient = SocketClient.SingletonHolder.instance;
        // No server is running yet, so the connect attempt fails; setting the flag to true first
        // lets the test see it drop.
        AppState.socketOnline = true;
        startService();
        DartSide.until(() -> !AppState.socketOnline);
        // Resets the client and the running flag left by the first start, so the next start
        // connects again.
        socketClient.close();
        AppState.serviceRunning = false;

        startServer();
        startService();
        DartSide.until(() -> AppState.socketOnline && socketClient.connected);
        server.stop();
        // Cleared so tearDown does not stop the server a second time.
        server = null;
        DartSide.until(() -> !AppState.socketOnline && !socketClient.connected);
    }
}
