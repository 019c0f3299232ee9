package ble.sdk.core;

/**
 * A link to a watch.
 */
public interface Connection {
}
