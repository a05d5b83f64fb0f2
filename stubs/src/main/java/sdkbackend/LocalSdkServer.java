// Stand-in for the SDK's backend: a local HTTP (and, on demand, HTTPS) server on 127.0.0.1 that serves the documents a caller puts in it (to any method), answers a path with the status a caller sets, and records each request with its body.
package sdkbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
     * certificate for 127.0.0.1 (valid two days), which a caller trusts through {@link #certificate}.
     */
    public synchronized String httpsUrl() throws Exception {
        if (httpsServer == null) {
            // The JDK's keytool makes the key and certificate in a temporary keystore, read back here.
            final char[] password = "local-pass".toCharArray();
            final File file = File.createTempFile("local-sdk-server", ".p12");
            file.delete();
            final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keyalg", "EC", "-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(password),
                    "-validity", "2").redirectErrorStream(true).start();
            keytool.getOutputStream().close();
            final String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            final KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, password);
            } finally {
                file.delete();
            }
            certificate = (X509Certificate) store.getCertificate("server");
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

    @Override
    public void close() {
        server.stop(0);
        if (httpsServer != null) {
            httpsServer.stop(0);
        }
    }
}
