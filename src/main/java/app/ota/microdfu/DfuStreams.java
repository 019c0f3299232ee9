/*
 * Groups the in-memory firmware container and a chain of exceptions. Each nested exception extends
 * the like-named class in internal.error, so a handler that catches the internal type also catches
 * these. The stream's fields hold whole files, and its read() always reports end of stream, so the
 * data is taken from the fields rather than read.
 */
package app.ota.microdfu;

/**
 * The firmware update's streams and errors.
 */
public final class DfuStreams {
    private DfuStreams() {
    }

    /** The device answered a DFU command with an error; the number tells which. */
    public static class DfuCommandErrorException extends Errors.DfuCommandErrorException {
        public DfuCommandErrorException(String message, int errorNumber) {
            super(message, errorNumber);
        }
    }

    /** A SiFli update's files: the init data and up to five images, each with a fallback where given. */
    public static class FirmwareStream extends java.io.InputStream {
        public byte[] initFile;
        public byte[] initFallback;
        public byte[] image0File;
        public byte[] image0Fallback;
        public byte[] image1File;
        public byte[] image2File;
        public byte[] image3File;
        public byte[] image4File;

        /**
         * Always -1: the bytes are never read through the stream itself.
         */
        @Override
        public int read() {
            return -1;
        }
    }

    /** The errors of the controllers, each the most specific of its kind. */
    public static final class Errors {
        private Errors() {
        }

        public static class DfuCommandErrorException extends app.ota.microdfu.internal.error.DfuCommandErrorException {
            public DfuCommandErrorException(String message, int errorNumber) {
                super(message, errorNumber);
            }
        }

        public static class DeviceDisconnectedException extends app.ota.microdfu.internal.error.DeviceDisconnectedException {
            public DeviceDisconnectedException(String message) {
                super(message);
            }
        }

        /**
         * Has no constructor of its own, so it inherits the fixed "aborted" message from
         * UploadAbortedException.
         */
        public static class DfuAbortedException extends app.ota.microdfu.internal.error.DfuAbortedException {
        }

        public static class InvalidResponseException extends app.ota.microdfu.internal.error.InvalidResponseException {
            public InvalidResponseException(String message, byte[] response, int opcode) {
                // The opcode is wrapped as a one-byte command array for the message. Because byte
                // is signed, an opcode above 127 prints as negative: 0x90 shows as [-112].
                super(message, response, new byte[]{(byte) opcode});
            }
        }
    }
}
