/*
 * Turns a watch's write on the phone's Immediate Alert service into a call on the current alerter.
 * getHardCodeProfileServices builds the one-service, one-characteristic layout, and
 * getGattServerCallback supplies the handler for writes to it. The handler needs the server from
 * setBluetoothGattServer before it can answer a request. The alerter starts as
 * DefaultServerAlerter and can be swapped at any time with setCustomizedAlerter.
 */
package com.mediatek.leprofiles.fmppxp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.mediatek.leprofiles.BleGattUuid;

import java.util.ArrayList;
import java.util.List;

/**
 * The find-my-phone server: the watch writes an alert level (0, 1 or 2) to the phone's Immediate
 * Alert service, and the alerter rings or stops.
 */
public class FmpServerCore {
    private static FmpServerCore instance;
    private FmpServerAlerter alerter;
    private BluetoothGattServer gattServer;

    private FmpServerCore(Context context) {
        alerter = new DefaultServerAlerter(context);
    }

    /**
     * Lazy and unsynchronised; the context is only used by the first call, which builds the
     * default alerter, and later contexts are ignored.
     */
    public static FmpServerCore getInstance(Context context) {
        if (instance == null) instance = new FmpServerCore(context);
        return instance;
    }

    public void setCustomizedAlerter(FmpServerAlerter alerter) {
        this.alerter = alerter;
    }

    public void setBluetoothGattServer(BluetoothGattServer server) {
        gattServer = server;
    }

    public List getHardCodeProfileServices() {
        BluetoothGattService service = new BluetoothGattService(BleGattUuid.Service.IMMEDIATE_ALERT, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // Write-without-response with write permission only, so the watch can set the level but
        // never read it back.
        service.addCharacteristic(new BluetoothGattCharacteristic(BleGattUuid.Char.ALERT_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        List<BluetoothGattService> services = new ArrayList<>();
        services.add(service);
        return services;
    }

    public BluetoothGattServerCallback getGattServerCallback() {
        return callback;
    }

    private final BluetoothGattServerCallback callback = new BluetoothGattServerCallback() {
        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // Only a write of exactly one byte to the Alert Level characteristic counts; a null,
            // empty or longer value, or any other UUID, is refused without alerting.
            boolean known = BleGattUuid.Char.ALERT_LEVEL.equals(characteristic.getUuid()) && value != null && value.length == 1;
            // The byte is sign-extended to an int, so 0xFF arrives as -1. The alerter's boolean
            // result is ignored.
            if (known) alerter.alert(value[0]);
            if (responseNeeded && gattServer != null) {
                // Sent only when the client asked for a reply and a server has been set; it
                // carries no value, only GATT_SUCCESS or GATT_FAILURE.
                gattServer.sendResponse(device, requestId, known ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE, offset, null);
            }
        }
    };
}
