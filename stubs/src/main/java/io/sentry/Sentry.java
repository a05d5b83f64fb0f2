// Stand-in for Sentry's static entry point under its full name: shares the in-memory DSN and tags of f.b.b.
package io.sentry;

import io.sentry.android.AndroidSentryClientFactory;

public final class Sentry {
    public static void init(String dsn, AndroidSentryClientFactory factory) {
        f.b.b.a(dsn, f.b.g.b(factory.context));
    }

    /** The context whose tags go with each event. */
    public static f.b.b a() {
        return f.b.b.a();
    }
}
