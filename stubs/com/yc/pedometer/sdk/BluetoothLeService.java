/*
 * Stand-in for the UTE band SDK's service (not served). It connects the band's service over GATT,
 * asks it to sync ([1] on the write point) and reads what the band notifies, little-endian:
 * [1, steps, metres, calories (4 bytes each)], [2, heart rate], [3, year - 2000, month, day, then
 * state, hour and minute of each sleep segment (0 deep, 1 light, 2 awake, the last one the wake)].
 */
package com.yc.pedometer.sdk;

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

import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.info.StepOneDayAllInfo;

import java.util.Locale;

public class BluetoothLeService {
    public static final java.util.UUID SERVICE_UUID = java.util.UUID.fromString("0000fe70-0000-1000-8000-00805f9b34fb");
    public static final java.util.UUID WRITE_UUID = java.util.UUID.fromString("0000fe71-0000-1000-8000-00805f9b34fb");
    public static final java.util.UUID NOTIFY_UUID = java.util.UUID.fromString("0000fe72-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final SqlOperate store;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ICallback callback;
    private StepChangeListener stepListener;
    private RateChangeListener rateListener;
    private SleepChangeListener sleepListener;

    BluetoothLeService(Context context, SqlOperate store) {
        this.context = context;
        this.store = store;
    }

    public void setICallback(ICallback callback) {
        this.callback = callback;
    }

    public void setStepChangeListener(StepChangeListener listener) {
        stepListener = listener;
    }

    public void setRateChangeListener(RateChangeListener listener) {
        rateListener = listener;
    }

    public void setSleepChangeListener(SleepChangeListener listener) {
        sleepListener = listener;
    }

    public boolean connect(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE) != null;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                main.post(gatt::discoverServices);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && callback != null) {
                callback.OnResult(false, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service == null) {
                gatt.disconnect();
                return;
            }
            gatt.setCharacteristicNotification(service.getCharacteristic(NOTIFY_UUID), true);
            if (callback != null) {
                callback.OnResult(true, BluetoothProfile.STATE_CONNECTED);
            }
            BluetoothGattCharacteristic write = service.getCharacteristic(WRITE_UUID);
            write.setValue(new byte[]{1});
            gatt.writeCharacteristic(write);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            main.post(() -> onRecord(value));
        }
    };

    private void onRecord(byte[] v) {
        if (v[0] == 1 && stepListener != null) {
            stepListener.onStepChange(new StepOneDayAllInfo(le(v, 1), le(v, 5) / 1000f, le(v, 9)));
        } else if (v[0] == 2 && rateListener != null) {
            rateListener.onRateChange(v[1] & 0xFF, 0);
        } else if (v[0] == 3) {
            int segments = (v.length - 4) / 3 - 1;
            int[] states = new int[segments];
            int[] durations = new int[segments];
            int[] timePoints = new int[segments];
            int begin = (v[5] & 0xFF) * 60 + (v[6] & 0xFF);
            int start = begin;
            for (int i = 0; i < segments; i++) {
                int end = (v[8 + i * 3] & 0xFF) * 60 + (v[9 + i * 3] & 0xFF);
                states[i] = v[4 + i * 3];
                durations[i] = (end - start + 1440) % 1440;
                timePoints[i] = end;
                start = end;
            }
            // The night belongs to the day it ends on.
            String day = String.format(Locale.US, "20%02d%02d%02d", v[1], v[2], v[3]);
            store.save(day, new SleepTimeInfo(states, durations, timePoints, begin));
            if (sleepListener != null) {
                sleepListener.onSleepChange();
            }
        }
    }

    private static int le(byte[] v, int offset) {
        return (v[offset] & 0xFF) | (v[offset + 1] & 0xFF) << 8 | (v[offset + 2] & 0xFF) << 16 | (v[offset + 3] & 0xFF) << 24;
    }
}
