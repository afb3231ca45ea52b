package com.alvalix.service;

/**
 * Thrown by CheckResult when the server answers that the user token is invalid.
 */
public class TokenException extends Exception {

    /**
     * A checked exception, so every caller of CheckResult has to handle the invalid token.
     */
    public TokenException(String message) {
        super(message);
    }
}
