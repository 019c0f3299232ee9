/*
 * Adds a 24-bit read built on readUInt16: {0x01, 0x02, 0x03} gives 0x010203, which is 66051.
 */
package com.valbelia.bluetooth.utils.bytes;

/**
 * ByteWriter's numbers, in the same byte order, with 24-bit reads.
 */
public class ByteArrayWriter extends ByteWriter {

    public static int readUInt24(byte[] b, int off) {
        return (b[off] & 0xFF) << 16 | readUInt16(b, off + 1);
    }
}
