package app.ota.microdfu.internal.error;

import app.ota.microdfu.internal.exception.UploadAbortedException;

/**
 * The update was aborted.
 */
public class DfuAbortedException extends UploadAbortedException {
}
