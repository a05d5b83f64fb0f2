// Stand-in for Sentry's invalid-DSN error.
package io.sentry.dsn;

public class InvalidDsnException extends RuntimeException {
    public InvalidDsnException(String message) {
        super(message);
    }
}
