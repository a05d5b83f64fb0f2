// Stand-in for Sentry's event builder: holds the event being built.
package io.sentry.event;

public class EventBuilder {
    public final Event event = new Event();
}
