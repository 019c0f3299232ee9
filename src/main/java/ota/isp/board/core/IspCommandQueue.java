/*
 * Holds bytes from one watch channel for a reader that wants a fixed count: take waits until the
 * semaphore holds all length permits, then pulls that many bytes, in arrival order, into out.
 */
package ota.isp.board.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * The bytes the watch sent on one of its channels, counted by the semaphore.
 */
public class IspCommandQueue {
    public final BlockingQueue<Byte> queue = new LinkedBlockingQueue<>();
    public final Semaphore semaphore = new Semaphore(0);

    /** Takes length bytes within the time; false if they did not come. */
    boolean take(byte[] out, int length, int timeoutMs) throws InterruptedException {
        if (!semaphore.tryAcquire(length, timeoutMs, java.util.concurrent.TimeUnit.MILLISECONDS)) return false;
        for (int i = 0; i < length; i++) out[i] = queue.take();
        return true;
    }

    void clear() {
        queue.clear();
        // Permits are drained along with the bytes, so stale counts cannot satisfy a later take.
        semaphore.drainPermits();
    }
}
