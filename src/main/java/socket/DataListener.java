package socket;

import io.socket.emitter.Emitter;

import util.Logger;

/**
 * Logs what arrives on the socket's "data" event.
 */
public final class DataListener implements Emitter.Listener {

    @Override
    public void call(Object... args) {
        for (Object arg : args) {
            Logger.log("SocketIOClient data: " + arg);
        }
    }
}
