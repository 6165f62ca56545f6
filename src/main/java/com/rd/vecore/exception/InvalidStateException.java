/*
 * An unchecked exception that carries only a message.
 */
package com.rd.vecore.exception;

public class InvalidStateException extends RuntimeException {

    public InvalidStateException(String message) {
        super(message);
    }
}
