/*
 * Socket.IO connect listener that logs each event argument as JSON, marks the global AppState and
 * its owning SocketClient as online, and then tells ServiceDispatcher the link is up.
 */
package socket;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import dispatch.ServiceDispatcher;
import core.AppState;
import util.Logger;

public final class ConnectedListener implements Emitter.Listener {

    private final SocketClient socketClient;

    public ConnectedListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }

    @Override
    public void call(Object... args) {
        Logger.log("SocketIOClient connected");
        for (Object arg : args) {
            Logger.log("SocketIOClient connected: " + new Gson().toJson(arg));
        }
        AppState.socketOnline = true;
        socketClient.connected = true;
        // Sent after both flags are set, so the code-48 handling already sees the socket as
        // online.
        ServiceDispatcher.messageHandler.sendEmptyMessage(48);
    }
}
