/*
 * Static big-endian helpers: reads build 16- and 32-bit values from readUInt16, writes split them
 * through writeInt16, and every call indexes the array directly, so too short an array throws
 * ArrayIndexOutOfBoundsException.
 */
package com.valbelia.bluetooth.utils.bytes;

/**
 * Reads and writes numbers in byte arrays, big-endian. "Leading" means at offset 0.
 */
public class ByteWriter {

    public static int readUInt16(byte[] b, int off) {
        return (b[off] & 0xFF) << 8 | (b[off + 1] & 0xFF);
    }

    public static int readLeadingUInt16(byte[] b) {
        return readUInt16(b, 0);
    }

    public static int readInt32(byte[] b, int off) {
        // Signed: FF FF FF FF reads as -1, while readUInt32 below widens the same bytes to
        // 4294967295.
        return readUInt16(b, off) << 16 | readUInt16(b, off + 2);
    }

    public static int readLeadingInt32(byte[] b) {
        return readInt32(b, 0);
    }

    public static long readUInt32(byte[] b, int off) {
        return readInt32(b, off) & 0xFFFFFFFFL;
    }

    public static void writeInt16(byte[] b, int off, int v) {
        // Only the low 16 bits of v are stored, so 0x12345 writes 23 45.
        b[off] = (byte) (v >> 8);
        b[off + 1] = (byte) v;
    }

    public static void writeUInt16(byte[] b, int off, int v) {
        writeInt16(b, off, v);
    }

    public static void writeInt32(byte[] b, int off, int v) {
        writeInt16(b, off, v >> 16);
        writeInt16(b, off + 2, v);
    }

    public static void writeUInt32(byte[] b, int off, long v) {
        writeInt32(b, off, (int) v);
    }

    public static void writeLeadingUInt32(byte[] b, int v) {
        writeInt32(b, 0, v);
    }
}
