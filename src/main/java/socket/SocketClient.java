/*
 * Owns the single Socket.IO connection for the app: connect builds the socket with the visitor and
 * company ids in its query, registers the listener fields on lifecycle and custom events, and
 * starts connecting, while close unregisters listeners and disconnects. The connected flag is
 * written by the lifecycle listeners, which keep it in step with AppState.socketOnline. Because
 * connect does nothing while a socket exists, close must run before a connect with another url or
 * other ids takes effect.
 */
package socket;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

import util.Logger;

public final class SocketClient {
    /**
     * Not set by connect itself; it stays false until the connect listener fires after the
     * handshake.
     */
    public boolean connected = false;
    /**
     * Guards connect so that two threads calling it together cannot both build a socket.
     */
    public final Object lock = new Object();
    public Socket socket;
    public final DataListener dataListener = new DataListener();
    public final EventListener eventListener = new EventListener();
    public final DisconnectListener disconnectListener = new DisconnectListener(this);
    public final ConnectErrorListener connectErrorListener = new ConnectErrorListener(this);
    public final ConnectTimeoutListener connectTimeoutListener = new ConnectTimeoutListener(this);
    public final ConnectedListener connectedListener = new ConnectedListener(this);
    public final ReconnectListener reconnectListener = new ReconnectListener();

    public final SdkMessageListener sdkMessageListener = new SdkMessageListener();


    public static final class SingletonHolder {
        public static final SocketClient instance = new SocketClient();
    }

    /**
     * Connects to url once, telling the server the visitor and company in the query. Every
     * listener field is registered on its event before the connect.
     */
    public final void connect(String url, String visitorId, String companyId) {
        synchronized (lock) {
            // A later call while a socket exists is ignored together with its url and ids.
            if (socket != null) {
                return;
            }
            IO.Options options = new IO.Options();
            // Plain concatenation, e.g. visitorId "v1" and companyId "c2" give
            // visitorId=v1&companyId=c2.
            options.query = "visitorId=" + visitorId + "&companyId=" + companyId;
            try {
                socket = IO.socket(url, options);
            } catch (URISyntaxException e) {
                Logger.error(e.getLocalizedMessage());
                // A malformed url leaves socket null, so a later connect can try again.
                return;
            }
            socket.on(Socket.EVENT_CONNECT, connectedListener);
            socket.on(Socket.EVENT_DISCONNECT, disconnectListener);
            socket.on(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
            socket.on(Socket.EVENT_CONNECT_TIMEOUT, connectTimeoutListener);
            socket.on(Socket.EVENT_RECONNECT, reconnectListener);
            socket.on("com_eiisys_sdk", sdkMessageListener);
            socket.on("data", dataListener);
            socket.on("event", eventListener);
            socket.connect();
        }
    }

    public final void close() {
        Logger.log("SocketIOClient close");
        if (socket != null) {
            socket.off(Socket.EVENT_CONNECT, connectedListener);
            socket.off(Socket.EVENT_DISCONNECT, disconnectListener);
            socket.off(Socket.EVENT_CONNECT_ERROR, connectErrorListener);
            socket.off(Socket.EVENT_CONNECT_TIMEOUT, connectTimeoutListener);
            socket.off(Socket.EVENT_RECONNECT, reconnectListener);
            socket.off("com_eiisys_sdk", sdkMessageListener);
            socket.disconnect();
            // The disconnect listener was removed above, so it is called here to mark the
            // client offline.
            disconnectListener.call();
            // Clearing the reference lets the next connect build a fresh socket.
            socket = null;
        }
    }
}
