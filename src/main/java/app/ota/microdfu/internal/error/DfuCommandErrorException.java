/*
 * Adds nothing of its own: the message and errorNumber go straight to DfuException, which keeps
 * the number public and final.
 */
package app.ota.microdfu.internal.error;

import app.ota.microdfu.internal.exception.DfuException;

/**
 * A firmware update command failed.
 */
public class DfuCommandErrorException extends DfuException {
    public DfuCommandErrorException(String message, int errorNumber) {
        super(message, errorNumber);
    }
}
