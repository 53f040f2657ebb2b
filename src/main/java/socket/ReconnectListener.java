package socket;

import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import core.AppState;
import util.Logger;

/**
 * Logs every argument as JSON. Then it marks both AppState and the shared client online again.
 */
public final class ReconnectListener implements Emitter.Listener {

    @Override
    public void call(Object... args) {
        Logger.log("SocketIOClient reconnect");
        for (Object arg : args) {
            Logger.log("SocketIOClient reconnect: " + new Gson().toJson(arg));
        }
        AppState.socketOnline = true;
        SocketClient.SingletonHolder.instance.connected = true;
    }
}
