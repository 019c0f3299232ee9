/*
 * mOwner holds the task that owns the link, or null, and waitingTasks holds the others in arrival
 * order. cancel updates both under the queue's lock.
 */
package app.core.queue;

import java.util.ArrayList;
import java.util.List;

import app.ble.gatt.task.GattTask;

/**
 * Lets one task at a time own a device's GATT link; the others wait in turn.
 */
public class GattQueue {
    public Object mOwner;
    public final List<GattTask> waitingTasks = new ArrayList<>();
    public Listener listener = queue -> {
    };

    public interface Listener {
        void onGranted(GattQueue queue);

        default void onAcquired(GattTask task) {
        }
    }

    /** The task leaves the queue: a waiting one, or the owner, which hands the link to the next. */
    public void cancel(GattTask task) {
        GattTask next;
        synchronized (this) {
            waitingTasks.remove(task);
            if (mOwner != task) return;
            // The longest-waiting task becomes owner; when none wait, mOwner becomes null.
            next = waitingTasks.isEmpty() ? null : waitingTasks.remove(0);
            mOwner = next;
        }
        // The new owner and the listener are called outside the lock, so they may call back into
        // the queue.
        if (next != null) {
            next.onGranted(this);
            listener.onAcquired(next);
        }
    }
}
