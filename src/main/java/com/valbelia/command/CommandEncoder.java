/*
 * Lays out one request frame in a single array: an 8-byte header, then the body. For an empty
 * payload the frame is 13 bytes and the body length is 5; bytes 4, 6, 7 and 9 stay 0.
 */
package com.valbelia.command;

/**
 * Builds a frame for the watch: 0xBA, flags 0x20, body length, 0, CRC-8 of the body, sequence
 * (0 here, see FrameSequence), then the body: group, 0, command, payload length and the payload.
 */
public class CommandEncoder {

    public byte[] encode(byte group, byte command, byte[] payload) {
        byte[] frame = new byte[13 + payload.length];
        int bodyLength = 5 + payload.length;
        frame[0] = (byte) 0xBA;
        frame[1] = 0x20;
        frame[2] = (byte) (bodyLength >> 8);
        frame[3] = (byte) bodyLength;
        frame[8] = group;
        frame[10] = command;
        frame[11] = (byte) (payload.length >> 8);
        frame[12] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 13, payload.length);
        // The CRC is computed last, over byte 8 to the end only, so the header is outside it.
        frame[5] = crc8(frame, 8, frame.length);
        return frame;
    }

    /** CRC-8 with initial value 0xFF and the reflected polynomial 0xB8. */
    static byte crc8(byte[] data, int from, int to) {
        int crc = 0xFF;
        for (int i = from; i < to; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // A body of the single byte 0x00 gives 0x23.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xB8 : crc >>> 1;
            }
        }
        return (byte) crc;
    }
}
