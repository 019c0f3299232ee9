/*
 * Drives one image load: checkConnection pings over the command channel, then loadBinary sends the
 * load command, reads the block size from the answer and streams the image through IspProtocol.
 * responseQueue, responseSemaphore and commandLock are not created here and must be set before
 * either call. commandLock is held for the whole load command and transfer.
 */
package ota.isp.board.core;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Loads images into the watch's OTA MCU over the ISP protocol. Its handler sends the commands
 * and data to the watch; the watch's answers come into responseQueue (command channel) and
 * dataQueue (data channel).
 */
public class IspWorker {
    public boolean resetLink;
    public boolean verify;
    public boolean interval;
    public boolean encrypted;
    public LinkedBlockingQueue<Byte> responseQueue;
    public Semaphore responseSemaphore;
    public Semaphore commandLock;
    public final byte[] cipherKey = new byte[32];
    public final IspCommandQueue dataQueue = new IspCommandQueue();
    public final IspProtocol protocol = new IspProtocol();
    public final Handler handler;

    public IspWorker(Context context, Handler handler) {
        this.handler = handler;
        protocol.handler = handler;
    }

    /** Asks the MCU whether it is there (0x01, answered with 0x01 on the command channel); 0, or -1201. */
    public int checkConnection() {
        // Clears any earlier cancel, so each load starts uncancelled.
        IspState.cancelled = false;
        protocol.commandBuffer[0] = 0x01;
        handler.obtainMessage(0, IspProtocol.SEND_CMD, 1, new byte[]{0x01}).sendToTarget();
        try {
            if (!responseSemaphore.tryAcquire(1, 5000, java.util.concurrent.TimeUnit.MILLISECONDS)) return -1201;
            // Any reply other than 0x01 gives -1202.
            return responseQueue.take() == 0x01 ? 0 : -1202;
        } catch (InterruptedException e) {
            return -1201;
        }
    }

    /** Loads an image of a type (3 application, 4 configuration, 5 patch): 0, or a negative code. */
    public int loadBinary(byte[] data, int type) {
        int ret = checkConnection();
        if (ret < 0) return ret;
        try {
            commandLock.acquire();
        } catch (InterruptedException e) {
            return -1;
        }
        try {
            byte[] command = protocol.commandBuffer;
            command[0] = 0x0B;
            command[1] = (byte) type;
            // The command is 0x0B, the type, a zero word at bytes 2 to 5 and the image length at
            // bytes 6 to 9, so length comes to 10.
            int length = protocol.putInt(data.length, command, protocol.putInt(0, command, 2));
            ret = protocol.transact(dataQueue, length, command, protocol.responseBuffer.length, protocol.responseBuffer, 5000);
            if (ret < 0) return ret;
            if (protocol.responseBuffer[0] != 0x0B) return -1403;
            byte[] word = new byte[4];
            protocol.getWord(word, protocol.responseBuffer, 1);
            // The answer's word is the block size: 00 00 02 00 sends 512-byte blocks.
            int sent = protocol.sendBinary(dataQueue, IspChecksum.toInt(word), data.length, data, handler);
            // A full send gives 0 and a failed block gives -1402; an empty image with a valid
            // block size sends nothing and still gives 0.
            return sent == data.length ? 0 : sent == -8 ? -1402 : sent;
        } finally {
            commandLock.release();
        }
    }

    public void close() {
        dataQueue.clear();
        if (responseQueue != null) responseQueue.clear();
    }
}
