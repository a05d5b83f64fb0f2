// Stand-in for the speed-test servers: a local HTTP server on 127.0.0.1 that sends download bytes (/download?size=n), takes uploads (/upload) and answers latency probes (/latency); it measures nothing itself; a test can make it refuse a path (503) or answer uploads late.
package speedtestservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class LocalSpeedTestServer implements AutoCloseable {
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Set<String> refused = ConcurrentHashMap.newKeySet();
    private final byte[] block = new byte[64 * 1024];
    /** The bytes sent to downloads, taken from uploads, and the latency probes answered so far. */
    public final AtomicLong sent = new AtomicLong();
    public final AtomicLong received = new AtomicLong();
    public final AtomicLong probes = new AtomicLong();
    /** How long an upload read whole waits for its answer. */
    private volatile long uploadAnswerDelayMs;

    public LocalSpeedTestServer() throws IOException {
        new Random().nextBytes(block);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** From now on the path is answered 503. */
    public void refuse(String path) {
        refused.add(path);
    }

    /** From now on each upload is read whole and answered only after delayMs, as a slow server does. */
    public void answerUploadsAfter(long delayMs) {
        uploadAnswerDelayMs = delayMs;
    }

    private void handle(HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        try (InputStream in = exchange.getRequestBody()) {
            if (refused.contains(path)) {
                exchange.sendResponseHeaders(503, -1);
            } else if (path.equals("/latency")) {
                probes.incrementAndGet();
                exchange.sendResponseHeaders(200, -1);
            } else if (path.equals("/upload")) {
                final byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    received.addAndGet(n);
                }
                Thread.sleep(uploadAnswerDelayMs);
                exchange.sendResponseHeaders(200, -1);
            } else if (path.equals("/download")) {
                final String query = exchange.getRequestURI().getQuery();
                long size = query != null && query.startsWith("size=") ? Long.parseLong(query.substring(5)) : block.length;
                exchange.sendResponseHeaders(200, size);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int n; size > 0; size -= n) {
                        n = (int) Math.min(block.length, size);
                        out.write(block, 0, n);
                        sent.addAndGet(n);
                    }
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (IOException | InterruptedException e) {
            // The client went away mid-transfer, as a test that ends does, or the server closed.
        } finally {
            exchange.close();
        }
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }
}
