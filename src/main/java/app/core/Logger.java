/*
 * Two-method logging sink, info and warning, each with a tag.
 */
package app.core;

/**
 * Where a BLE library's tasks log.
 */
public interface Logger {
    void i(String tag, String message);

    void w(String tag, String message);
}
