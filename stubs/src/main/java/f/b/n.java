// Stand-in for Sentry's event builder: holds the event being built.
package f.b;

import io.sentry.event.Event;

public final class n {
    public final Event a_4 = new Event();

    public static n a() {
        return new n();
    }
}
