/*
 * An unchecked exception built from a message, alone or with a cause.
 */
package com.rd.vecore.exception;

public class InvalidArgumentException extends RuntimeException {

    public InvalidArgumentException(String message) {
        super(message);
    }

    public InvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
