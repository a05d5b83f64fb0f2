// Stand-in for Sentry's static entry point: keeps the DSN, tags and captured events in memory, sends nothing.
package io.sentry;

import io.sentry.android.AndroidSentryClientFactory;
import io.sentry.context.Context;
import io.sentry.dsn.InvalidDsnException;

import java.net.URI;

public final class Sentry {
    private static Context context;
    private static SentryClient client;

    public static synchronized void init(String dsn, AndroidSentryClientFactory factory) {
        final URI uri;
        try {
            uri = URI.create(dsn);
        } catch (IllegalArgumentException e) {
            throw new InvalidDsnException(e.getMessage());
        }
        if (uri.getScheme() == null || uri.getHost() == null) {
            throw new InvalidDsnException("Invalid DSN: " + dsn);
        }
        context = new Context();
        client = new SentryClient();
    }

    /** The context whose tags go with each event. */
    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized SentryClient getStoredClient() {
        // Null until init, whereas Sentry's own getStoredClient initializes a client itself on
        // first use.
        return client;
    }

    public static synchronized void capture(Throwable throwable) {
        if (client != null) {
            client.errors.add(throwable);
        }
    }
}
