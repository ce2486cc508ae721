/*
 * Stand-in for the app server, https://app-server.example, which can't be had here: a MockWebServer on
 * 127.0.0.1:443 (stubs/hosts maps the name there for the test JVM) with a certificate for that name, which
 * this JVM's javax.net.ssl.trustStore then trusts. It does the work of the three endpoints that ServerApi
 * posts to, in memory.
 */
package shop.vivtalk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONObject;

public class AppServerStub extends Dispatcher {
    public static final String HOST = "app-server.example";

    /** The push token (android) registered for each userid. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The live fields set for each userid. */
    private final Map<String, Map<String, String>> lives = new ConcurrentHashMap<>();

    public final MockWebServer server = new MockWebServer();

    public void start() throws IOException, GeneralSecurityException {
        HeldCertificate certificate = new HeldCertificate.Builder()
                .commonName(HOST).addSubjectAlternativeName(HOST).build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                .sslSocketFactory(), false);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 443);

        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry(HOST, certificate.certificate());
        File file = File.createTempFile("app-server", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405);
        }
        Map<String, String> form = parseForm(request.getBody().readUtf8());
        String userid = form.remove("userid");
        if (userid == null) {
            return new MockResponse().setResponseCode(400);
        }
        switch (request.getPath()) {
            case "/app/app-device-android.php":
                tokens.put(userid, form.get("android"));
                return new MockResponse().setBody("ok");
            case "/app/app-live-set.php":
                lives.put(userid, form);
                return new MockResponse().setBody("ok");
            case "/app/app-info-live.php":
                Map<String, String> live = lives.get(userid);
                if (live == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setBody(new JSONObject(live).toString());
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
