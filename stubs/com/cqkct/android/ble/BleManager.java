/*
 * Stand-in for BleManager of the BLE library fork (not served): it runs the requests one at a
 * time, in order, on android.bluetooth.
 */
package com.cqkct.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cqkct.android.ble.data.Data;
import com.cqkct.android.ble.observer.BondingObserver;
import com.cqkct.android.ble.observer.ConnectionObserver;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public abstract class BleManager {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler queueHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<Request> queue = new LinkedList<>();
    private final Map<UUID, ValueChangedCallback> valueCallbacks = new HashMap<>();
    private ConnectionObserver connectionObserver;
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice bluetoothDevice;
    private BleManagerGattCallback gattCallbacks;
    private Request running;
    private boolean ready;
    private int attMtu = 23;

    public abstract static class BleManagerGattCallback {
        public abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

        public void initialize() {
        }

        public abstract void onDeviceDisconnected();
    }

    public BleManager(Context context) {
        this.context = context;
    }

    public abstract BleManagerGattCallback getGattCallback();

    public void log(int priority, String message) {
    }

    public boolean shouldClearCacheWhenDisconnected() {
        return false;
    }

    public void setConnectionObserver(ConnectionObserver observer) {
        connectionObserver = observer;
    }

    /**
     * The observer is thrown away here, so bonding changes are never reported. The library's
     * manager keeps the observer and notifies it of bond state changes.
     */
    public void setBondingObserver(BondingObserver observer) {
    }

    public ConnectRequest connect(BluetoothDevice device) {
        return new ConnectRequest(this, device);
    }

    public DisconnectRequest disconnectRequest() {
        return new DisconnectRequest(this);
    }

    public WriteRequest writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        return new WriteRequest(this, characteristic, value);
    }

    public MtuRequest requestMtu(int mtu) {
        return new MtuRequest(this, mtu);
    }

    public ValueChangedCallback setNotificationCallback(BluetoothGattCharacteristic characteristic) {
        ValueChangedCallback callback = new ValueChangedCallback();
        valueCallbacks.put(characteristic.getUuid(), callback);
        return callback;
    }

    public Request enableNotifications(BluetoothGattCharacteristic characteristic) {
        return new EnableNotifications(this, characteristic);
    }

    public boolean isReady() {
        return ready;
    }

    public int getLinkMtu() {
        return attMtu;
    }

    public Context getContext() {
        return context;
    }

    /** Closes the link at once and drops what is queued. */
    public void close() {
        ready = false;
        queue.clear();
        running = null;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    public void enqueue(Request request) {
        queueHandler.post(() -> {
            queue.offer(request);
            runNext();
        });
    }

    private static final class EnableNotifications extends Request {
        final BluetoothGattCharacteristic characteristic;

        EnableNotifications(BleManager manager, BluetoothGattCharacteristic characteristic) {
            super(manager);
            this.characteristic = characteristic;
        }
    }

    private void runNext() {
        if (running != null || queue.isEmpty()) return;
        Request request = running = queue.poll();
        if (request.beforeCallback != null && bluetoothDevice != null) request.beforeCallback.onRequestStarted(bluetoothDevice);
        if (request instanceof ConnectRequest) {
            ConnectRequest connect = (ConnectRequest) request;
            bluetoothDevice = connect.device;
            connect.started = (Runnable) () -> failConnect(connect, 10, -5);
            queueHandler.postDelayed((Runnable) connect.started, connect.timeout > 0 ? connect.timeout : 30000);
            connectionObserver.onDeviceConnecting(bluetoothDevice);
            bluetoothGatt = bluetoothDevice.connectGatt(context, connect.autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
            return;
        }
        if (request instanceof DisconnectRequest) {
            if (bluetoothGatt == null) {
                succeed(request);
                return;
            }
            ((DisconnectRequest) request).started = request;
            connectionObserver.onDeviceDisconnecting(bluetoothDevice);
            bluetoothGatt.disconnect();
            return;
        }
        if (bluetoothGatt == null || (!ready && !(request instanceof MtuRequest) && !(request instanceof EnableNotifications))) {
            running = null;
            if (request.invalidRequestCallback != null) request.invalidRequestCallback.onInvalidRequest();
            runNext();
            return;
        }
        boolean started;
        if (request instanceof WriteRequest) {
            WriteRequest write = (WriteRequest) request;
            started = bluetoothGatt.writeCharacteristic(write.characteristic, write.value, write.characteristic.getWriteType()) == 0;
        } else if (request instanceof MtuRequest) {
            started = bluetoothGatt.requestMtu(((MtuRequest) request).mtu);
        } else {
            BluetoothGattCharacteristic characteristic = ((EnableNotifications) request).characteristic;
            started = bluetoothGatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
            if (started && descriptor == null) {
                succeed(request);
                return;
            }
            started = started && bluetoothGatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) == 0;
        }
        if (!started) fail(request, 0x85);
    }

    private void succeed(Request request) {
        running = null;
        if (request.successCallback != null) request.successCallback.onRequestCompleted(bluetoothDevice);
        runNext();
    }

    private void fail(Request request, int status) {
        running = null;
        if (request.failCallback != null) request.failCallback.onRequestFailed(bluetoothDevice, status);
        runNext();
    }

    private void failConnect(ConnectRequest connect, int reason, int status) {
        if (running != connect) return;
        queueHandler.removeCallbacks((Runnable) connect.started);
        close();
        connectionObserver.onDeviceFailedToConnect(connect.device, reason, status);
        fail(connect, status);
    }

    /** The link went down: the waiting requests are dropped as invalid, then the observer hears it. */
    private void onLinkDown(int status) {
        boolean requested = running instanceof DisconnectRequest;
        Request request = running;
        ready = false;
        if (bluetoothGatt != null) bluetoothGatt.close();
        bluetoothGatt = null;
        LinkedList<Request> dropped = new LinkedList<>(queue);
        queue.clear();
        running = null;
        connectionObserver.onDeviceDisconnected(bluetoothDevice, requested ? 0 : 3, status);
        if (requested) {
            succeed(request);
        } else if (request != null && request.invalidRequestCallback != null) {
            request.invalidRequestCallback.onInvalidRequest();
        }
        for (Request r : dropped) {
            if (r.invalidRequestCallback != null) r.invalidRequestCallback.onInvalidRequest();
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            queueHandler.post(() -> {
                if (gatt != bluetoothGatt) return;
                if (running instanceof ConnectRequest && (status != 0 || newState != BluetoothProfile.STATE_CONNECTED)) {
                    failConnect((ConnectRequest) running, -1, status);
                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connectionObserver.onDeviceConnected(bluetoothDevice);
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    onLinkDown(status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            queueHandler.post(() -> {
                if (gatt != bluetoothGatt || !(running instanceof ConnectRequest)) return;
                ConnectRequest connect = (ConnectRequest) running;
                gattCallbacks = getGattCallback();
                if (status != 0 || !gattCallbacks.isRequiredServiceSupported(gatt)) {
                    gatt.disconnect();
                    failConnect(connect, 4, status);
                    return;
                }
                queueHandler.removeCallbacks((Runnable) connect.started);
                gattCallbacks.initialize();
                ready = true;
                connectionObserver.onDeviceReady(bluetoothDevice);
                succeed(connect);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            queueHandler.post(() -> {
                if (!(running instanceof WriteRequest)) return;
                WriteRequest write = (WriteRequest) running;
                if (status != 0) {
                    fail(write, status);
                    return;
                }
                if (write.dataSentCallback != null) write.dataSentCallback.onDataSent(bluetoothDevice, new Data(value));
                succeed(write);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            queueHandler.post(() -> {
                if (!(running instanceof MtuRequest)) return;
                MtuRequest request = (MtuRequest) running;
                if (status != 0) {
                    fail(request, status);
                    return;
                }
                attMtu = mtu;
                if (request.mtuCallback != null) request.mtuCallback.onMtuChanged(bluetoothDevice, mtu);
                succeed(request);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            queueHandler.post(() -> {
                if (!(running instanceof EnableNotifications)) return;
                if (status != 0) {
                    fail(running, status);
                } else {
                    succeed(running);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            queueHandler.post(() -> {
                ValueChangedCallback callback = valueCallbacks.get(characteristic.getUuid());
                if (callback != null && callback.callback != null) {
                    callback.callback.onDataReceived(bluetoothDevice, new Data(value.clone()));
                }
            });
        }
    };
}
