/*
 * Socket.IO disconnect listener that logs each argument as JSON and marks the global AppState and
 * its owning SocketClient as offline; SocketClient.close also calls it directly with no arguments,
 * which logs no argument lines.
 */
package socket;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import core.AppState;
import util.Logger;

public final class DisconnectListener implements Emitter.Listener {
    private final SocketClient socketClient;

    public DisconnectListener(SocketClient socketClient) {
        this.socketClient = socketClient;
    }

    @Override
    public void call(Object... args) {
        Logger.log("SocketIOClient disconnect");
        for (Object arg : args) {
            Logger.log("SocketIOClient disconnect: " + new Gson().toJson(arg));
        }
        AppState.socketOnline = false;
        socketClient.connected = false;
    }
}
