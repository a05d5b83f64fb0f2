// Stand-in for the SDK's backend: a local HTTP (and, on demand, HTTPS) server on 127.0.0.1 that serves the documents a caller puts in it (to any method), answers a path with the status a caller sets, and records each request with its body.
package sdkbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalSdkServer implements AutoCloseable {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The raw query, null when none. */
        public final String query;
        public final Map<String, List<String>> headers;
        /** The request body as text (gunzipped when gzip-encoded), empty when none. */
        public final String body;

        Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            final List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }
    }

    private final HttpServer server;
    private final Map<String, String> documents = new ConcurrentHashMap<>();
    private final Map<String, Integer> statuses = new ConcurrentHashMap<>();
    private HttpsServer httpsServer;
    /** The HTTPS side's self-signed certificate (for 127.0.0.1), null until httpsUrl starts it. */
    public X509Certificate certificate;
    public final List<Request> requests = new CopyOnWriteArrayList<>();

    public LocalSdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to put in the SDK's API endpoint setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The HTTPS side's base URL; the first call starts it with a new EC key and a self-signed
     * certificate for 127.0.0.1, which a caller trusts through {@link #certificate}.
     */
    public synchronized String httpsUrl() throws Exception {
        if (httpsServer == null) {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            final KeyPair keys = generator.generateKeyPair();
            certificate = selfSigned(keys);
            final char[] password = "local".toCharArray();
            final KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("server", keys.getPrivate(), password, new Certificate[] {certificate});
            final KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(store, password);
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
            httpsServer.createContext("/", this::handle);
            httpsServer.start();
        }
        return "https://127.0.0.1:" + httpsServer.getAddress().getPort();
    }

    /** Answers requests to the path with the status and no body. */
    public void answer(String path, int status) {
        statuses.put(path, status);
    }

    /** Serves the document at the path; its "hash" field is the ETag that gives 304. */
    public void put(String path, String document) {
        documents.put(path, document);
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        InputStream received = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            received = new GZIPInputStream(received);
        }
        requests.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders(), new String(received.readAllBytes(), StandardCharsets.UTF_8)));
        final String document = documents.get(path);
        if (statuses.containsKey(path)) {
            exchange.sendResponseHeaders(statuses.get(path), -1);
        } else if (document == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if (hashOf(document).equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
        } else {
            final byte[] body = document.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static String hashOf(String document) {
        try {
            return new JSONObject(document).optString("hash");
        } catch (JSONException e) {
            return "";
        }
    }

    /** A v3 certificate for 127.0.0.1 (its subject, issuer and IP alternative name), valid a day, signed by its own key. */
    private static X509Certificate selfSigned(KeyPair keys) throws Exception {
        final byte[] ecdsaWithSha256 = der(0x30, der(0x06, bytes(0x2a, 0x86, 0x48, 0xce, 0x3d, 0x04, 0x03, 0x02)));
        final byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, bytes(0x55, 0x04, 0x03)),
                der(0x0c, "127.0.0.1".getBytes(StandardCharsets.US_ASCII)))));
        final long now = System.currentTimeMillis();
        final byte[] validity = der(0x30, utcTime(now - 60_000L), utcTime(now + 86_400_000L));
        final byte[] subjectAltName = der(0xa3, der(0x30, der(0x30, der(0x06, bytes(0x55, 0x1d, 0x11)),
                der(0x04, der(0x30, der(0x87, bytes(127, 0, 0, 1)))))));
        final byte[] tbs = der(0x30, der(0xa0, der(0x02, bytes(2))), der(0x02, bytes(1)), ecdsaWithSha256, name, validity,
                name, keys.getPublic().getEncoded(), subjectAltName);
        final Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(keys.getPrivate());
        signer.update(tbs);
        final byte[] signature = signer.sign();
        final byte[] bitString = new byte[signature.length + 1];
        System.arraycopy(signature, 0, bitString, 1, signature.length);
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der(0x30, tbs, ecdsaWithSha256, der(0x03, bitString))));
    }

    private static byte[] utcTime(long millis) {
        final SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(0x17, format.format(new Date(millis)).getBytes(StandardCharsets.US_ASCII));
    }

    /** A DER element: the tag, the length (short or long form) and the parts as its content. */
    private static byte[] der(int tag, byte[]... parts) {
        final ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.writeBytes(part);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        final int length = content.size();
        if (length >= 256) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length >= 128) {
            out.write(0x81);
        }
        out.write(length);
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }

    private static byte[] bytes(int... values) {
        final byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Override
    public void close() {
        server.stop(0);
        if (httpsServer != null) {
            httpsServer.stop(0);
        }
    }
}
