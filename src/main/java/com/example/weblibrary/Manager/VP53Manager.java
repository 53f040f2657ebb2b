package com.example.weblibrary.Manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.weblibrary.Bean.WebProphetMessage;
import com.example.weblibrary.CallBack.ChatActivityCallback;
import com.example.weblibrary.CallBack.LoginCallback;
import com.example.weblibrary.CallBack.MessageCallback;
import com.example.weblibrary.R;

import java.util.List;

import core.AppState;
import dispatch.CallbackDispatcher;
import dispatch.ServiceDispatcher;
import web.ChatManager;

/**
 * The SDK's entry point: init, the guest login, the chat list, the chat screen and its configuration.
 */
public final class VP53Manager {
    private static final VP53Manager instance = new VP53Manager();

    public final ChatManager chatManager = new ChatManager();
    private final ChatConfigManager chatConfigManager = new ChatConfigManager();
    /** The last visitor configuration asked for; the chat screen hands its details to the page. */
    public VisitorConfigManager visitorConfigManager;

    private VP53Manager() {
        chatManager.handler = new Handler(Looper.getMainLooper());
    }

    public static VP53Manager getInstance() {
        return instance;
    }

    /**
     * Call once from Application.onCreate. arg is the SDK argument every login is made for.
     */
    public void init(Context context, String arg) {
        AppState.context = context.getApplicationContext();
        AppState.guestId = arg;
        AppState.serverUrl = context.getString(R.string.kf_server_url);
        AppState.socketUrl = context.getString(R.string.kf_socket_url);
        AppState.authority = context.getPackageName() + ".fileprovider";
    }

    public void loginService(String visitorId, LoginCallback callback) {
        CallbackDispatcher.SingletonHolder.instance.loginCallback = callback;
        AppState.loggedIn = true;
        chatManager.start(visitorId);
    }

    /**
     * Asks the server for the visitor's messages over the socket, now if it is connected, else
     * once it connects; they arrive at callback.onNewMessage.
     */
    public void loadChatList(String visitorId, MessageCallback callback) {
        CallbackDispatcher.SingletonHolder.instance.messageCallback = callback;
        ServiceDispatcher.chatListVisitorId = visitorId;
        if (AppState.socketOnline) {
            ServiceDispatcher.messageHandler.sendEmptyMessage(48);
        }
    }

    public void startChatActivity(String arg, String style, String title, Context context,
                                  List<WebProphetMessage> messages, ChatActivityCallback callback) {
        CallbackDispatcher.SingletonHolder.instance.chatActivityCallback = callback;
        chatManager.openChat(arg, style, title, context, messages);
    }

    public ChatConfigManager getChatConfigManager() {
        return chatConfigManager;
    }

    public VisitorConfigManager getVisitorConfigManager(String arg, String visitorId) {
        visitorConfigManager = new VisitorConfigManager(arg, visitorId);
        return visitorConfigManager;
    }
}
