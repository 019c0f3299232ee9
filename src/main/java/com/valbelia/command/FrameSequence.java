/*
 * Stamps a 16-bit sequence number into a frame laid out as CommandEncoder builds it.
 */
package com.valbelia.command;

/**
 * Sets a frame's sequence number.
 */
public final class FrameSequence {
    private FrameSequence() {
    }

    /** A copy of the frame with the sequence, big-endian, at bytes 6 and 7. */
    public static byte[] withSequence(int sequence, byte[] frame) {
        // Cloning leaves the passed frame unchanged; sequence 70000 wraps to 4464.
        byte[] copy = frame.clone();
        copy[6] = (byte) (sequence >> 8);
        copy[7] = (byte) sequence;
        return copy;
    }
}
