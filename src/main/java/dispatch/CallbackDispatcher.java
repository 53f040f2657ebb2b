/*
 * Holds one shared set of listener callbacks and a main-thread Handler that turns numeric message
 * codes from any thread into calls on those callbacks. A sender posts a Message with a code in
 * what and, for most codes, a String in obj, and the matching callback then runs on the UI thread.
 * The handler always reads callbacks through SingletonHolder.instance, so callbacks must be
 * assigned on that instance to be reached. Besides notifying, the login-error and quit codes
 * update AppState flags, and a successful quit also closes the socket and detaches the shared
 * WebView.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;

import com.example.weblibrary.CallBack.ChatActivityCallback;
import com.example.weblibrary.CallBack.InitCallback;
import com.example.weblibrary.CallBack.LoginCallback;
import com.example.weblibrary.CallBack.MessageCallback;
import com.example.weblibrary.CallBack.OnTalkCreateCallback;
import com.example.weblibrary.CallBack.ServiceCallback;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import socket.SocketClient;
import core.AppState;
import util.Logger;

/**
 * Each callback field stays null until a caller assigns it; the handler checks each one before
 * calling, so an event whose callback is unassigned is dropped without error.
 */
public final class CallbackDispatcher {
    public LoginCallback loginCallback;
    public MessageCallback messageCallback;
    public InitCallback initCallback;
    public ServiceCallback serviceCallback;
    public ChatActivityCallback chatActivityCallback;
    public OnTalkCreateCallback talkCreateCallback;

    /**
     * The instance is created on the first access to this holder class; a CallbackDispatcher made
     * with new is never seen by the handler.
     */
    public static final class SingletonHolder {
        public static final CallbackDispatcher instance = new CallbackDispatcher();
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent the
     * message; being static, it exists independently of the instance.
     */
    public static Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A code outside 256 to 264 matches no case and is ignored.
            switch (msg.what) {
                case 256:
                    if (SingletonHolder.instance.initCallback != null) {
                        SingletonHolder.instance.initCallback.onInitSuccess();
                    }
                    break;
                case 257:
                    if (SingletonHolder.instance.initCallback != null) {
                        SingletonHolder.instance.initCallback.onInitError("");
                    }
                    break;
                case 258:
                    if (SingletonHolder.instance.loginCallback != null) {
                        SingletonHolder.instance.loginCallback.onLoadFinish();
                    }
                    break;
                case 259:
                    // For codes that read obj, it must hold a String, since the cast otherwise
                    // throws out of handleMessage.
                    String loginInfo = (String) msg.obj;
                    if (SingletonHolder.instance.loginCallback != null) {
                        SingletonHolder.instance.loginCallback.onLoginSuccess(loginInfo);
                    }
                    break;
                case 260:
                    String errorInfo = (String) msg.obj;
                    if (SingletonHolder.instance.loginCallback != null) {
                        SingletonHolder.instance.loginCallback.onLoginError(errorInfo);
                    }
                    // The logged-in flag is cleared even when no login callback is set.
                    AppState.loggedIn = false;
                    break;
                case 261:
                    String messageInfo = (String) msg.obj;
                    if (SingletonHolder.instance.messageCallback != null) {
                        // The raw JSON reaches the message callback before any parsing, so it is
                        // delivered even when the parsing below fails.
                        SingletonHolder.instance.messageCallback.onNewMessage(messageInfo);
                    }
                    try {
                        // Malformed JSON or a missing key lands in the catch below. A missing key
                        // throws because get returns null and the next call is made on it. Entries
                        // after the failing one are not processed. A JSON null value reads as null.
                        JsonObject jsonObject = (JsonObject) new JsonParser().parse(messageInfo);
                        JsonArray msgList = (JsonArray) jsonObject.get("msgList");
                        for (JsonElement body : msgList) {
                            if (body instanceof JsonNull) {
                                Logger.log("body: JsonNull");
                                continue;
                            }
                            JsonObject bodyJsonObject = (JsonObject) body;
                            String sender = bodyJsonObject.get("sender") instanceof JsonNull ? null : bodyJsonObject.get("sender").getAsString();
                            // Only entries whose sender is "2" can fire onTalkCreate; workerName
                            // wins and companyName is used only when workerName is null or empty,
                            // e.g. workerName "" with companyName "Sales" calls
                            // onTalkCreate("Sales").
                            if (sender != null && sender.equals("2")) {
                                String workerName = bodyJsonObject.get("workerName") instanceof JsonNull ? null : bodyJsonObject.get("workerName").getAsString();
                                if (workerName != null && !workerName.isEmpty()) {
                                    Logger.log("workerName: " + workerName);
                                    // Every qualifying entry fires its own call, so a list with
                                    // two such entries gives two onTalkCreate calls.
                                    if (SingletonHolder.instance.talkCreateCallback != null) {
                                        SingletonHolder.instance.talkCreateCallback.onTalkCreate(workerName);
                                    }
                                } else {
                                    String companyName = bodyJsonObject.get("companyName") instanceof JsonNull ? null : bodyJsonObject.get("companyName").getAsString();
                                    if (companyName != null && !companyName.isEmpty()) {
                                        Logger.log("companyName: " + companyName);
                                        if (SingletonHolder.instance.talkCreateCallback != null) {
                                            SingletonHolder.instance.talkCreateCallback.onTalkCreate(companyName);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JsonParseException | NullPointerException e) {
                        e.printStackTrace();
                        Logger.error(e.getLocalizedMessage());
                    }
                    break;
                case 262:
                    String clearMessageInfo = (String) msg.obj;
                    if (SingletonHolder.instance.messageCallback != null) {
                        SingletonHolder.instance.messageCallback.onUnreadMessageClear(clearMessageInfo);
                    }
                    break;
                case 263:
                    String quitInfo = (String) msg.obj;
                    JsonParser jsonParser = new JsonParser();
                    // Expects a body such as {"code":"1"}; only the string "1" counts as a
                    // successful quit, and any other code reports failure.
                    JsonObject jsonObject = jsonParser.parse(quitInfo).getAsJsonObject();
                    String code = jsonObject.get("code").getAsString();
                    if (code.equals("1")) {
                        // Closing first runs the disconnect listener, so the online flags are
                        // already false when onQuitSuccess is called.
                        SocketClient.SingletonHolder.instance.close();
                        if (SingletonHolder.instance.serviceCallback != null) {
                            SingletonHolder.instance.serviceCallback.onQuitSuccess();
                        }
                        AppState.loggedIn = false;
                        AppState.serviceRunning = false;
                        if (AppState.webView != null) {
                            LinearLayout parent = (LinearLayout) AppState.webView.getParent();
                            if (parent != null) {
                                // The view is removed from its layout before the shared reference
                                // is dropped; clearCache(false) clears only the in-memory cache
                                // and keeps disk files.
                                parent.removeView(AppState.webView);
                            }
                            AppState.webView.clearCache(false);
                            AppState.webView = null;
                        }
                    } else {
                        if (SingletonHolder.instance.serviceCallback != null) {
                            SingletonHolder.instance.serviceCallback.onQuitFailed();
                        }
                    }
                    break;
                case 264:
                    if (SingletonHolder.instance.chatActivityCallback != null) {
                        SingletonHolder.instance.chatActivityCallback.onChatActivityFinished();
                    }
                    break;
            }
        }
    };
}
