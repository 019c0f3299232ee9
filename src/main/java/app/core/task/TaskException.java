/*
 * The message gains the cause: message write with error x reads "write: x", and with a null error
 * it stays "write".
 */
package app.core.task;

/**
 * Why a task failed; the error that caused it, if any, is kept.
 */
public class TaskException extends Exception {
    public final Task task;
    public final Object error;

    public TaskException(Task task, String message, Object error) {
        super(message + (error != null ? ": " + error : ""));
        this.task = task;
        this.error = error;
    }
}
