/*
 * Stand-in for the watch vendor's fork of the Nordic DFU service (not served): the host of a
 * firmware update. It connects the watch and discovers its services; CommandDfuEntry selects the
 * watch's command service, detects its platform and enters DFU mode (a watch that restarts into
 * its bootloader gets the service started again); then the controller of the platform runs the
 * update with the link's GATT events (a ZIP file is a SiFli set of init data and images). Progress and errors go out as the Nordic DFU library
 * broadcasts them, so its listeners hear them.
 */
package com.cqkct.fundo.dfu;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.FileInputStream;
import java.io.InputStream;

import app.ota.microdfu.BaseDfuController;
import app.ota.microdfu.CommandDfuEntry;
import app.ota.microdfu.DfuStreams;
import app.ota.microdfu.PlatformDetector;
import app.ota.microdfu.PlatformStrategy;
import app.ota.microdfu.internal.exception.DfuException;

public abstract class DfuBaseService extends IntentService {
    public static final String EXTRA_DEVICE_ADDRESS = "com.cqkct.fundo.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_FILE_PATH = "com.cqkct.fundo.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_FILE_TYPE = "com.cqkct.fundo.dfu.extra.EXTRA_FILE_TYPE";

    private final Object lock = new Object();
    private volatile int state;
    private volatile boolean discovered;
    private volatile BluetoothGattCallback controller;
    private String address;

    public DfuBaseService() {
        super("DfuBaseService");
    }

    /**
     * Only writes to logcat in this stub, whereas the Nordic DFU service's sendLogBroadcast also
     * sends a log broadcast that its log listeners receive.
     */
    public void sendLogBroadcast(int level, String message) {
        log(level, message);
    }

    public void log(int level, String message) {
        android.util.Log.println(Math.max(android.util.Log.VERBOSE, Math.min(level, android.util.Log.ASSERT)), "DfuBaseService", message);
    }

    /** Progress (percent, or a negative state) as the Nordic library broadcasts it. */
    public void sendProgressBroadcast(int progress, int part, int parts) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(no.nordicsemi.android.dfu.DfuBaseService.BROADCAST_PROGRESS)
                .putExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_DATA, progress)
                .putExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_DEVICE_ADDRESS, address)
                .putExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_PART_CURRENT, part)
                .putExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_PARTS_TOTAL, parts));
    }

    private void sendErrorBroadcast(int error) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(no.nordicsemi.android.dfu.DfuBaseService.BROADCAST_ERROR)
                .putExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_DATA, error)
                .putExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_DEVICE_ADDRESS, address)
                .putExtra(no.nordicsemi.android.dfu.DfuBaseService.EXTRA_ERROR_TYPE, no.nordicsemi.android.dfu.DfuBaseService.ERROR_TYPE_OTHER));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        state = 0;
        discovered = false;
        controller = null;
        sendProgressBroadcast(-1, 0, 0);
        BluetoothGatt gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(this, false, callback);
        try (InputStream firmware = open(intent.getStringExtra(EXTRA_FILE_PATH))) {
            if (!waitUntil(() -> discovered, 30000)) {
                throw new DfuException("Unable to connect", 4096);
            }
            int fileType = intent.getIntExtra(EXTRA_FILE_TYPE, 4);
            CommandDfuEntry entry = new CommandDfuEntry(intent, this);
            controller = entry.getGattCallback();
            if (entry.selectService(intent, gatt)) {
                entry.prepare(intent, gatt, fileType, firmware, null);
                if (entry.enterDfuMode(intent)) return;
            }
            PlatformStrategy platform = new PlatformDetector().detect(intent, this, gatt);
            if (!(platform instanceof BaseDfuController)) {
                throw new DfuException("No DFU service", 4102);
            }
            BaseDfuController update = (BaseDfuController) platform;
            controller = update.getGattCallback();
            update.prepare(intent, gatt, fileType, firmware, null);
            update.onIntent(intent);
        } catch (DfuException e) {
            log(6, "DFU failed: " + e);
            sendErrorBroadcast(e.errorNumber);
        } catch (Exception e) {
            log(6, "DFU failed: " + e);
            sendErrorBroadcast(4096);
        } finally {
            gatt.disconnect();
            gatt.close();
        }
    }

    /** The firmware file; a ZIP holds a SiFli set: init.bin and image0.bin to image4.bin. */
    private static InputStream open(String path) throws java.io.IOException {
        if (!path.endsWith(".zip")) return new FileInputStream(path);
        DfuStreams.FirmwareStream set = new DfuStreams.FirmwareStream();
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new FileInputStream(path))) {
            for (java.util.zip.ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                byte[] data = com.valbelia.bluetooth.utils.IoUtils.readBytes(zip);
                switch (entry.getName()) {
                    case "init.bin": set.initFile = data; break;
                    case "image0.bin": set.image0File = data; break;
                    case "image1.bin": set.image1File = data; break;
                    case "image2.bin": set.image2File = data; break;
                    case "image3.bin": set.image3File = data; break;
                    case "image4.bin": set.image4File = data; break;
                    default: break;
                }
            }
        }
        return set;
    }

    private interface Condition {
        boolean met();
    }

    private boolean waitUntil(Condition condition, long timeout) {
        long end = SystemClock.elapsedRealtime() + timeout;
        synchronized (lock) {
            try {
                while (!condition.met() && SystemClock.elapsedRealtime() < end) {
                    lock.wait(Math.max(1, end - SystemClock.elapsedRealtime()));
                }
            } catch (InterruptedException ignored) {
            }
        }
        return condition.met();
    }

    private void wake() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            state = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED && !discovered) gatt.discoverServices();
            if (controller != null) controller.onConnectionStateChange(gatt, status, newState);
            wake();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            discovered = true;
            if (controller != null) controller.onServicesDiscovered(gatt, status);
            wake();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            characteristic.setValue(value);
            if (controller != null) controller.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (controller != null) controller.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (controller != null) controller.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (controller != null) controller.onMtuChanged(gatt, mtu, status);
        }
    };

    /** Ends the update with the error: the link is dropped. */
    public void terminateConnection(BluetoothGatt gatt, int error) {
        // Sends the error first, even when it is zero, and leaves the GATT open. The Nordic
        // service's terminateConnection disconnects, refreshes the cache and closes the GATT, then
        // waits before reporting, and it reports only a non-zero error.
        sendErrorBroadcast(error);
        gatt.disconnect();
        waitUntilDisconnected();
    }

    public void reportError(BluetoothGatt gatt, int error) {
        terminateConnection(gatt, error);
    }

    /** Waits until the watch drops the link or the deadline; true: still connected then. */
    public boolean waitForDisconnect(long deadline) {
        return !waitUntil(() -> state == BluetoothProfile.STATE_DISCONNECTED, deadline - SystemClock.elapsedRealtime());
    }

    public void waitUntilDisconnected() {
        // Waits only for the disconnected state, whereas the Nordic service's version also stops
        // waiting once an error has been recorded.
        waitUntil(() -> state == BluetoothProfile.STATE_DISCONNECTED, Long.MAX_VALUE / 2);
    }

    public void onDeviceDisconnected() {
        waitUntilDisconnected();
    }

    /** Drops the link and, with refresh, the services Android keeps for the watch. */
    public void refreshDeviceCache(BluetoothGatt gatt, boolean refresh) {
        // Drops the link before any refresh, and refreshes whenever refresh is true, whatever the
        // bond state. The Nordic service's refreshDeviceCache does not disconnect, and it also
        // refreshes an unbonded watch without force.
        gatt.disconnect();
        if (refresh) {
            try {
                gatt.getClass().getMethod("refresh").invoke(gatt);
            } catch (Exception e) {
                log(5, "refresh: " + e);
            }
        }
    }

    public void disconnectGatt(BluetoothGatt gatt, boolean refresh) {
        refreshDeviceCache(gatt, refresh);
    }

    public void close(BluetoothGatt gatt) {
        gatt.close();
    }

    public void closeGatt(BluetoothGatt gatt) {
        close(gatt);
    }

    /**
     * Sleeps the full time, and wake() cannot cut it short. The Nordic service's waitFor waits on
     * its lock, so a GATT event can end the wait early.
     */
    public void waitFor(long millis) {
        SystemClock.sleep(millis);
    }

    public void sleep(long millis) {
        waitFor(millis);
    }
}
