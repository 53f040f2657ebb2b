/*
 * Runs one POST request on the executor thread. It opens a connection through HttpConnector,
 * writes the body, logs the status code, reads the response and hands the text to the callback's
 * onSuccess. An IOException from any step goes to onError instead, and a null callback drops both
 * outcomes. The finally block disconnects on both paths.
 */
package web;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.net.ssl.HttpsURLConnection;

import util.Logger;

public final class HttpRequestTask implements Runnable {
    public final HttpConnector connector;
    public final String url;
    public final String body;
    public final NetworkCallback callback;

    public HttpRequestTask(HttpConnector connector, String url, String body, NetworkCallback callback) {
        this.connector = connector;
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpsURLConnection connection = null;
        try {
            connection = connector.createConnection(url);
            connection.connect();
            // getBytes uses the platform default charset; the bytes are then copied to the
            // connection in 1024-byte chunks.
            byte[] bytes = body.getBytes();
            OutputStream outputStream = connection.getOutputStream();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
            byte[] buf = new byte[1024];
            int n;
            while ((n = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, n);
            }
            outputStream.flush();
            inputStream.close();
            // Asking for the status code completes the request before the body is read.
            Logger.debug("request responseCode: " + connection.getResponseCode());
            String response = connector.readResponse(connection);
            if (callback != null) {
                callback.onSuccess(response);
            }
        } catch (IOException exception) {
            if (callback != null) {
                callback.onError(exception);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
