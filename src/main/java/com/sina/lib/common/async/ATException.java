/*
 * Gives each async failure a numeric code next to its message, so callers can branch on getCode()
 * instead of parsing text; generateException builds the message from the code.
 */
package com.sina.lib.common.async;

/**
 * Failure of an async operation, identified by a numeric code (900101 = cancelled,
 * 900104 = started from a waiting, errored or completed state).
 */
public class ATException extends Exception {
    public static final int CODE_CANCELLED = 900101;
    public static final int CODE_INVALID_STATE = 900104;

    private final int code;

    public ATException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code gets the generic text, and the code is always appended in parentheses, so
     * codes sharing that text still print differently.
     */
    public static ATException generateException(int code) {
        String message;
        switch (code) {
            case CODE_CANCELLED:
                message = "operation cancelled";
                break;
            case CODE_INVALID_STATE:
                message = "operation cannot be started in its current state";
                break;
            default:
                message = "operation failed";
                break;
        }
        return new ATException(code, message + " (" + code + ")");
    }
}
