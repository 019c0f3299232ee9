/*
 * complete records the outcome once through a one-count latch, and await blocks a caller until
 * then or a timeout. finish and fail are shortcuts for codes 0 and -1. scheduleEvent delivers
 * onEvent(id) on the main thread after a delay, and work goes to BackgroundExecutor unless
 * executor is overridden.
 */
package app.core.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.ble.connection.Connection;
import util.concurrent.BackgroundExecutor;

/**
 * A step of work that ends once, with a code (0: done) and, when it failed, an error. Its timed
 * events come on the main thread and its work runs on its executor.
 */
public abstract class Task {
    private final Handler events = new Handler(Looper.getMainLooper());
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile TaskException error;

    public void reset() {
        error = null;
    }

    public Executor executor() {
        return BackgroundExecutor::execute;
    }

    public void scheduleEvent(int id, int delayMs) {
        events.postDelayed(() -> onEvent(id), delayMs);
    }

    public void onEvent(int id) {
    }

    public void finish() {
        complete(0, null);
    }

    public void fail(String message) {
        complete(-1, new TaskException(this, message, null));
    }

    /** Ends the task; a task that holds a connection lets it go. */
    public void complete(int code, TaskException exception) {
        // Later calls return here, so the first outcome wins.
        if (done.getCount() == 0) return;
        // Code 0 stores no error even when one is passed; code 3 with no exception stores "failed:
        // 3".
        error = code == 0 ? null : exception != null ? exception : new TaskException(this, "failed: " + code, null);
        // A Connection disconnects before any waiter is released.
        if (this instanceof Connection) ((Connection) this).disconnect();
        done.countDown();
    }

    /** Waits for the task's end; gives its error, or null when it was done. */
    public TaskException await(long timeoutMs) throws TimeoutException, InterruptedException {
        // A timeout throws; otherwise a null result means success.
        if (!done.await(timeoutMs, TimeUnit.MILLISECONDS)) throw new TimeoutException(getClass().getSimpleName() + " timed out");
        return error;
    }
}
