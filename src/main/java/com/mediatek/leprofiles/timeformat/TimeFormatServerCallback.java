/*
 * Answers GATT server requests for the time-format service and updates TimeFormatGattServer's
 * shared state. Characteristic reads refresh the value from the cached format and return it from
 * the requested offset. Configuration descriptor reads report the notification flag, and
 * descriptor writes merge the bytes into the descriptor and set the flag from the first byte.
 * Connection changes record or clear the device, and a disconnect also turns notifications off;
 * the content observer checks both before notifying. Characteristic writes and service-added
 * events are ignored.
 */
package com.mediatek.leprofiles.timeformat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.mediatek.leprofiles.BleGattUuid;

import java.util.Arrays;
import java.util.UUID;

public class TimeFormatServerCallback extends BluetoothGattServerCallback {
    private static final String TAG = "TimeFormatGattServer";

    private final TimeFormatGattServer server;

    public TimeFormatServerCallback(TimeFormatGattServer server) {
        this.server = server;
    }

    /**
     * A non-null characteristic from another service or with another UUID gets no response at all,
     * and none is sent while the server is unset.
     */
    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device,
            int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        if (characteristic != null) {
            UUID serviceUuid = characteristic.getService().getUuid();
            if (!BleGattUuid.Service.TIME_FORMAT_SERVICE.equals(serviceUuid)
                    || !BleGattUuid.Char.TIME_FORMAT.equals(characteristic.getUuid())) {
                return;
            }
        }
        // Refreshing before the read makes the reply follow the latest cached format rather than
        // the default set when the service was built.
        characteristic.setValue(server.getTimeFormat(), BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        Log.d(TAG, "onCharacteristicReadRequest, Current Time format: " + server.getTimeFormat());
        final byte[] val = characteristic.getValue();
        if (server.getGattServer() != null) {
            // The value is one byte: offset 0 returns it, offset 1 returns an empty array, and
            // offset 2 or a negative offset returns GATT_INVALID_OFFSET.
            if (offset < 0 || offset > val.length) {
                server.getGattServer().sendResponse(device, requestId,
                        BluetoothGatt.GATT_INVALID_OFFSET, offset, null);
                return;
            }
            server.getGattServer().sendResponse(device, requestId,
                    BluetoothGatt.GATT_SUCCESS, offset, Arrays.copyOfRange(val, offset, val.length));
        }
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device,
            int requestId, BluetoothGattCharacteristic characteristic,
            boolean preparedWrite, boolean responseNeeded, int offset,
            byte[] value) {
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        Log.v(TAG, "onConnectionStateChange"
                + "- device:" + device
                + " status:" + status
                + " newState:" + newState);
        // Clearing the flag on disconnect means a reconnecting client must write the descriptor
        // again before it gets notifications. States other than connected and disconnected change
        // nothing.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            server.setConnectedDevice(null);
            server.setNotifyEnabled(false);
        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            server.setConnectedDevice(device);
        }
    }

    /**
     * The reply comes from the server's flag, not from the descriptor's stored bytes, so it
     * follows prepared writes too and reads as disabled after a disconnect. The whole two-byte
     * value is returned whatever the offset. Non-matching UUIDs or an unset server are only
     * logged, with no response.
     */
    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId,
            int offset, BluetoothGattDescriptor descriptor) {
        final BluetoothGattCharacteristic characteristic = descriptor
                .getCharacteristic();
        final UUID descriptorUuid = descriptor.getUuid();
        final UUID characteristicUuid = characteristic.getUuid();
        final UUID serviceUuid = characteristic.getService().getUuid();
        if (server.getGattServer() != null) {

            if (BleGattUuid.Desc.CLIENT_CHARACTERISTIC_CONFIG.equals(descriptorUuid)
                    && BleGattUuid.Char.TIME_FORMAT.equals(characteristicUuid)
                    && BleGattUuid.Service.TIME_FORMAT_SERVICE.equals(serviceUuid)) {
                byte[] returnValue;
                if (server.isNotifyEnabled()) {
                    returnValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                } else {
                    returnValue = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                }
                Log.d(TAG, "onDescriptorReadRequest, result = " + server.isNotifyEnabled());
                server.getGattServer().sendResponse(device, requestId,
                        BluetoothGatt.GATT_SUCCESS, offset, returnValue);
            } else {
                Log.e(TAG, "onDescriptorReadRequest(), UUID not matched: "
                        + "service: " + serviceUuid + ", "
                        + "characteristic: " + characteristicUuid + ", "
                        + "descriptor: " + descriptorUuid);
            }
        } else {
            Log.e(TAG, "onDescriptorReadRequest(), UUID error: "
                    + "service: " + serviceUuid + ", "
                    + "charactor: " + characteristicUuid + ", "
                    + "desc: " + descriptorUuid);
        }
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
            BluetoothGattDescriptor descriptor, boolean preparedWrite,
            boolean responseNeeded, int offset, byte[] value) {
        byte[] storeValue = descriptor.getValue();
        int newBytesCount = value.length;
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        UUID descriptorUuid = descriptor.getUuid();
        UUID characteristicUuid = characteristic.getUuid();
        UUID serviceUuid = characteristic.getService().getUuid();
        if (BleGattUuid.Desc.CLIENT_CHARACTERISTIC_CONFIG.equals(descriptorUuid)
                && BleGattUuid.Char.TIME_FORMAT.equals(characteristicUuid)
                && BleGattUuid.Service.TIME_FORMAT_SERVICE.equals(serviceUuid)) {
            boolean enabled = false;
            // With two stored bytes, offset 3 fails with GATT_INVALID_OFFSET, and an empty value
            // fails with GATT_INVALID_ATTRIBUTE_LENGTH. The status is sent only when a response is
            // wanted and a server is set.
            if (offset < 0 || offset > storeValue.length || newBytesCount == 0) {
                Log.e(TAG, "onDescriptorWriteRequest, invalid offset: " + offset
                        + ", length: " + newBytesCount);
                if (responseNeeded && server.getGattServer() != null) {
                    int status = newBytesCount == 0
                            ? BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH
                            : BluetoothGatt.GATT_INVALID_OFFSET;
                    server.getGattServer().sendResponse(device, requestId,
                            status, offset, null);
                }
                return;
            }
            // Builds a value whose length is the offset plus the new bytes: stored bytes before
            // the offset are kept, the new bytes follow, and anything past them is dropped. With
            // {0,0} stored, writing {1} at offset 0 gives {1}, while writing {1,0} at offset 1
            // takes the second branch and gives {0,1,0}.
            if (storeValue.length >= newBytesCount + offset) {
                byte[] newValue = new byte[newBytesCount + offset];
                System.arraycopy(storeValue, 0, newValue, 0, offset);
                System.arraycopy(value, 0, newValue, offset, value.length);
                storeValue = newValue;
            } else {
                byte[] newValue = new byte[newBytesCount + offset];
                System.arraycopy(storeValue, 0, newValue, 0, storeValue.length);
                System.arraycopy(value, 0, newValue, offset, value.length);
                storeValue = newValue;
            }
            // Prepared writes leave the descriptor's bytes unchanged, but the notification flag
            // below is still set from this value.
            if (preparedWrite) {
                Log.v(TAG, "onCharacteristicWriteRequest - preparedWrite write\n");
            } else {
                Log.v(TAG, "onDescriptorWriteRequest - a normal write\n");
                descriptor.setValue(storeValue);
            }
            // Only bit 0 of the first byte decides. 0x01 or 0x03 enables notifications. 0x00 or
            // 0x02 disables them, because the disable mask is zero and always matches.
            if (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0] == (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0] & value[0])) {
                enabled = true;
            } else if (BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE[0] == (BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE[0] & value[0])) {
                enabled = false;
            }
            server.setNotifyEnabled(enabled);
            Log.d(TAG, "onDescriptorWriteRequest, enabled: " + server.isNotifyEnabled());
            if (responseNeeded) {
                if (server.getGattServer() != null) {
                    // The reply echoes the written bytes.
                    server.getGattServer().sendResponse(device, requestId,
                            BluetoothGatt.GATT_SUCCESS, offset, value);
                }
            }
        }
    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {

    }

}
