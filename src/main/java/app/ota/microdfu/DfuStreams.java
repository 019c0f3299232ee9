package app.ota.microdfu;

/**
 * The firmware update's streams and errors.
 */
public final class DfuStreams {
    private DfuStreams() {
    }

    /** The device answered a DFU command with an error; the number tells which. */
    public static class DfuCommandErrorException extends Exception {
        public final int errorNumber;

        public DfuCommandErrorException(String message, int errorNumber) {
            super(message);
            this.errorNumber = errorNumber;
        }
    }
}
