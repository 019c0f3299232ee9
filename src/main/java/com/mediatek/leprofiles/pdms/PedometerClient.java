/*
 * Runs a pedometer feature over a Bluetooth LE GATT client connection as a lazily created
 * singleton. Its constructor registers a PedometerProfile for the pedometer characteristic. That
 * profile pushes the connection, service and characteristic into this object through the static
 * setters, and calls startPedometerOn once discovery finds the characteristic. Commands go out as
 * six-byte writes through GattRequestManager, made of three little-endian 16-bit fields: data
 * type, command and argument. Notifications of 20 bytes come back through onData, are decoded, and
 * are passed to the single registered listener.
 */
package com.mediatek.leprofiles.pdms;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.mediatek.wearableProfiles.GattRequestManager;
import com.mediatek.wearableProfiles.WearableClientProfileManager;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

public class PedometerClient {
    private static final String TAG = "[wearable][Fit]PedometerClient";
    private static final boolean DEBUG = false;

    /**
     * Filled after service discovery and nulled on disconnect by PedometerProfile;
     * updateNotifyInterval and stopNotify send nothing while it is null.
     */
    private BluetoothGattService pedometerService = null;
    private BluetoothGatt gatt = null;
    private PedometerProfile profile = null;

    /* message define */
    private static final int CMD_START_NOTIFY = 1;
    private static final int CMD_SYNC         = 2;
    private static final int CMD_STOP_NOTIFY  = 3;
    /**
     * Type codes carried in bytes 0 and 1 of both outgoing commands and incoming notifications;
     * parseData branches on them.
     */
    private static final int DATA_TYPE_STEPS = 0x000A;
    private static final int DATA_TYPE_SLEEP = 0x000B;

    private static final UUID PEDOMETER_SERVICE_UUID = UUID.fromString("000018aa-0000-1000-8000-00805f9b34fb");
    private static final UUID PEDOMETER_CHAR_UUID    = UUID.fromString("00002aaa-0000-1000-8000-00805f9b34fb");
    /**
     * Looked up from the discovered service by PedometerProfile; every command is written through
     * it.
     */
    private BluetoothGattCharacteristic pedometerCharacteristic = null;
    /**
     * Only one listener is held; registering replaces the previous one.
     */
    private PDMSListener listener = null;

    /** Seconds between the watch's step notifications, 1 to 60. */
    public static int sPDMS_notify_interval = 10;

    private static PedometerClient INSTANCE = null;

    /**
     * Private, so only getInstance builds it and the profile is registered once. The
     * characteristic UUID set tells the profile which notifications it handles.
     */
    private PedometerClient() {
        Log.d(TAG, "[PedometerClient] start");
        profile = new PedometerProfile(this);
        Set<UUID> uuids = new TreeSet<UUID>();
        uuids.add(PEDOMETER_CHAR_UUID); // add the Characteristic UUID that we want to handle.
        profile.addUuids(uuids);

        // register our profile to WearableClientProfileManager
        WearableClientProfileManager.getWearableClientProfileManager().
            registerWearableClientProfile(profile, null);
    }

    /**
     * These static accessors let PedometerProfile read and replace this client's connection state
     * from its GATT callbacks.
     */
    public static BluetoothGattService getPedometerService(PedometerClient client) {
        return client.pedometerService;
    }

    public static void setGatt(PedometerClient client, BluetoothGatt gatt) {
        client.gatt = gatt;
    }

    public static void setCharacteristic(PedometerClient client, BluetoothGattCharacteristic characteristic) {
        client.pedometerCharacteristic = characteristic;
    }

    public static void setService(PedometerClient client, BluetoothGattService service) {
        client.pedometerService = service;
    }

    public static void onData(PedometerClient client, byte[] data) {
        client.parseData(data);
    }

    public static BluetoothGattCharacteristic getPedometerCharacteristic(PedometerClient client) {
        return client.pedometerCharacteristic;
    }

    public static PedometerClient getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PedometerClient();
        }
        return INSTANCE;
    }

    /**
     * Enables local notifications on the characteristic, pauses 100 ms, then writes the start
     * command with the current interval; an interrupted pause is ignored. The shown caller invokes
     * it only after the characteristic has been found.
     */
    private void startPedometer() {
        Log.d(TAG, "[startPedometer] start");
        gatt.setCharacteristicNotification(pedometerCharacteristic, true);
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        Log.d(TAG, "[startPedometer] sPDMS_notify_interval=" + PedometerClient.sPDMS_notify_interval);
        // The public static field can be set directly, so it is clamped again here: 0 becomes 1
        // and 75 becomes 60.
        if (PedometerClient.sPDMS_notify_interval <= 0) {
            PedometerClient.sPDMS_notify_interval = 1;
        } else if (PedometerClient.sPDMS_notify_interval > 60) {
            PedometerClient.sPDMS_notify_interval = 60;
        }
        Log.d(TAG, "[startPedometer] sPDMS_notify_interval=" + (byte)PedometerClient.sPDMS_notify_interval);

        // With interval 10 the frame is {0x0A, 0x00, 0x01, 0x00, 0x0A, 0x00}: steps type, start
        // command and interval, each with the low byte first. The clamp keeps the interval's high
        // byte at 0.
        byte[] bytes =
            {(byte)DATA_TYPE_STEPS, (byte)(DATA_TYPE_STEPS >> 8),
                (byte)CMD_START_NOTIFY, (byte)(CMD_START_NOTIFY >> 8),
                (byte)PedometerClient.sPDMS_notify_interval, (byte)(PedometerClient.sPDMS_notify_interval >> 8)};
        pedometerCharacteristic.setValue(bytes);
        GattRequestManager.getInstance().writeCharacteristic(gatt, pedometerCharacteristic);
    }

    public static UUID getServiceUuid() {
        return PEDOMETER_SERVICE_UUID;
    }

    public static UUID getCharacteristicUuid() {
        return PEDOMETER_CHAR_UUID;
    }

    public static void startPedometerOn(PedometerClient client) {
        client.startPedometer();
    }

    /**
     * Decodes a little-endian header of type, total message count and serial, then a body that
     * depends on the type. The profile forwards only 20-byte payloads, and the steps body reads up
     * to index 19. Only the type selects the branch; the count and serial are just logged.
     */
    private void parseData(byte[] data) {
        Log.d(TAG, "[parserData] start");

        int dataType = (data[0] & 0xFF) + ((data[1] & 0xFF) << 8);
        int totalMsgCount = (data[2] & 0xFF) + ((data[3] & 0xFF) << 8);
        int currentSerial = (data[4] & 0xFF) + ((data[5] & 0xFF) << 8);

        Log.d(TAG, "[parserData] dataType=" + dataType + " totalMsgCount=" + totalMsgCount +
            " currentSerial=" + currentSerial);

        if (dataType == DATA_TYPE_STEPS) {
            // Steps body: bytes 6-9 hold the steps, 14-17 the calories and 18-19 the distance;
            // bytes 10-13 are not read. For example, bytes 6-9 of {0x10, 0x27, 0, 0} give 10000
            // steps.
            int stepCounts = (data[6] & 0xFF) + ((data[7] & 0xFF) << 8) +
                ((data[8] & 0xFF) << 16) + ((data[9] & 0xFF) << 24);
            int calories = (data[14] & 0xFF) + ((data[15] & 0xFF) << 8) +
                ((data[16] & 0xFF) << 16) + ((data[17] & 0xFF) << 24);
            int distance = (data[18] & 0xFF) + ((data[19] & 0xFF) << 8);

            Log.d(TAG, "[parserData] stepCounts=" + stepCounts + " calories=" + calories +
                " distance=" + distance + " mPdmsListener=" + listener);
            if (listener != null) {
                listener.onPedometerNotify(stepCounts, calories, distance);
            }
        } else if (dataType == DATA_TYPE_SLEEP) {
            // Sleep body: bytes 6-9 hold the start, 10-13 the end and 14-17 the mode, each a
            // 32-bit little-endian value.
            int startTime = (data[6] & 0xFF) + ((data[7] & 0xFF) << 8) +
                ((data[8] & 0xFF) << 16) + ((data[9] & 0xFF) << 24);
            int endTime = (data[10] & 0xFF) + ((data[11] & 0xFF) << 8) +
                ((data[12] & 0xFF) << 16) + ((data[13] & 0xFF) << 24);
            int mode = (data[14] & 0xFF) + ((data[15] & 0xFF) << 8) +
                ((data[16] & 0xFF) << 16) + ((data[17] & 0xFF) << 24);

            Log.d(TAG, "[parserData] startTime=" + startTime + " endTime=" + endTime +
                " mode=" + mode + " mPdmsListener=" + listener);
            if (listener != null) {
                // Casting to long before multiplying by 1000 keeps the product from overflowing
                // int; 1,700,000,000 times 1000 exceeds the int range.
                listener.onSleepNotify((long)startTime * 1000, (long)endTime * 1000, mode);
            }
        } else {
            // Unknown types are only logged and reach no listener.
            Log.d(TAG, "[parserData] exception");
        }
    }

    public void registerPDMSListener(PDMSListener l) {
        Log.d(TAG, "[registerPDMSListener] start");
        listener = l;
    }

    public void unregisterPDMSListener() {
        Log.d(TAG, "[unregisterPDMSListener] start");
        listener = null;
    }

    /**
     * Clamps the request to 1-60 and stores it even while disconnected, so the next startPedometer
     * uses it. When a connection, service and characteristic are all set, it resends the start
     * command at once; a request of 90, for example, is sent as 60.
     */
    public void updateNotifyInterval(int interval) {
        Log.d(TAG, "[updateNotifyInterval] interval=" + interval);
        if (interval < 1) {
            PedometerClient.sPDMS_notify_interval = 1;
        } else if (interval > 60) {
            PedometerClient.sPDMS_notify_interval = 60;
        } else {
            PedometerClient.sPDMS_notify_interval = interval;
        }

        if (gatt != null && pedometerService != null && pedometerCharacteristic != null) {
            Log.d(TAG, "[updateNotifyInterval] sPDMS_notify_interval=" + (byte)PedometerClient.sPDMS_notify_interval);
            byte[] bytes =
                {(byte)DATA_TYPE_STEPS, (byte)(DATA_TYPE_STEPS >> 8),
                    (byte)CMD_START_NOTIFY, (byte)(CMD_START_NOTIFY >> 8),
                    (byte)PedometerClient.sPDMS_notify_interval, (byte)(PedometerClient.sPDMS_notify_interval >> 8)};
            pedometerCharacteristic.setValue(bytes);
            GattRequestManager.getInstance().writeCharacteristic(gatt, pedometerCharacteristic);
        }
    }

    /**
     * Writes the stop command with a zero argument, but only while the connection, service and
     * characteristic are all set; otherwise nothing happens.
     */
    public void stopNotify() {
        Log.d(TAG, "[stopNotify] start");

        if (gatt != null && pedometerService != null && pedometerCharacteristic != null) {
            Log.d(TAG, "[stopNotify]");
            byte[] bytes =
                {(byte)DATA_TYPE_STEPS, (byte)(DATA_TYPE_STEPS >> 8),
                    (byte)CMD_STOP_NOTIFY, (byte)(CMD_STOP_NOTIFY >> 8), 0x00, 0x00};
            pedometerCharacteristic.setValue(bytes);
            GattRequestManager.getInstance().writeCharacteristic(gatt, pedometerCharacteristic);
        }
    }
}
