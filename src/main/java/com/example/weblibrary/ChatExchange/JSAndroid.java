package com.example.weblibrary.ChatExchange;

import android.os.Message;
import android.webkit.JavascriptInterface;

import dispatch.CallbackDispatcher;

/**
 * The chat page's bridge, window.Android. Its calls arrive on the WebView's thread and go to
 * CallbackDispatcher's main-thread handler.
 */
public final class JSAndroid {

    /** The page cleared its unread messages; json is the page's report. */
    @JavascriptInterface
    public void onUnreadMessageClear(String json) {
        send(262, json);
    }

    /** A quit returned; json is {"code": …}, where "1" is success. */
    @JavascriptInterface
    public void onQuitResult(String json) {
        send(263, json);
    }

    private static void send(int what, String json) {
        Message message = CallbackDispatcher.uiHandler.obtainMessage();
        message.what = what;
        message.obj = json;
        CallbackDispatcher.uiHandler.sendMessage(message);
    }
}
