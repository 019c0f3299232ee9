package app.ota.pxi;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

/** Runs a PXI-platform firmware update and reports to handler. */
public class PxiOtaManager {
    public static final int MSG_ERROR = 1;
    public static final int MSG_PROGRESS = 2;
    public static final int MSG_COMPLETE = 3;
    public static final int MSG_UPDATING = 4;
    public static final int MSG_CRC_FAILED = 5;

    public Handler handler;

    /** The transfer to the watch is left for the dial and firmware issue; it reports an error for now. */
    public void initiate(BluetoothDevice device) {
        handler.obtainMessage(MSG_ERROR, new PxiOtaError(-1)).sendToTarget();
    }
}
