/*
 * Stand-in for the FitCloud band SDK's connection (not served). It connects the band's service over
 * GATT and asks on its write point: [3] configuration -> [3, firmware version (ASCII)], which
 * makes it ready; [1] sync -> each record as [data type, record] and [0x7F] at the end; [2] dial
 * -> [2, screen type, dial tool version (ASCII)].
 */
package com.htsmart.wristband2;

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

import com.htsmart.wristband2.bean.DialBinInfo;
import com.htsmart.wristband2.bean.SyncDataRaw;
import com.htsmart.wristband2.bean.WristbandConfig;
import com.htsmart.wristband2.bean.WristbandVersion;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class WristbandManager {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fe90-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fe91-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fe92-0000-1000-8000-00805f9b34fb");
    public static final int END_OF_SYNC = 0x7F;

    public interface ConnectionListener {
        void onConnectionStateChange(boolean connected);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ConnectionListener listener;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic write;
    private WristbandConfig config;
    private final Map<Integer, List<byte[]>> records = new LinkedHashMap<>();
    private ObservableEmitter<SyncDataRaw> syncEmitter;
    private SingleEmitter<DialBinInfo> dialEmitter;

    private WristbandManager(ConnectionListener listener) {
        this.listener = listener;
    }

    public static WristbandManager connect(Context context, String address, ConnectionListener listener) {
        WristbandManager manager = new WristbandManager(listener);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        manager.gatt = device.connectGatt(context, false, manager.callback, BluetoothDevice.TRANSPORT_LE);
        return manager;
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                main.post(g::discoverServices);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                main.post(() -> listener.onConnectionStateChange(false));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            if (service == null) {
                g.disconnect();
                return;
            }
            write = service.getCharacteristic(WRITE_UUID);
            g.setCharacteristicNotification(service.getCharacteristic(NOTIFY_UUID), true);
            send(3);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            main.post(() -> onAnswer(value));
        }
    };

    public WristbandConfig getWristbandConfig() {
        return config;
    }

    /** The band's records since the last sync, one item a data type. */
    public Observable<SyncDataRaw> syncData() {
        return Observable.create(emitter -> {
            syncEmitter = emitter;
            records.clear();
            send(1);
        });
    }

    public Single<DialBinInfo> requestDialBinInfo() {
        return Single.create(emitter -> {
            dialEmitter = emitter;
            send(2);
        });
    }

    private void onAnswer(byte[] v) {
        if (syncEmitter != null && v[0] == END_OF_SYNC) {
            for (Map.Entry<Integer, List<byte[]>> entry : records.entrySet()) {
                syncEmitter.onNext(new SyncDataRaw(entry.getKey(), entry.getValue(), config));
            }
            syncEmitter.onComplete();
            syncEmitter = null;
        } else if (syncEmitter != null) {
            records.computeIfAbsent((int) v[0], type -> new ArrayList<>()).add(Arrays.copyOfRange(v, 1, v.length));
        } else if (v[0] == 3) {
            config = new WristbandConfig(new WristbandVersion(new String(v, 1, v.length - 1, StandardCharsets.US_ASCII)));
            listener.onConnectionStateChange(true);
        } else if (v[0] == 2 && dialEmitter != null) {
            dialEmitter.onSuccess(new DialBinInfo(v[1] & 0xFF, new String(v, 2, v.length - 2, StandardCharsets.US_ASCII)));
        }
    }

    private void send(int command) {
        main.post(() -> {
            write.setValue(new byte[]{(byte) command});
            gatt.writeCharacteristic(write);
        });
    }
}
