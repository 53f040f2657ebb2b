/*
 * Sends the waiting chat-list request over the socket when the main-thread handler is told the
 * socket has connected.
 */
package dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import core.AppState;
import socket.SocketClient;
import util.Logger;

/**
 * Handles the socket's state changes on the main thread. 48: connected.
 */
public final class ServiceDispatcher {
    /** The visitor whose messages VP53Manager.loadChatList asked for; null while none is asked. */
    public static String chatListVisitorId;

    public static Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Anything other than 48, or a 48 with no request or callback waiting, is ignored.
            if (msg.what != 48 || chatListVisitorId == null
                    || CallbackDispatcher.SingletonHolder.instance.messageCallback == null) {
                return;
            }
            io.socket.client.Socket socket = SocketClient.SingletonHolder.instance.socket;
            // Without a socket the request stays in chatListVisitorId and is tried again on the
            // next 48.
            if (socket == null) {
                return;
            }
            try {
                JSONObject request = new JSONObject();
                request.put("action", "chatList");
                request.put("visitorId", chatListVisitorId);
                request.put("companyId", AppState.companyId);
                Logger.log("chatList request: " + request);
                // Sent as a JSON string on the same event whose payloads SdkMessageListener
                // forwards.
                socket.emit("com_eiisys_sdk", request.toString());
            } catch (JSONException e) {
                Logger.error(e.getLocalizedMessage());
            }
        }
    };
}
