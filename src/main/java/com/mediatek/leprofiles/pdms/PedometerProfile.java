/*
 * Receives GATT client callbacks for the pedometer and feeds PedometerClient's shared state. A
 * connection stores the BluetoothGatt. Service discovery then looks up the pedometer service and
 * characteristic and, if the characteristic exists, starts notifications. Disconnection clears all
 * three references, so the client stops sending commands. Notifications on the pedometer
 * characteristic that are exactly 20 bytes long are passed to the client for decoding, while the
 * remaining callbacks do nothing beyond logging.
 */
package com.mediatek.leprofiles.pdms;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.mediatek.wearableProfiles.WearableClientProfile;

public class PedometerProfile extends WearableClientProfile {
    private static final String TAG = "[wearable]PedoProfileImpl";

    /**
     * Back-reference to the client that created this profile; all connection state lives there.
     */
    public final PedometerClient client;

    /**
     * Package-private; the client's constructor passes itself in.
     */
    PedometerProfile(PedometerClient client) {
        this.client = client;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, "[onCharacteristicChanged] start");
        if (characteristic != null) {
            Log.d(TAG, "[onCharacteristicChanged] ID = " + characteristic.getUuid());
            // Other characteristics reaching this callback are ignored.
            if (PedometerClient.getCharacteristicUuid().equals(characteristic.getUuid())) {
                byte[] notify = characteristic.getValue();
                Log.d(TAG, "[onCharacteristicChanged] data = " +
                        new String(notify) + " length = " + notify.length);
                // The client's decoder reads indexes up to 19, so only 20-byte payloads are
                // forwarded; shorter or longer ones are dropped silently.
                if (notify.length == 20) {
                    PedometerClient.onData(client, notify);
                }
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d(TAG,"onCharacteristicWrite: ");
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d(TAG, "[onConnectionStateChange] status = " + status + ", " +
                                "newState = " + newState);
        // Only the connection is stored here; the service and characteristic wait for
        // onServicesDiscovered.
        if (BluetoothProfile.STATE_CONNECTED == newState) {
            PedometerClient.setGatt(client, gatt);
            Log.d(TAG, "[onConnectionStateChange] connect success");
        } else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
            PedometerClient.setGatt(client, null);
            PedometerClient.setService(client, null);
            PedometerClient.setCharacteristic(client, null);
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // getService gives null when the peer lacks the pedometer service, which leaves the
        // characteristic unset and notifications unstarted.
        PedometerClient.setService(client, gatt.getService(PedometerClient.getServiceUuid()));
        Log.d(TAG, "[onServicesDiscovered] mPedoService = " + PedometerClient.getPedometerService(client));
        if (PedometerClient.getPedometerService(client) != null) {
            PedometerClient.setCharacteristic(
                client, PedometerClient.getPedometerService(client).
                            getCharacteristic(PedometerClient.getCharacteristicUuid()));
        } else {
            PedometerClient.setService(client, null);
        }
        Log.d(TAG, "[onServicesDiscovered] mPedoChar = " + PedometerClient.getPedometerCharacteristic(client));
        if (PedometerClient.getPedometerCharacteristic(client) != null) {
            PedometerClient.startPedometerOn(client);
        }

    }

}
