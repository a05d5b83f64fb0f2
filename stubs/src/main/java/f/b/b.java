// Stand-in for Sentry's static entry point: keeps the DSN, tags and captured events in memory, sends nothing.
package f.b;

import io.sentry.dsn.InvalidDsnException;
import io.sentry.event.Event;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class b {
    private static b context;
    private static Client client;

    public final Map<String, String> tags = new HashMap<>();

    public static synchronized void a(String dsn, g factory) {
        final URI uri;
        try {
            uri = URI.create(dsn);
        } catch (IllegalArgumentException e) {
            throw new InvalidDsnException(e.getMessage());
        }
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new InvalidDsnException("Invalid DSN: " + dsn);
        }
        context = new b();
        client = new Client();
    }

    public static synchronized b a() {
        return context;
    }

    public static synchronized Client b() {
        return client;
    }

    public static synchronized void a(Throwable throwable) {
        if (client != null) {
            client.errors.add(throwable);
        }
    }

    public void a(String key, String value) {
        tags.put(key, value);
    }

    public static final class Client {
        public final List<Event> events = new ArrayList<>();
        public final List<Throwable> errors = new ArrayList<>();

        public void a(n builder) {
            events.add(builder.a_4);
        }
    }
}
