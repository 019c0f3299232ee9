/*
 * One static index is shared across the process, so every user advances the same key position.
 */
package ota.isp.cipher;

/**
 * The position in the key of the next byte that the watch sends encrypted.
 */
public final class XorCounter {
    public static int index;

    private XorCounter() {
    }
}
