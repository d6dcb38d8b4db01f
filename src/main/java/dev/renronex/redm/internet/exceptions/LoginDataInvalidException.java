/*
 * Unchecked exception whose only constructor fixes the message to "Token is invalid!".
 */
package dev.renronex.redm.internet.exceptions;

/**
 * Runtime exception
 */
public final class LoginDataInvalidException extends RuntimeException {
    public LoginDataInvalidException() {
        super("Token is invalid!");
    }
}
