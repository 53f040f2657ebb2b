/*
 * Builds the SDK's chat bridge and signs the guest in. start creates one shared WebView in
 * AppState, only if none exists, and loads a local page with a JavaScript interface; it then asks
 * LoginService for a guest login, whose result returns through LoginResponseCallback into
 * handleLoginResponse. An unexpired login stores the visitor and company ids, posts message 259 to
 * the UI handler and starts SocketService; failures go through reportError, which posts message
 * 260. RetryTask and retryCount are shared with LoginResponseCallback, which reposts the task on
 * handler after a failed attempt. openChat separately launches the chat screen with prior messages
 * serialized as JSON.
 */
package web;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.example.weblibrary.Activity.KFChatActivity;
import com.example.weblibrary.Bean.WebProphetMessage;
import com.example.weblibrary.ChatExchange.JSAndroid;
import com.example.weblibrary.SocketAndService.SocketService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import dispatch.CallbackDispatcher;
import core.AppState;
import util.Logger;

public final class ChatManager {
    /**
     * The one retry runnable that LoginResponseCallback posts on handler after a parse or network
     * failure.
     */
    public final RetryTask retryTask = new RetryTask();
    /**
     * Reset to 0 by start and raised by RetryTask up to 10; LoginResponseCallback reads it to pick
     * the wait before the next retry.
     */
    public int retryCount = 0;
    /**
     * Not assigned in this class, so it must be set before any login attempt can fail, because
     * LoginResponseCallback posts the retry on it.
     */
    public Handler handler;

    public final class RetryTask implements Runnable {
        @Override
        public final void run() {
            // The counter stops at 10, so after ten retries every further wait stays at the
            // longest tier.
            if (retryCount < 10) {
                retryCount++;
            }
            // Clearing AppState.loggedIn ends the retry chain, because no new request is sent.
            if (AppState.loggedIn) {
                LoginService.Holder.INSTANCE.fetchGuestLogin(new LoginResponseCallback(ChatManager.this));
            }
        }
    }

    /**
     * Only status_code "201" counts as success; any other status reports the whole raw response
     * text. A missing key in details throws JSONException, which is reported, and nothing here
     * schedules a retry.
     */
    public static void handleLoginResponse(ChatManager manager, String response, JSONObject serverResponse) {
        try {
            if (serverResponse.get("status_code").toString().equals("201")) {
                JSONObject details = serverResponse.getJSONObject("details");
                String visitorId = details.get("visitorId").toString();
                // An empty visitorId keeps the id already stored, yet the empty value is still
                // sent as the payload of message 259.
                if (!visitorId.isEmpty()) {
                    AppState.visitorId = visitorId;
                }
                AppState.companyId = details.get("companyId").toString();
                String isExpire = details.get("isExpire").toString();
                // isExpire "n" in either case means the account is valid; any other value reports
                // the account-expired message instead.
                if (isExpire.equalsIgnoreCase("n")) {
                    Message message = CallbackDispatcher.uiHandler.obtainMessage();
                    message.what = 259;
                    message.obj = visitorId;
                    CallbackDispatcher.uiHandler.sendMessage(message);
                    Intent intent = new Intent(AppState.context, SocketService.class);
                    // From Android O a background app may not start a service with startService,
                    // so startForegroundService is used there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Logger.debug("startForegroundService");
                        AppState.context.startForegroundService(intent);
                    } else {
                        Logger.debug("startService");
                        AppState.context.startService(intent);
                    }
                } else {
                    manager.reportError("账号已到期");
                }

            } else {
                manager.reportError(response);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
            manager.reportError(exception.getLocalizedMessage());
        }
    }

    /**
     * The id stored here decides the login type, since LoginService sends type 0 when
     * AppState.visitorId is non-empty and type 1 otherwise.
     */
    public final void start(String visitorId) {
        AppState.visitorId = visitorId;
        this.retryCount = 0;
        Context context = AppState.context;
        if (AppState.webView == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // A failed lookup leaves the name null, which skips the data directory suffix
                // below.
                String packageName = null;
                try {
                    packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.debug("packageName: " + packageName);
                String processName = null;
                if (context != null) {
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager != null) {
                        // The entry whose pid equals this process's pid gives the current process
                        // name.
                        for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                            if (processInfo.pid == android.os.Process.myPid()) {
                                processName = processInfo.processName;
                                break;
                            }
                        }
                    }
                }
                Logger.debug("processName: " + processName);
                // A WebView in a secondary process needs its own data directory
                if (packageName != null && processName != null && !packageName.equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            }
            Logger.debug("Thread init: " + Thread.currentThread());
            // setDataDirectorySuffix has to run before the first WebView in the process is
            // created, so the check above must come first.
            AppState.webView = new WebView(context);
            AppState.webView.getSettings().setDatabaseEnabled(true);
            AppState.webView.getSettings().setBlockNetworkImage(false);
            AppState.webView.getSettings().setJavaScriptEnabled(true);
            AppState.webView.getSettings().setDomStorageEnabled(true);
            // Page scripts reach JSAndroid as the global Android object; JavaScript is enabled
            // just above so the page can call it.
            AppState.webView.addJavascriptInterface(new JSAndroid(), "Android");
            AppState.webView.setDownloadListener(new FileDownloadListener());
            AppState.webView.setWebViewClient(new PageClient(new DefaultPageCallback()));
            // When this page finishes loading, PageClient sets AppState.pageReady and posts
            // message 258.
            AppState.webView.loadUrl("file:///android_asset/m_sdk.html");
        }

        if (AppState.loggedIn) {
            LoginService.Holder.INSTANCE.fetchGuestLogin(new LoginResponseCallback(this));
        }
    }

    /**
     * A null or empty arg throws IllegalArgumentException, and an empty style becomes "1". Each
     * message is turned into a JSON string by Gson and the list is joined by ArrayList.toString,
     * so two messages give "[{...}, {...}]"; with null messages the extra is an empty string.
     */
    public final void openChat(String arg, String style, String title, Context context, List<WebProphetMessage> messages) {
        String msg = "";
        if (arg == null || arg.isEmpty()) {
            throw new IllegalArgumentException("arg is error");
        }
        if (style == null || style.isEmpty()) {
            style = "1";
        }
        if (messages != null) {
            ArrayList<String> arrayList = new ArrayList<>();
            for (WebProphetMessage message : messages) {
                arrayList.add(new Gson().toJson(message));
            }
            msg = arrayList.toString();
        }
        Intent intent = new Intent(context, KFChatActivity.class);
        intent.putExtra("arg", arg);
        intent.putExtra("title", title);
        intent.putExtra("style", style);
        intent.putExtra("chatMessagesStr", msg);
        // The flag is needed because context may be an application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Logs the text and hands it to the UI handler as message 260; handleLoginResponse uses it for
     * a non-201 status, an expired account and a JSON error.
     */
    public final void reportError(String error) {
        Logger.error(error);
        Message message = CallbackDispatcher.uiHandler.obtainMessage();
        message.what = 260;
        message.obj = error;
        CallbackDispatcher.uiHandler.sendMessage(message);
    }
}
