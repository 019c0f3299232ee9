/*
 * Runs when a connect timer ends: it first drops the link's timeoutTask reference, then releases
 * the link if connectionState is anything but 2.
 */
package app.bluetooth.ble;

/** Gives up a connection that is still not made when its time is out. */
public class ConnectTimeoutTask implements Runnable {
    private final BleBluetooth bleBluetooth;

    public ConnectTimeoutTask(BleBluetooth bleBluetooth) {
        this.bleBluetooth = bleBluetooth;
    }

    @Override
    public void run() {
        bleBluetooth.timeoutTask = null;
        if (bleBluetooth.connectionState != 2) {
            bleBluetooth.release();
        }
    }
}
