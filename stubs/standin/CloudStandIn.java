/*
 * An HTTPS server on localhost that keeps each JSON report POSTed to the dist-net path with the
 * expected application id and token and answers 201 with an empty object, while making this JVM
 * trust its freshly made certificate.
 */
package standin;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the Gizwits cloud (a server that can't be had here): an HTTPS server on localhost
 * that takes POST /v2/products/{pk}/devices/dist-net from the app it was started for, keeps each
 * JSON report and answers 201; anything else gets a 4xx. It makes this JVM trust its certificate.
 */
public class CloudStandIn extends Dispatcher {
    private static final Pattern PATH = Pattern.compile("/v2/products/([^/]+)/devices/dist-net");

    /** One report taken, with the product key from its path. */
    public static class Report {
        public final String productKey;
        public final JSONObject body;

        Report(String productKey, JSONObject body) {
            this.productKey = productKey;
            this.body = body;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final BlockingQueue<Report> reports = new LinkedBlockingQueue<>();
    private final String appId;
    private final String token;

    public CloudStandIn(String appId, String token) throws Exception {
        this.appId = appId;
        this.token = token;
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        char[] password = "standin".toCharArray();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, password);
        trustStore.setCertificateEntry("cloud", certificate.certificate());
        File file = File.createTempFile("cloud-standin", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        server.useHttps(serverCertificates.sslSocketFactory(), false);
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.OFF);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("localhost"), 0);
    }

    /** What the SDK's host setting is given. */
    public String host() {
        return "localhost:" + server.getPort();
    }

    /** The next report taken, or null when none comes within the time. */
    public Report takeReport(long millis) throws InterruptedException {
        return reports.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() throws Exception {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        Matcher path = PATH.matcher(request.getPath());
        if (!"POST".equals(request.getMethod()) || !path.matches()) {
            return new MockResponse().setResponseCode(404);
        }
        if (!appId.equals(request.getHeader("X-Gizwits-Application-Id"))
                || !token.equals(request.getHeader("X-Gizwits-Application-token"))) {
            return new MockResponse().setResponseCode(401);
        }
        try {
            // Any body that parses as a JSON object is kept; its fields are never checked, and
            // anything unparsable gets 400.
            reports.add(new Report(path.group(1), new JSONObject(request.getBody().readUtf8())));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400);
        }
        return new MockResponse().setResponseCode(201).setBody("{}");
    }
}
