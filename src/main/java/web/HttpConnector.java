/*
 * Opens HTTPS POST connections with fixed timeouts and a fixed User-Agent, and reads a whole
 * response body into a string. HttpRequestTask calls createConnection, writes its body, then calls
 * readResponse, which closes both streams and disconnects.
 */
package web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public final class HttpConnector {
    /** Every request carries this fixed agent. */
    public static final String USER_AGENT = "53KFSDK_Android/v3.4_220901";

    /**
     * The URL must use https, since the opened connection is cast to HttpsURLConnection. It waits
     * 10 s to connect and 30 s for each read.
     */
    public final HttpsURLConnection createConnection(String url) throws IOException {
        URL target = new URL(url);
        HttpsURLConnection connection = (HttpsURLConnection) target.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        // Output must be enabled before connecting, or the request body cannot be written.
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setInstanceFollowRedirects(true);
        connection.addRequestProperty("User-Agent", USER_AGENT);
        return connection;
    }

    /**
     * Reads 1024-byte chunks until end of stream and decodes them with the platform default
     * charset. An error status makes getInputStream throw IOException, which goes to the caller.
     */
    public final String readResponse(HttpsURLConnection connection) throws IOException {
        InputStream inputStream = connection.getInputStream();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = inputStream.read(buf)) != -1) {
            outputStream.write(buf, 0, n);
        }
        outputStream.close();
        inputStream.close();
        connection.disconnect();
        return outputStream.toString();
    }
}
