/*
 * Base for tasks that run one at a time on a remote device's GattQueue. open() fails on a null
 * device, binds gatt from the device, calls tryAcquire() and returns timeoutMs as the timeout.
 * tryAcquire() either queues the task behind the current owner or makes it the owner. A new owner
 * gets onGranted(), which resets it and runs doConnect() on the executor, and then the queue
 * listener gets onAcquired. The base tryAcquire() always returns true, so open() skips its direct
 * doConnect() call.
 */
package app.ble.gatt.task;

import com.goodix.ble.libble.v2.impl.BleGattX;
import com.goodix.ble.libble.v2.impl.BleRemoteDevice;

import app.ble.connection.Connection;
import app.core.queue.GattQueue;
import app.core.task.Task;

public abstract class GattTask extends Task implements Connection, GattQueue.Listener {

    public BleRemoteDevice remoteDevice;
    public BleGattX gatt;

    /**
     * Timeout value that is returned when the task starts.
     */
    public int timeoutMs = 31 * 1000;

    @Override
    public final int open() {
        if (remoteDevice == null) {
            fail("Target remote device is null.");
            return 0;
        }
        gatt = remoteDevice.gatt;
        if (!tryAcquire()) {
            doConnect();
        }
        return timeoutMs;
    }

    @Override
    public void disconnect() {
        remoteDevice.taskQueue.cancel(this);
    }

    /**
     * Derived task shall provide a connect implement.
     */
    public abstract int doConnect();

    public boolean tryAcquire() {
        GattQueue queue = remoteDevice.taskQueue;
        boolean granted = false;
        // wait behind the current owner, or take ownership when the queue is free
        synchronized (queue) {
            if (queue.mOwner != null) {
                queue.waitingTasks.add(this);
            } else {
                queue.mOwner = this;
                granted = true;
            }
        }
        // Both callbacks run after the synchronized block, outside the queue lock.
        if (granted) {
            onGranted(queue);
            queue.listener.onAcquired(this);
        }
        return true;
    }

    @Override
    public void onGranted(final GattQueue queue) {
        reset();
        executor().execute(this::doConnect);
    }
}
