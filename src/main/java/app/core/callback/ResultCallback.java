/*
 * Single callback receiving the source, the executor's id and an untyped result.
 */
package app.core.callback;

/**
 * Hears the result of a step run by an executor.
 */
public interface ResultCallback {
    void onResult(Object source, int executorId, Object result);
}
