/*
 * Declares the GATT callback base that firmware-update controllers extend to receive link events,
 * plus a hook for a restarted transfer.
 */
package app.ota.microdfu;

import android.bluetooth.BluetoothGattCallback;

/**
 * The GATT callback of a firmware-update controller, which the update host hands the link's
 * events to.
 */
public interface DfuCallback {

    class DfuGattCallback extends BluetoothGattCallback {
        /** The link went away: the transfer starts over. */
        public void onTransferReset() {
        }
    }
}
