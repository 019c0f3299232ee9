/*
 * Runs the requesting side of the ISP exchange from a worker thread: it posts outgoing commands
 * and data blocks as Handler messages and blocks on an IspCommandQueue for the replies. transact
 * sends one command and waits for a fixed-size answer; sendBinary loops over the blocks, waiting
 * for each acknowledgement and reporting progress. Both turn a timeout or an interrupt into a
 * negative code instead of throwing.
 */
package ota.isp.board.core;

import android.os.Handler;

import java.util.Arrays;

/**
 * The ISP protocol of the watch's OTA MCU. A command goes to the command channel and its answer
 * comes on the data channel: the command's opcode, then a 4-byte value. Binary data goes to the
 * data channel in blocks of the size the MCU gave, each answered with 0x0D and a status (0: ok).
 * Handler messages: arg1 1000 send a command, 1004 send data (obj the bytes, arg2 their length),
 * 1002 the maximum progress, 1003 the progress (arg2).
 */
public class IspProtocol {
    static final int SEND_CMD = 1000;
    static final int TX_MAX_PROGRESS = 1002;
    static final int TX_PROGRESS = 1003;
    static final int SEND_DATA = 1004;

    /**
     * Shared scratch space: commandBuffer holds an outgoing command, and responseBuffer holds an
     * answer's opcode plus its 4-byte value.
     */
    public final byte[] commandBuffer = new byte[64];
    public final byte[] responseBuffer = new byte[5];

    /** Writes the value big-endian at the offset; gives the offset after it. */
    public int putInt(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >> 24);
        buffer[offset + 1] = (byte) (value >> 16);
        buffer[offset + 2] = (byte) (value >> 8);
        buffer[offset + 3] = (byte) value;
        // Returns the next offset so writes can chain: putInt(0, b, 2) fills bytes 2 to 5 and
        // returns 6.
        return offset + 4;
    }

    public int getByte(byte[] out, byte[] buffer, int offset) {
        out[0] = buffer[offset];
        return offset + 1;
    }

    public int getWord(byte[] out, byte[] buffer, int offset) {
        System.arraycopy(buffer, offset, out, 0, 4);
        return offset + 4;
    }

    Handler handler;

    private void post(int what, int length, byte[] data) {
        // Messages carry what 0 and their kind in arg1; copying the first length bytes lets the
        // caller reuse its buffer at once.
        handler.obtainMessage(0, what, length, Arrays.copyOf(data, length)).sendToTarget();
    }

    /** Sends the command and reads the answer; gives its length, or -1201 when the MCU does not answer in time. */
    public int transact(IspCommandQueue queue, int commandLength, byte[] command, int responseLength, byte[] response, int timeoutMs) {
        post(SEND_CMD, commandLength, command);
        try {
            return queue.take(response, responseLength, timeoutMs) ? responseLength : -1201;
        } catch (InterruptedException e) {
            return -1201;
        }
    }

    /** Sends the data in blocks of blockSize, each acknowledged; gives the bytes sent, or -8 when a block failed. */
    public int sendBinary(IspCommandQueue queue, int blockSize, int length, byte[] data, Handler handler) {
        if (blockSize <= 0) return -8;
        // The maximum progress is the total length in bytes; each progress update carries the
        // bytes sent so far.
        handler.obtainMessage(0, TX_MAX_PROGRESS, length).sendToTarget();
        byte[] ack = new byte[2];
        int sent = 0;
        while (sent < length) {
            if (IspState.cancelled) return -8;
            // A blockSize of 512 and a length of 1200 send blocks of 512, 512 and 176 bytes.
            int block = Math.min(blockSize, length - sent);
            handler.obtainMessage(0, SEND_DATA, block, Arrays.copyOfRange(data, sent, sent + block)).sendToTarget();
            try {
                if (!queue.take(ack, 2, 5000) || ack[0] != 0x0D || ack[1] != 0) return -8;
            } catch (InterruptedException e) {
                return -8;
            }
            sent += block;
            handler.obtainMessage(0, TX_PROGRESS, sent).sendToTarget();
        }
        return sent;
    }
}
