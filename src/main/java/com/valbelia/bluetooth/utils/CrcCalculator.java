/*
 * Accumulates one CRC-32 over byte ranges fed in order through update, optionally seeded by the
 * constructor, and never resets, so each checksum needs a fresh instance.
 */
package com.valbelia.bluetooth.utils;

import java.util.zip.CRC32;

/**
 * The CRC-32 of watch-face files, as a signed int.
 */
public class CrcCalculator {
    private final CRC32 crc = new CRC32();

    public CrcCalculator() {
    }

    public CrcCalculator(byte[] b, int off, int len) {
        update(b, off, len);
    }

    public void update(byte[] b, int off, int len) {
        crc.update(b, off, len);
    }

    public int getValue() {
        // CRC32.getValue holds the checksum in the low 32 bits of a long; the cast keeps exactly
        // those bits, so 0xFFFFFFFF comes back as -1.
        return (int) crc.getValue();
    }
}
