/*
 * Opens a device link, returning its time budget, and drops it again.
 */
package app.ble.connection;

/**
 * A hold on a device's link: open gives the time it may take, in ms.
 */
public interface Connection {
    int open();

    void disconnect();
}
