// Stand-in for the chat server (not the chat service): HTTPS on this machine at the app's
// kf_server_url, for the start. It answers the guest login (action=SdkGuestLgn) and keeps the
// visitor details it is sent (action=SdkVisitorInfo); every account it serves has expired
// (isExpire "y"). Any other or incomplete request gets status_code 400 with a message.
package host;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;

public final class ChatServer extends Dispatcher {
    /** Visitor id to the details last sent for it. */
    public final Map<String, Map<String, String>> visitors = new ConcurrentHashMap<>();
    private final String companyId;
    private final AtomicInteger lastVisitor = new AtomicInteger();
    private final MockWebServer server = new MockWebServer();

    public ChatServer(String companyId) {
        this.companyId = companyId;
    }

    /** Listens at url's host and port; this JVM trusts its certificate, as a device would be told to. */
    public void start(String url) throws IOException {
        HttpUrl target = HttpUrl.get(url);
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(target.host()).build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory());
        server.setDispatcher(this);
        server.start(InetAddress.getByName(target.host()), target.port());
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        Map<String, String> form = new HashMap<>();
        try {
            for (String pair : request.getBody().readUtf8().split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        MockResponse response = answer(form);
        System.out.println("== chat server got " + form + ", answered " + response.getBody().clone().readUtf8());
        return response;
    }

    private MockResponse answer(Map<String, String> form) {
        String action = form.get("action");
        String type = form.get("type");
        boolean signed = form.get("app_key") != null && form.get("arg") != null;
        if ("SdkGuestLgn".equals(action) && signed && ("0".equals(type) || "1".equals(type))) {
            Map<String, String> details = new HashMap<>();
            details.put("visitorId", type.equals("1") ? "visitor" + lastVisitor.incrementAndGet() : "");
            details.put("companyId", companyId);
            details.put("isExpire", "y");
            return reply("201", "details", details);
        }
        if ("SdkVisitorInfo".equals(action) && signed && form.get("visitorId") != null) {
            visitors.put(form.get("visitorId"), form);
            return reply("201", "details", new HashMap<>());
        }
        return reply("400", "message", "unknown or incomplete request");
    }

    private static MockResponse reply(String statusCode, String key, Object value) {
        Map<String, Object> response = new HashMap<>();
        response.put("status_code", statusCode);
        response.put(key, value);
        Map<String, Object> body = new HashMap<>();
        body.put("server_response", response);
        return new MockResponse().setBody(new JSONObject(body).toString());
    }
}
