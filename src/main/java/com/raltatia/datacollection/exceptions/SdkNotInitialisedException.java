/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.raltatia.datacollection.exceptions;

/**
 * Thrown when the current SDK is used before it knows the application context.
 */
public class SdkNotInitialisedException extends RuntimeException {
    public SdkNotInitialisedException(String message) {
        super(message);
    }
}
