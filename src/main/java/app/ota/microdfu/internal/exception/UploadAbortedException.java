/*
 * A checked exception that takes no arguments; its message is always "aborted".
 */
package app.ota.microdfu.internal.exception;

/**
 * The update was aborted.
 */
public class UploadAbortedException extends Exception {
    public UploadAbortedException() {
        super("aborted");
    }
}
