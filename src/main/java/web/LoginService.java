/*
 * Sends guest-login requests one at a time on a single background thread, through the one instance
 * held by Holder. The body uses type 0 when AppState.visitorId is non-empty and type 1 otherwise,
 * with AppState.guestId as arg, and is posted to AppState.serverUrl.
 */
package web;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import core.AppState;

public final class LoginService {
    public HttpConnector connector;
    public ExecutorService executor;

    public LoginService() {
        this.connector = new HttpConnector();
        // A single thread runs requests in the order they are submitted.
        this.executor = Executors.newSingleThreadExecutor();
    }

    public final void fetchGuestLogin(NetworkCallback networkCallback) {
        // A null or empty visitorId gives type=1; any stored id gives type=0.
        String requestParam = AppState.visitorId != null && !AppState.visitorId.isEmpty() ?
                "action=SdkGuestLgn&app_key=YOUR_APP_KEY&type=0&arg=" + AppState.guestId :
                "action=SdkGuestLgn&app_key=YOUR_APP_KEY&type=1&arg=" + AppState.guestId;
        executor.execute(new HttpRequestTask(connector, AppState.serverUrl, requestParam, networkCallback));
    }

    /**
     * INSTANCE is created when Holder is first accessed.
     */
    public static final class Holder {
        public static final LoginService INSTANCE = new LoginService();
    }
}
