/*
 * Builds its message from both arrays, such as "msg: [3, 1] to [3]", but keeps only the response
 * array for callers.
 */
package app.ota.microdfu.internal.error;

import java.util.Arrays;

/**
 * The watch answered a command with something that is no answer to it.
 */
public class InvalidResponseException extends Exception {
    public final byte[] response;

    public InvalidResponseException(String message, byte[] response, byte[] command) {
        super(message + ": " + Arrays.toString(response) + " to " + Arrays.toString(command));
        this.response = response;
    }
}
