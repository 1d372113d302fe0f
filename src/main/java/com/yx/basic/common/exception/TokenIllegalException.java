package com.yx.basic.common.exception;

/**
 * The server no longer accepts the user's token (logged out elsewhere or expired).
 */
public class TokenIllegalException extends RuntimeException {

    public TokenIllegalException(String message) {
        super(message);
    }
}
