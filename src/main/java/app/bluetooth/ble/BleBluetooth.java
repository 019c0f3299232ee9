/*
 * Drives one GATT connection to a watch and feeds the shared CommandQueue. The gatt callback moves
 * the link on: discovery on connect, release on disconnect, and write and notify characteristics
 * picked from the FUNDO or OPLAYER service. After that the queue is pointed at this link and
 * started. Each write completion lets the queue send its next frame, and incoming values go to a
 * snapshot of the listeners.
 */
package app.bluetooth.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.bluetooth.command.BluetoothCallback;
import app.device.DeviceUuids;
import app.bluetooth.command.BluetoothManager;

/**
 * The GATT link to the watch, on the service its family advertises. States: 0 disconnected, 1 connecting, 2 connected (services found,
 * notifications on). Frames are written to the watch's write characteristic; each notification
 * goes to the listeners on the main thread.
 */
public class BleBluetooth {
    public boolean enabled;
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Removed from the handler once services are ready, so a connect timeout cannot fire on a
     * working link.
     */
    public Runnable timeoutTask;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BluetoothDevice device;
    public BluetoothGatt bluetoothGatt;
    public final Context context;
    /**
     * Written by setState, which also tells the listeners.
     */
    public int connectionState;
    private final BluetoothManager manager;
    private List<BluetoothCallback> connectListeners = new ArrayList<>();
    /**
     * Found again on each discovery and cleared by reset; write does nothing while it is null.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    public BleBluetooth(Context context, BluetoothManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery is posted to the main thread, not started inside the binder callback.
                handler.post(gatt::discoverServices);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                handler.post(BleBluetooth.this::release);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic notify = null;
            // FUNDO's service is tried first, and OPLAYER's only if FUNDO's is missing.
            BluetoothGattService service = gatt.getService(DeviceUuids.FUNDO_SERVICE_UUID);
            if (service == null) {
                service = gatt.getService(DeviceUuids.OPLAYER_SERVICE_UUID);
            }
            if (service != null) {
                // If several characteristics qualify, the last write-capable one and the last
                // notifying one are kept; one characteristic can be both.
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                        writeCharacteristic = characteristic;
                    }
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notify = characteristic;
                    }
                }
            }
            // Without both there is no way to talk to the watch, so the link is dropped.
            if (writeCharacteristic == null || notify == null) {
                release();
                return;
            }
            gatt.setCharacteristicNotification(notify, true);
            if (timeoutTask != null) {
                handler.removeCallbacks(timeoutTask);
                timeoutTask = null;
            }
            // The queue is aimed at this link before the state turns 2, so listeners reacting to
            // the connection can queue frames; onSent then lets the queue move on.
            manager.commandQueue.target = BleBluetooth.this;
            setState(2);
            manager.commandQueue.onSent();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every write completion, whatever its status, lets the queue move on, on the main
            // thread.
            handler.post(manager.commandQueue::onSent);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            handler.post(() -> {
                // A copy is iterated so listeners can unregister while being called.
                for (BluetoothCallback listener : new ArrayList<>(connectListeners)) {
                    listener.onCommand_d2a(value);
                }
            });
        }
    };

    /** Makes the link ready to connect. */
    public void prepare() {
        initAdapter();
        // One queue per manager, created on the first prepare and kept across reconnects.
        if (manager.commandQueue == null) {
            manager.commandQueue = new CommandQueue();
        }
    }

    /** A disabled link lets its connection go. */
    public void refresh() {
        if (!enabled) {
            release();
        }
    }

    public void initAdapter() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** Drops the last connection and what was waiting for it. */
    public void reset() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        writeCharacteristic = null;
        if (manager.commandQueue != null) {
            // Queued frames are dropped and the queue is detached, so nothing is written to a
            // closed gatt.
            manager.commandQueue.commands.clear();
            manager.commandQueue.target = null;
            manager.commandQueue.sending = false;
        }
    }

    /** Disconnects and tells the listeners. */
    public void release() {
        if (bluetoothGatt != null) {
            // disconnect comes before the close in reset.
            bluetoothGatt.disconnect();
        }
        reset();
        // Listeners hear 0 once; releasing a link that is already down stays silent.
        if (connectionState != 0) {
            setState(0);
        }
    }

    public void setState(int state) {
        connectionState = state;
        for (BluetoothCallback listener : new ArrayList<>(connectListeners)) {
            listener.onStatus(state);
        }
    }

    public void setConnectListeners(List<BluetoothCallback> listeners) {
        // The list is kept by reference, so later changes to the caller's list take effect here.
        connectListeners = listeners;
    }

    void write(byte[] data) {
        handler.post(() -> {
            BluetoothGatt gatt = bluetoothGatt;
            // A frame written while there is no link or no write characteristic is dropped without
            // notice.
            if (gatt == null || writeCharacteristic == null) {
                return;
            }
            writeCharacteristic.setValue(data);
            gatt.writeCharacteristic(writeCharacteristic);
        });
    }
}
