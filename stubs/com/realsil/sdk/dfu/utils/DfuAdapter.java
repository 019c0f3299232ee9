/*
 * Stand-in for the Realtek DFU SDK's adapter (not served). It connects the watch's Realtek OTA
 * service and sends an image: control [1, size] and [3, CRC-32] (4 bytes, low first), the image in
 * 160-byte writes to the data point; the watch answers [1, 0], [2, bytes received] and [3, status].
 * It reports through DfuHelperCallback as the SDK does: states, progress, process state, errors.
 */
package com.realsil.sdk.dfu.utils;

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

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;

import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

public class DfuAdapter {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fe60-0000-1000-8000-00805f9b34fb");
    public static final UUID CONTROL_UUID = UUID.fromString("0000fe61-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_UUID = UUID.fromString("0000fe62-0000-1000-8000-00805f9b34fb");
    public static final int STATE_INIT_OK = 258;
    public static final int STATE_PREPARED = 1024;
    public static final int STATE_DISCONNECTED = 2049;
    public static final int PROGRESS_IMAGE_ACTIVE_SUCCESS = 258;
    public static final int ERROR_CONNECTION = 1;
    public static final int ERROR_IMAGE_CHECK = 2;

    public abstract static class DfuHelperCallback {
        public void onStateChanged(int state) {
        }

        public void onProgressChanged(DfuProgressInfo progressInfo) {
        }

        public void onError(int errorCode, int subErrorCode) {
        }

        public void onProcessStateChanged(int processFlag, Throughput throughput) {
        }
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private DfuHelperCallback callback;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic control;
    private BluetoothGattCharacteristic data;
    private byte[] image;

    public DfuAdapter(Context context) {
        this.context = context;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                main.post(g::discoverServices);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                main.post(() -> callback.onStateChanged(STATE_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            if (service == null) {
                callback.onError(ERROR_CONNECTION, 0);
                return;
            }
            control = service.getCharacteristic(CONTROL_UUID);
            data = service.getCharacteristic(DATA_UUID);
            g.setCharacteristicNotification(control, true);
            callback.onStateChanged(STATE_PREPARED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            main.post(() -> onAnswer(value));
        }
    };

    /** Ready at once: reports STATE_INIT_OK. */
    public boolean initialize(DfuHelperCallback callback) {
        this.callback = callback;
        callback.onStateChanged(STATE_INIT_OK);
        return true;
    }

    /** Connects the watch; STATE_PREPARED once its OTA service is found. */
    public boolean connectDevice(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        return gatt != null;
    }

    public boolean startOtaProcedure(byte[] image) {
        this.image = image;
        byte[] start = new byte[5];
        start[0] = 1;
        putInt(start, 1, image.length);
        write(control, start);
        return true;
    }

    private void onAnswer(byte[] value) {
        if (value[0] == 1) {
            sendFrom(0);
        } else if (value[0] == 2) {
            int received = getInt(value, 1);
            callback.onProgressChanged(new DfuProgressInfo((int) (received * 100L / image.length)));
            if (received < image.length) {
                sendFrom(received);
            } else {
                CRC32 crc = new CRC32();
                crc.update(image);
                byte[] end = new byte[5];
                end[0] = 3;
                putInt(end, 1, (int) crc.getValue());
                write(control, end);
            }
        } else if (value[0] == 3) {
            if (value[1] == 0) {
                callback.onProcessStateChanged(PROGRESS_IMAGE_ACTIVE_SUCCESS, new Throughput(image.length));
            } else {
                callback.onError(ERROR_IMAGE_CHECK, value[1]);
            }
            gatt.disconnect();
        }
    }

    private void sendFrom(int offset) {
        write(data, Arrays.copyOfRange(image, offset, Math.min(offset + 160, image.length)));
    }

    private void write(BluetoothGattCharacteristic characteristic, byte[] value) {
        main.post(() -> {
            characteristic.setValue(value);
            gatt.writeCharacteristic(characteristic);
        });
    }

    private static void putInt(byte[] bytes, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static int getInt(byte[] bytes, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value |= (bytes[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }
}
