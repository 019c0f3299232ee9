/*
 * Answers a connected client's GATT requests for the time service on behalf of a
 * CurrentTimeServer, reading and changing that server's state through its static accessors. A read
 * of one of three time characteristics first has the server refresh the characteristic value, then
 * returns the bytes from the requested offset. Connection changes record or clear the connected
 * device, and a disconnect also turns notifications off. The configuration descriptor of the
 * Current Time characteristic is read from, and written into, the server's notifiable flag, which
 * TimeChangeDispatcher checks before queuing time-change messages.
 */
package com.mediatek.leprofiles.tip;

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

/**
 * GATT server side callback.
 * 
 */

public class CurrentTimeGattCallback extends BluetoothGattServerCallback {

    /**
     * Server whose GATT server handle, connected device and notification flag these callbacks use
     * and change.
     */
    public final CurrentTimeServer mServer;

    public CurrentTimeGattCallback(CurrentTimeServer server) {
        super();
        mServer = server;
    }

    /**
     * Return "read" value to the CurrentDevice.
     */
    @Override
    public void onCharacteristicReadRequest(final BluetoothDevice device, final int requestId,
            final int offset, final BluetoothGattCharacteristic characteristic) {
        // Only the three time characteristics are served, and for any other UUID the method
        // returns without calling sendResponse. Each served characteristic has its value refreshed
        // by the server before it is read, so the client gets the time as of this request.
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(BleGattUuid.Char.CURRENT_TIME)) {
            mServer.updateCurrentTime(characteristic);
        } else if (uuid.equals(BleGattUuid.Char.LOCAL_TIME_INFO)) {
            mServer.updateLocalTimeInfo(characteristic);
        } else if (uuid.equals(BleGattUuid.Char.REF_TIME_INFO)) {
            mServer.updateRefTimeInfo(characteristic);
        } else {
            return;
        }

        // Deliver data to Client
        if (CurrentTimeServer.getGattServer(mServer) != null) {
            byte[] charValue = characteristic.getValue();
            // An offset equal to the length is accepted and yields an empty slice, e.g. a 10-byte
            // value read at offset 10 returns zero bytes. Only negative or larger offsets get
            // GATT_INVALID_OFFSET.
            if (offset < 0 || offset > charValue.length) {
                CurrentTimeServer.getGattServer(mServer).sendResponse(device, requestId,
                        BluetoothGatt.GATT_INVALID_OFFSET, offset, null);
                return;
            }
            CurrentTimeServer.getGattServer(mServer).sendResponse(device, requestId,
                    BluetoothGatt.GATT_SUCCESS, offset,
                    Arrays.copyOfRange(charValue, offset, charValue.length));
        } else {
            Log.e("CtsGattServer", "onCharacteristicReadRequest(), mBluetoothGattServer = null");
        }
    }

    @Override
    public void onCharacteristicWriteRequest(final BluetoothDevice device, final int requestId,
            final BluetoothGattCharacteristic characteristic, final boolean preparedWrite,
            final boolean responseNeeded, final int offset, final byte[] value) {
    }

    @Override
    public void onConnectionStateChange(final BluetoothDevice device, final int status,
            final int newState) {
        Log.v("CtsGattServer", "onConnectionStateChange- device:" + device + " status:" + status
                + " newState:" + newState);
        // Notification state is cleared here, and only a descriptor write sets it again, so a
        // client that reconnects must re-enable notifications.
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            CurrentTimeServer.setConnectedDevice(mServer, null);
            CurrentTimeServer.setNotifiable(mServer, false);

        } else if (newState == BluetoothProfile.STATE_CONNECTED) {
            CurrentTimeServer.setConnectedDevice(mServer, device);
        }
    }

    @Override
    public void onDescriptorReadRequest(final BluetoothDevice device, final int requestId,
            final int offset, final BluetoothGattDescriptor descriptor) {
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        UUID descUuid = descriptor.getUuid();
        UUID charUuid = characteristic.getUuid();
        UUID serviceUuid = characteristic.getService().getUuid();

        if (CurrentTimeServer.getGattServer(mServer) != null) {
            // Only the configuration descriptor of Current Time inside the Current Time service is
            // answered, and its value is built from the server's notifiable flag rather than read
            // from the descriptor object.
            if (BleGattUuid.Desc.CLIENT_CHARACTERISTIC_CONFIG.equals(descUuid)
                    && BleGattUuid.Char.CURRENT_TIME.equals(charUuid)
                    && BleGattUuid.Service.CURRENT_TIME.equals(serviceUuid)) {
                // Deliver data to Client
                byte[] result = CurrentTimeServer.isNotifiable(mServer) ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                Log.d("CtsGattServer", "onDescriptorReadRequest, result = "
                        + CurrentTimeServer.isNotifiable(mServer));

                CurrentTimeServer.getGattServer(mServer).sendResponse(device, requestId,
                        BluetoothGatt.GATT_SUCCESS, offset, result);
            } else {
                Log.e("CtsGattServer", "onDescriptorReadRequest(), UUID not matched: service: "
                        + serviceUuid + ", characteristic: " + charUuid + ", descriptor: "
                        + descUuid);
            }
        } else {
            Log.e("CtsGattServer", "onDescriptorReadRequest(), UUID error: service: "
                    + serviceUuid + ", charactor: " + charUuid + ", desc: " + descUuid);
        }
    }

    @Override
    public void onDescriptorWriteRequest(final BluetoothDevice device, int requestId,
            final BluetoothGattDescriptor descriptor, final boolean preparedWrite,
            final boolean responseNeeded, final int offset, final byte[] value) {
        byte[] valueTemp = descriptor.getValue();
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();

        UUID descUuid = descriptor.getUuid();
        UUID charUuid = characteristic.getUuid();
        UUID serviceUuid = characteristic.getService().getUuid();

        if (BleGattUuid.Desc.CLIENT_CHARACTERISTIC_CONFIG.equals(descUuid)
                && BleGattUuid.Char.CURRENT_TIME.equals(charUuid)
                && BleGattUuid.Service.CURRENT_TIME.equals(serviceUuid)) {
            // The stored value bounds the offset: offsets past its current length are rejected
            // with GATT_INVALID_OFFSET, and a null or empty payload with
            // GATT_INVALID_ATTRIBUTE_LENGTH.
            if (offset < 0 || offset > valueTemp.length) {
                sendWriteError(device, requestId, responseNeeded,
                        BluetoothGatt.GATT_INVALID_OFFSET, offset);
                return;
            }
            if (value == null || value.length == 0) {
                sendWriteError(device, requestId, responseNeeded,
                        BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, offset);
                return;
            }
            byte[] temp;
            // Both branches build an array of offset + value.length bytes holding the old bytes
            // before offset followed by the new bytes. They differ only in how much old data is
            // copied before being overwritten, e.g. old {A,B}, offset 1, value {C,D,E}: the else
            // branch copies A,B then writes C,D,E from index 1, giving {A,C,D,E}.
            if (valueTemp.length >= (value.length + offset)) {
                temp = new byte[value.length + offset];
                System.arraycopy(valueTemp, 0, temp, 0, (offset));
                System.arraycopy(value, 0, temp, offset, value.length);
            } else {
                temp = new byte[value.length + offset];
                System.arraycopy(valueTemp, 0, temp, 0, (valueTemp.length));
                System.arraycopy(value, 0, temp, offset, value.length);
            }

            if (preparedWrite) {
                Log.v("CtsGattServer", "onCharacteristicWriteRequest - preparedWrite write\n");
            } else {
                Log.v("CtsGattServer", "onDescriptorWriteRequest - a normal write\n");
                descriptor.setValue(temp);
            }

            // Only bit 0 of the first byte, the notification bit, is tested, so 0x03 (notify and
            // indicate) enables notifications while 0x02 (indicate only) leaves them off.
            boolean enabled = (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0] & value[0]) == BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE[0];
            // Like the descriptor value, the notification state changes on a normal write only.
            if (!preparedWrite) {
                CurrentTimeServer.setNotifiable(mServer, enabled);
            }

            Log.d("CtsGattServer", "onDescriptorWriteRequest, enabled: "
                    + CurrentTimeServer.isNotifiable(mServer));

            // The response echoes the bytes the client sent, not the merged value stored in the
            // descriptor.
            if (responseNeeded && CurrentTimeServer.getGattServer(mServer) != null) {
                CurrentTimeServer.getGattServer(mServer).sendResponse(device, requestId,
                        BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }
    }

    /**
     * Sends the error status with no payload, but only when the client asked for a response and
     * the GATT server exists; otherwise nothing is sent.
     */
    private void sendWriteError(final BluetoothDevice device, final int requestId,
            final boolean responseNeeded, final int status, final int offset) {
        if (responseNeeded && CurrentTimeServer.getGattServer(mServer) != null) {
            CurrentTimeServer.getGattServer(mServer).sendResponse(device, requestId,
                    status, offset, null);
        }
    }

    @Override
    public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
    }

    @Override
    public void onServiceAdded(final int status, final BluetoothGattService service) {
    }
}
