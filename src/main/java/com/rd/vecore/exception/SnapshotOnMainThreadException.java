/*
 * Unchecked, so it can be thrown without being declared, and it carries only a message.
 */
package com.rd.vecore.exception;

/**
 * A snapshot was asked for on the main thread.
 */
public class SnapshotOnMainThreadException extends RuntimeException {

    public SnapshotOnMainThreadException(String message) {
        super(message);
    }
}
