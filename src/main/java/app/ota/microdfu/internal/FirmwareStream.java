/*
 * Holds a MicroDfu update's data in public fields: address-tagged chunks and three images. read()
 * always returns end of stream, so users take the data from the fields.
 */
package app.ota.microdfu.internal;

import java.io.InputStream;

/**
 * A MicroDfu update's parts: data for given addresses, then the application, configuration and
 * patch images.
 */
public class FirmwareStream extends InputStream {
    public FirmwareChunk[] chunks;
    public byte[] applicationData;
    public byte[] configurationData;
    public byte[] patchData;

    @Override
    public int read() {
        return -1;
    }

    public static class FirmwareChunk {
        public byte[] data;
        public int address;
    }
}
