/*
 * Fills TABLE once at class load: each byte value is shifted right eight times, with the
 * polynomial XORed in whenever a 1 bit drops off. TABLE[0] therefore stays 0.
 */
package app.util;

/** The CRC-32 (reflected polynomial 0xEDB88320) table of each byte value. */
public final class Crc32Table {
    public static final int[] TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            TABLE[n] = c;
        }
    }
}
