/*
 * Checked exception with only a message; callers must catch or declare it.
 */
package com.valbelia.bluetooth;

/**
 * Data that does not fit the room the watch has for it.
 */
public class ResourceTooLargeException extends Exception {
    public ResourceTooLargeException(String message) {
        super(message);
    }
}
