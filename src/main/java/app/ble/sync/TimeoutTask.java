/*
 * Timer task that calls onTimeout on the BluetoothStatusListener it was built with when the Timer
 * runs it.
 */
package app.ble.sync;

import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {
    public final BluetoothStatusListener listener;

    public TimeoutTask(BluetoothStatusListener bluetoothStatusListener) {
        this.listener = bluetoothStatusListener;
    }

    @Override
    public void run() {
        this.listener.onTimeout();
    }
}
