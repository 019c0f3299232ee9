/*
 * Stand-in for the CRP watch SDK's connection (not served). It connects the watch's service over
 * GATT and asks and sends on its control point, little-endian: [1] layout -> [1, width, height,
 * thumbnail width, thumbnail height (2 bytes each), compression]; [2] timed heart rate -> [2, state]
 * (also sent by the watch when it changes); [6] drink water -> [6, 5 values]; [7, type] period ->
 * [7, type, 4 values]; [3, size (4 bytes)] starts a background -> [3, 0], then the RGB 565 pixels
 * of the background and thumbnail in 180-byte writes to the data point, each answered [4, bytes
 * received]; [5] ends it -> [5, 0] when the watch took it whole.
 */
package com.crrepa.ble.conn;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.crrepa.ble.conn.bean.CRPDrinkWaterPeriodInfo;
import com.crrepa.ble.conn.bean.CRPPeriodTimeInfo;
import com.crrepa.ble.conn.bean.CRPWatchFaceBackgroundInfo;
import com.crrepa.ble.conn.bean.CRPWatchFaceLayoutInfo;
import com.crrepa.ble.conn.callback.CRPDeviceDrinkWaterPeriodCallback;
import com.crrepa.ble.conn.callback.CRPDevicePeriodTimeCallback;
import com.crrepa.ble.conn.callback.CRPDeviceTimingMeasureHeartRateCallback;
import com.crrepa.ble.conn.callback.CRPDeviceWatchFaceLayoutCallback;
import com.crrepa.ble.conn.listener.CRPBleConnectionStateListener;
import com.crrepa.ble.conn.listener.CRPFileTransListener;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

public class CRPBleConnection {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fe80-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_UUID = UUID.fromString("0000fe81-0000-1000-8000-00805f9b34fb");
    public static final UUID CONTROL_UUID = UUID.fromString("0000fe82-0000-1000-8000-00805f9b34fb");
    private static final int CHUNK = 180;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final CRPBleConnectionStateListener stateListener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic control;
    private BluetoothGattCharacteristic data;
    private CRPDeviceWatchFaceLayoutCallback layoutCallback;
    private CRPDeviceTimingMeasureHeartRateCallback timingCallback;
    private CRPDeviceDrinkWaterPeriodCallback drinkCallback;
    private CRPDevicePeriodTimeCallback periodCallback;
    private CRPFileTransListener transListener;
    private byte[] file;

    private CRPBleConnection(CRPBleConnectionStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /** Connects the watch at address; the listener hears 2 once it is ready. */
    public static CRPBleConnection connect(Context context, String address, CRPBleConnectionStateListener listener) {
        CRPBleConnection connection = new CRPBleConnection(listener);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        connection.gatt = device.connectGatt(context, false, connection.callback, BluetoothDevice.TRANSPORT_LE);
        return connection;
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                main.post(g::discoverServices);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                main.post(() -> stateListener.onConnectionStateChange(0));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            if (service == null) {
                g.disconnect();
                return;
            }
            control = service.getCharacteristic(CONTROL_UUID);
            data = service.getCharacteristic(DATA_UUID);
            g.setCharacteristicNotification(control, true);
            stateListener.onConnectionStateChange(2);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            main.post(() -> onAnswer(value));
        }
    };

    public void queryWatchFaceLayout(CRPDeviceWatchFaceLayoutCallback callback) {
        layoutCallback = callback;
        write(control, new byte[]{1});
    }

    public void queryTimingMeasureHeartRate(CRPDeviceTimingMeasureHeartRateCallback callback) {
        timingCallback = callback;
        write(control, new byte[]{2});
    }

    public void queryDrinkWaterPeriod(CRPDeviceDrinkWaterPeriodCallback callback) {
        drinkCallback = callback;
        write(control, new byte[]{6});
    }

    public void queryPeriodTime(int type, CRPDevicePeriodTimeCallback callback) {
        periodCallback = callback;
        write(control, new byte[]{7, (byte) type});
    }

    public void sendWatchFaceBackground(CRPWatchFaceBackgroundInfo info, CRPFileTransListener listener) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pixels(info.background, out);
        if (info.thumbnail != null) {
            pixels(info.thumbnail, out);
        }
        file = out.toByteArray();
        transListener = listener;
        write(control, new byte[]{3, (byte) file.length, (byte) (file.length >> 8), (byte) (file.length >> 16), (byte) (file.length >> 24)});
    }

    private static void pixels(Bitmap bitmap, ByteArrayOutputStream out) {
        Bitmap rgb565 = bitmap.copy(Bitmap.Config.RGB_565, false);
        ByteBuffer buffer = ByteBuffer.allocate(rgb565.getByteCount());
        rgb565.copyPixelsToBuffer(buffer);
        out.write(buffer.array(), 0, buffer.capacity());
    }

    private void onAnswer(byte[] v) {
        switch (v[0]) {
            case 1:
                layoutCallback.onWatchFaceLayoutChange(new CRPWatchFaceLayoutInfo(u16(v, 1), u16(v, 3), u16(v, 5), u16(v, 7), v[9]));
                break;
            case 2:
                if (timingCallback != null) {
                    timingCallback.onTimingMeasure(v[1]);
                }
                break;
            case 3:
                transListener.onTransProgressStarting();
                sendFrom(0);
                break;
            case 4: {
                int received = (v[1] & 0xFF) | (v[2] & 0xFF) << 8 | (v[3] & 0xFF) << 16 | (v[4] & 0xFF) << 24;
                transListener.onTransProgressChanged((int) (received * 100L / file.length));
                if (received < file.length) {
                    sendFrom(received);
                } else {
                    write(control, new byte[]{5});
                }
                break;
            }
            case 5:
                if (v[1] == 0) {
                    transListener.onTransCompleted();
                } else {
                    transListener.onError(v[1]);
                }
                break;
            case 6:
                drinkCallback.onDrinkWaterPeriod(new CRPDrinkWaterPeriodInfo(ints(v, 1)));
                break;
            case 7:
                periodCallback.onPeriodTime(v[1], new CRPPeriodTimeInfo(ints(v, 2)));
                break;
            default:
                break;
        }
    }

    private void sendFrom(int offset) {
        write(data, Arrays.copyOfRange(file, offset, Math.min(offset + CHUNK, file.length)));
    }

    private void write(BluetoothGattCharacteristic characteristic, byte[] value) {
        main.post(() -> {
            characteristic.setValue(value);
            gatt.writeCharacteristic(characteristic);
        });
    }

    private static int u16(byte[] v, int offset) {
        return (v[offset] & 0xFF) | (v[offset + 1] & 0xFF) << 8;
    }

    private static int[] ints(byte[] v, int from) {
        int[] values = new int[v.length - from];
        for (int i = from; i < v.length; i++) {
            values[i - from] = v[i] & 0xFF;
        }
        return values;
    }
}
