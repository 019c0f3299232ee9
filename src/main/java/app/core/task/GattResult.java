/*
 * Immutable holder of one untyped error object, which getError returns unchanged.
 */
package app.core.task;

/**
 * The result of a GATT step: its error, or null.
 */
public class GattResult {
    private final Object error;

    public GattResult(Object error) {
        this.error = error;
    }

    public Object getError() {
        return error;
    }
}
