/*
 * Joins four bytes big-endian into an int: {0, 0, 2, 0} gives 512.
 */
package ota.isp.board.core;

/**
 * Numbers of the ISP protocol, big-endian.
 */
public final class IspChecksum {
    private IspChecksum() {
    }

    public static int toInt(byte[] word) {
        return (word[0] & 0xFF) << 24 | (word[1] & 0xFF) << 16 | (word[2] & 0xFF) << 8 | word[3] & 0xFF;
    }
}
