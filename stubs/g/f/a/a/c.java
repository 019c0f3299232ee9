/*
 * Stand-in for BleManager of the BLE library fork under g.f.a.a (not served), under the names its
 * subclass calls: a(observer) sets the connection or bonding observer, a(device) connect, i()
 * disconnect, e(characteristic, bytes) write, c(mtu) MTU, j(characteristic) notification callback,
 * d(characteristic) enable notifications, t() ready, q() ATT MTU, o() context; a(request)
 * enqueues. It runs the requests one at a time, in order, on android.bluetooth.
 */
package g.f.a.a;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

public abstract class c {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler queueHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<l0> queue = new LinkedList<>();
    private final Map<UUID, X> valueCallbacks = new HashMap<>();
    private h0.b connectionObserver;
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice bluetoothDevice;
    private g_2 gattCallbacks;
    private l0 running;
    private boolean ready;
    private int attMtu = 23;

    public abstract static class g_2 {
        public abstract boolean d(BluetoothGatt gatt);

        public void j() {
        }

        public abstract void w();
    }

    public c(Context context) {
        this.context = context;
    }

    public abstract g_2 p();

    public void log(int priority, String message) {
    }

    public boolean B() {
        return false;
    }

    public void a(h0.b observer) {
        connectionObserver = observer;
    }

    public void a(h0.a observer) {
    }

    public y_2 a(BluetoothDevice device) {
        return new y_2(this, device);
    }

    public a0_2 i() {
        return new a0_2(this);
    }

    public v_2 e(BluetoothGattCharacteristic characteristic, byte[] value) {
        return new v_2(this, characteristic, value);
    }

    public c0_2 c(int mtu) {
        return new c0_2(this, mtu);
    }

    public X j(BluetoothGattCharacteristic characteristic) {
        X callback = new X();
        valueCallbacks.put(characteristic.getUuid(), callback);
        return callback;
    }

    public l0 d(BluetoothGattCharacteristic characteristic) {
        return new EnableNotifications(this, characteristic);
    }

    public boolean t() {
        return ready;
    }

    public int q() {
        return attMtu;
    }

    public Context o() {
        return context;
    }

    /** Closes the link at once and drops what is queued. */
    public void d() {
        ready = false;
        queue.clear();
        running = null;
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    public void a(l0 request) {
        queueHandler.post(() -> {
            queue.offer(request);
            runNext();
        });
    }

    private static final class EnableNotifications extends l0 {
        final BluetoothGattCharacteristic characteristic;

        EnableNotifications(c manager, BluetoothGattCharacteristic characteristic) {
            super(manager);
            this.characteristic = characteristic;
        }
    }

    private void runNext() {
        if (running != null || queue.isEmpty()) return;
        l0 request = running = queue.poll();
        if (request.f != null && bluetoothDevice != null) request.f.a(bluetoothDevice);
        if (request instanceof y_2) {
            y_2 connect = (y_2) request;
            bluetoothDevice = connect.device;
            connect.n = (Runnable) () -> failConnect(connect, 10, -5);
            queueHandler.postDelayed((Runnable) connect.n, connect.o > 0 ? connect.o : 30000);
            connectionObserver.c(bluetoothDevice);
            bluetoothGatt = bluetoothDevice.connectGatt(context, connect.u, gattCallback, BluetoothDevice.TRANSPORT_LE);
            return;
        }
        if (request instanceof a0_2) {
            if (bluetoothGatt == null) {
                succeed(request);
                return;
            }
            ((a0_2) request).n = request;
            connectionObserver.f(bluetoothDevice);
            bluetoothGatt.disconnect();
            return;
        }
        if (bluetoothGatt == null || (!ready && !(request instanceof c0_2) && !(request instanceof EnableNotifications))) {
            running = null;
            if (request.i != null) request.i.a();
            runNext();
            return;
        }
        boolean started;
        if (request instanceof v_2) {
            v_2 write = (v_2) request;
            started = bluetoothGatt.writeCharacteristic(write.characteristic, write.value, write.characteristic.getWriteType()) == 0;
        } else if (request instanceof c0_2) {
            started = bluetoothGatt.requestMtu(((c0_2) request).mtu);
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

    private void succeed(l0 request) {
        running = null;
        if (request.g_4 != null) request.g_4.a(bluetoothDevice);
        runNext();
    }

    private void fail(l0 request, int status) {
        running = null;
        if (request.h_2 != null) request.h_2.a(bluetoothDevice, status);
        runNext();
    }

    private void failConnect(y_2 connect, int reason, int status) {
        if (running != connect) return;
        queueHandler.removeCallbacks((Runnable) connect.n);
        d();
        connectionObserver.b(connect.device, reason, status);
        fail(connect, status);
    }

    /** The link went down: the waiting requests are dropped as invalid, then the observer hears it. */
    private void onLinkDown(int status) {
        boolean requested = running instanceof a0_2;
        l0 request = running;
        ready = false;
        if (bluetoothGatt != null) bluetoothGatt.close();
        bluetoothGatt = null;
        LinkedList<l0> dropped = new LinkedList<>(queue);
        queue.clear();
        running = null;
        connectionObserver.a(bluetoothDevice, requested ? 0 : 3, status);
        if (requested) {
            succeed(request);
        } else if (request != null && request.i != null) {
            request.i.a();
        }
        for (l0 r : dropped) {
            if (r.i != null) r.i.a();
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            queueHandler.post(() -> {
                if (gatt != bluetoothGatt) return;
                if (running instanceof y_2 && (status != 0 || newState != BluetoothProfile.STATE_CONNECTED)) {
                    failConnect((y_2) running, -1, status);
                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connectionObserver.d(bluetoothDevice);
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    onLinkDown(status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            queueHandler.post(() -> {
                if (gatt != bluetoothGatt || !(running instanceof y_2)) return;
                y_2 connect = (y_2) running;
                gattCallbacks = p();
                if (status != 0 || !gattCallbacks.d(gatt)) {
                    gatt.disconnect();
                    failConnect(connect, 4, status);
                    return;
                }
                queueHandler.removeCallbacks((Runnable) connect.n);
                gattCallbacks.j();
                ready = true;
                connectionObserver.a(bluetoothDevice);
                succeed(connect);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            queueHandler.post(() -> {
                if (!(running instanceof v_2)) return;
                v_2 write = (v_2) running;
                if (status != 0) {
                    fail(write, status);
                    return;
                }
                if (write.n != null) write.n.a(bluetoothDevice, new com.cqkct.android.ble.data.a(value));
                succeed(write);
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            queueHandler.post(() -> {
                if (!(running instanceof c0_2)) return;
                c0_2 request = (c0_2) running;
                if (status != 0) {
                    fail(request, status);
                    return;
                }
                attMtu = mtu;
                if (request.n != null) request.n.a(bluetoothDevice, mtu);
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
                X callback = valueCallbacks.get(characteristic.getUuid());
                if (callback != null && callback.a != null) {
                    callback.a.a(bluetoothDevice, new com.cqkct.android.ble.data.a(value.clone()));
                }
            });
        }
    };
}
