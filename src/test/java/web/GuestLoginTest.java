/*
 * Tests VP53Manager.loginService against the MockWebServer from DartSide.chatServer, recording
 * every LoginCallback call in `events`. `login()` queues one reply, calls loginService, waits for
 * the request and runs pending work, then returns the form body that was sent. The tests cover a
 * successful login that stores the ids and starts SocketService, an expired account and an unknown
 * status, each reported as an error, and retries after a bad reply or a 500. They also check that
 * retries stop once the app is no longer logged in.
 */
package web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.example.weblibrary.CallBack.LoginCallback;
import com.example.weblibrary.Manager.VP53Manager;
import com.example.weblibrary.SocketAndService.SocketService;
import com.wt.zhang_yu_yun.DartSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import core.AppState;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    /**
     * Tests compare the whole list, so any extra, missing or repeated callback makes them fail.
     */
    private final List<String> events = new ArrayList<>();
    private final LoginCallback callback = new LoginCallback() {
        // No test expects "loaded", so a call to onLoadFinish during these logins would fail the
        // list checks.
        public void onLoadFinish() {
            events.add("loaded");
        }

        public void onLoginSuccess(String visitorId) {
            events.add("success " + visitorId);
        }

        public void onLoginError(String message) {
            events.add("error " + message);
        }
    };
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        DartSide.reset();
        server = DartSide.chatServer();
    }

    @After
    public void tearDown() throws Exception {
        // Cleared so a retry still scheduled from this test does not run as a logged-in session in
        // the next one.
        AppState.loggedIn = false;
        server.shutdown();
    }

    private String login(MockResponse response) throws Exception {
        server.enqueue(response);
        VP53Manager.getInstance().loginService("", callback);
        // Waits up to 10 s; on timeout takeRequest returns null and the test fails here.
        String body = server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8();
        // Lets the reply's handling and any main-thread work finish before the test checks the
        // results.
        DartSide.idle();
        return body;
    }

    @Test
    public void notExpiredStoresIdsReportsSuccessAndStartsSocketService() throws Exception {
        // The request body must carry type=1 as a middle form field.
        assertTrue(login(DartSide.login("201", "v1", "n")).contains("&type=1&"));
        assertEquals("v1", AppState.visitorId);
        assertEquals("c1", AppState.companyId);
        assertEquals(List.of("success v1"), events);
        // The next service the app started must be SocketService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SocketService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void expiredAndOtherStatusReportErrorsAndEndTheLogin() throws Exception {
        login(DartSide.login("201", "v1", "y"));
        assertFalse(AppState.loggedIn);
        String other = "{\"server_response\":{\"status_code\":\"500\",\"message\":\"no\"}}";
        login(new MockResponse().setBody(other));
        // An unknown status reports the whole reply body as its message.
        assertEquals(List.of("error 账号已到期", "error " + other), events);
        // Neither failed login starts a service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** Nothing is asked for until ms have passed, then the login is asked for again. */
    private void retriedAfter(long ms) {
        // Example: for 3000 it advances 2999 ms and records the request count, then advances 1 ms
        // and expects exactly one new request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - 1));
        DartSide.idle();
        int count = server.getRequestCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        DartSide.idle();
        assertEquals(count + 1, server.getRequestCount());
    }

    @Test
    public void badReplyAndIoErrorAreRetriedAfterTheirDelays() throws Exception {
        // An empty JSON object is a reply the app cannot use, so it schedules a retry instead of
        // calling back.
        login(new MockResponse().setBody("{}"));
        VP53Manager.getInstance().chatManager.retryCount = 4;
        // Reply to the first retry: a 500, which leads to a further retry after a longer delay.
        server.enqueue(new MockResponse().setResponseCode(500));
        retriedAfter(3000);
        server.enqueue(DartSide.login("201", "v2", "n"));
        retriedAfter(10000);
        // Only the final success reaches the callback; neither the bad reply nor the 500 reports
        // an error.
        assertEquals(List.of("success v2"), events);
    }

    @Test
    public void loggedOutStopsRetries() throws Exception {
        login(new MockResponse().setBody("not json"));
        // Cleared before the first retry is due, so no retry should be sent.
        AppState.loggedIn = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        DartSide.idle();
        // Only the original request, even after 30 s of main-looper time.
        assertEquals(1, server.getRequestCount());
        assertTrue(events.isEmpty());
    }
}
