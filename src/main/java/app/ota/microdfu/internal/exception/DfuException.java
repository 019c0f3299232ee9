/*
 * A checked exception whose public final errorNumber travels with the message; subclasses pass
 * both through unchanged.
 */
package app.ota.microdfu.internal.exception;

/**
 * A firmware update failed; the error number tells why.
 */
public class DfuException extends Exception {
    public final int errorNumber;

    public DfuException(String message, int errorNumber) {
        super(message);
        this.errorNumber = errorNumber;
    }
}
