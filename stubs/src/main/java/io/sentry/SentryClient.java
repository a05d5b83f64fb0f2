// Stand-in for Sentry's client: keeps the events and errors it is given, sends nothing.
package io.sentry;

import io.sentry.event.Event;
import io.sentry.event.EventBuilder;

import java.util.ArrayList;
import java.util.List;

public final class SentryClient {
    public final List<Event> events = new ArrayList<>();
    public final List<Throwable> errors = new ArrayList<>();

    public void sendEvent(EventBuilder builder) {
        events.add(builder.event);
    }
}
