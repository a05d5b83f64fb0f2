// Stand-in for Sentry's event: message and level.
package io.sentry.event;

public class Event {
    public String message;
    public Level level;

    public enum Level { DEBUG, INFO, WARNING, ERROR, FATAL }
}
