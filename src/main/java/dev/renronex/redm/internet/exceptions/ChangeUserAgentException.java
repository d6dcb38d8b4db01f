/*
 * Unchecked exception carrying only a message supplied by the caller.
 */
package dev.renronex.redm.internet.exceptions;

/**
 * Runtime exception
 */
public final class ChangeUserAgentException extends RuntimeException {
    public ChangeUserAgentException(String message) {
        super(message);
    }
}
