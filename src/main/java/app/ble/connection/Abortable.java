/*
 * Lets a caller stop work that is under way with one call.
 */
package app.ble.connection;

/**
 * Work that can be stopped.
 */
public interface Abortable {
    void abort();
}
