package com.wt.zhang_yu_yun;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.weblibrary.Manager.VP53Manager;
import com.wt.zhang_yu_yun.ui.MainAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import javax.net.ssl.HttpsURLConnection;

import core.AppState;
import socket.SocketClient;
import web.LoginService;

/**
 * Plays Flutter's Dart side for the tests: launches MainAct, calls its methods on
 * "com.demo.jump/plugin" and keeps what arrives on "com.sample.send/plugin".
 */
public final class DartSide {
    public final MainAct activity;
    public final List<JSONObject> messages = new ArrayList<>();
    private final BinaryMessenger messenger;

    public DartSide() {
        reset();
        activity = Robolectric.buildActivity(MainAct.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        messenger.setDartHandler("com.sample.send/plugin", message -> {
            try {
                messages.add(new JSONObject((String) message));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return "ok";
        });
    }

    /** args: key, value, key, value… */
    public MethodChannel.Result call(String method, Object... args) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            arguments.put((String) args[i], args[i + 1]);
        }
        MethodChannel.Result result = messenger.invokeMethod("com.demo.jump/plugin", method, arguments);
        idle();
        return result;
    }

    /** The SDK's state as a fresh process has it (tests share one JVM). */
    public static void reset() {
        drainLogins();
        VP53Manager.getInstance().chatManager.handler.removeCallbacksAndMessages(null);
        SocketClient.SingletonHolder.instance.close();
        AppState.webView = null;
        AppState.loggedIn = false;
        AppState.serviceRunning = false;
        AppState.socketOnline = false;
        AppState.pageReady = false;
        AppState.visitorId = null;
    }

    /** Waits for the login thread's work, then runs what it posted to the main thread. */
    public static void idle() {
        drainLogins();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drainLogins() {
        try {
            LoginService.Holder.INSTANCE.executor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread until condition holds, for 10 s at most. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** An HTTPS chat server for this test, trusted as the device would be told to; it is the app's server URL. */
    public static MockWebServer chatServer(MockResponse... responses) throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        MockWebServer server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        for (MockResponse response : responses) {
            server.enqueue(response);
        }
        server.start();
        AppState.serverUrl = server.url("/sdk").toString();
        return server;
    }

    public static MockResponse login(String statusCode, String visitorId, String isExpire) {
        return new MockResponse().setBody("{\"server_response\":{\"status_code\":\"" + statusCode
                + "\",\"details\":{\"visitorId\":\"" + visitorId + "\",\"companyId\":\"c1\",\"isExpire\":\"" + isExpire + "\"}}}");
    }
}
