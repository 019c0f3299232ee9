/*
 * Shared machinery for firmware-update controllers, where one lock object links the thread running
 * the update to the GATT callbacks. Each blocking step clears a flag, starts a GATT operation,
 * then waits on lock until a callback sets the flag and calls notifyLock. A disconnect, an abort
 * or a stored GATT error also wakes the waiters, and check turns them into the matching exception.
 * prepareFiles must run first, since it stores the gatt and streams the later steps use.
 */
package app.ota.microdfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cqkct.fundo.dfu.DfuBaseService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import app.bluetooth.util.HexUtils;
import app.ota.microdfu.internal.error.DeviceDisconnectedException;
import app.ota.microdfu.internal.error.DfuAbortedException;
import app.ota.microdfu.internal.error.DfuCommandErrorException;
import app.ota.microdfu.internal.exception.DfuException;
import app.ota.microdfu.internal.exception.UploadAbortedException;

/**
 * The base of the firmware-update controllers: the link's state, the waits for writes, descriptor
 * writes, MTU and notifications, and the progress.
 */
public abstract class BaseDfuController implements PlatformStrategy {
    /**
     * Standard Bluetooth descriptor that switches a characteristic's notifications or indications
     * on.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Simple name of the runtime class, so logs show the concrete controller.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Single monitor for every wait below; callbacks wake it through notifyLock.
     */
    public final Object lock = new Object();
    public final DfuBaseService service;
    public final DfuProgressInfo progressInfo;

    /**
     * Set by prepareFiles; every later step goes through it.
     */
    public volatile BluetoothGatt gatt;
    public int fileType;
    public InputStream firmwareStream;
    public InputStream initPacketStream;

    /**
     * Starts true and is cleared only by the disconnect callback, which makes every wait end.
     */
    public volatile boolean connected = true;
    public volatile boolean aborted;
    public volatile boolean paused;
    /**
     * Cleared before each characteristic write; that write's wait ends once it becomes true.
     */
    public volatile boolean requestCompleted;
    public volatile boolean received;
    public volatile boolean resetRequestSent;
    public volatile boolean ignoreErrors;
    /**
     * 0 means no error; any other value ends every wait and makes check throw with it.
     */
    public volatile int errorCode;
    /**
     * Consumed and cleared by readResponse and awaitResponse; nothing in this class sets them.
     */
    public volatile byte[] receivedData;
    public volatile byte[] response;
    /**
     * Sized for one write payload: 20 bytes until an MTU change, then mtu - 3 for the ATT header,
     * e.g. 247 gives 244.
     */
    public byte[] mtuBuffer = new byte[20];
    /**
     * Completion flags that enableNotifications and requestMtu clear and the callbacks set.
     */
    private volatile boolean descriptorWritten;
    private volatile boolean mtuChanged;

    public BaseDfuController(DfuBaseService service) {
        this.service = service;
        progressInfo = new DfuProgressInfo(service);
    }

    /** The part of the link's events that every controller handles the same way. */
    public class DfuTransferCallback extends DfuCallback.DfuGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Only a disconnect is handled: connected goes false, onTransferReset runs, then the
            // waiters wake and throw DeviceDisconnectedException.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                onTransferReset();
                notifyLock();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // A failed status is kept with 0x4000 set, e.g. 0x85 becomes 0x4085; the flag is still
            // set, so the waiter wakes and check throws.
            if (status != BluetoothGatt.GATT_SUCCESS) errorCode = status | 0x4000;
            descriptorWritten = true;
            notifyLock();
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            // On failure the buffer keeps its size, but mtuChanged is still set, so requestMtu
            // returns.
            if (status == BluetoothGatt.GATT_SUCCESS) mtuBuffer = new byte[mtu - 3];
            mtuChanged = true;
            notifyLock();
        }
    }

    // The update's steps: the preparation's three names lead one to the next, as the controllers
    // declare their errors in three ways.

    public DfuCallback.DfuGattCallback getGattCallback() {
        return new DfuTransferCallback();
    }

    public boolean prepare(@NonNull Intent intent, @NonNull BluetoothGatt gatt, int fileType, @NonNull InputStream is, @Nullable InputStream dat)
            throws DfuException, app.ota.microdfu.internal.exception.DeviceDisconnectedException, UploadAbortedException {
        return onInitialize(intent, gatt, fileType, is, dat);
    }

    public boolean onInitialize(@NonNull Intent intent, @NonNull BluetoothGatt gatt, int fileType, @NonNull InputStream is, @Nullable InputStream dat)
            throws DfuCommandErrorException, DeviceDisconnectedException, DfuAbortedException {
        return prepareFiles(intent, gatt, fileType, is, dat);
    }

    public boolean prepareFiles(@NonNull Intent intent, @NonNull BluetoothGatt gatt, int fileType, @NonNull InputStream is, @Nullable InputStream dat)
            throws DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException {
        // Keeps the link and the streams for later steps; the image size comes from available()
        // before any byte is read.
        this.gatt = gatt;
        this.fileType = fileType;
        firmwareStream = is;
        initPacketStream = dat;
        try {
            progressInfo.imageSizeInBytes = is.available();
        } catch (IOException e) {
            // An IOException becomes a command error with code 4098.
            throw new DfuStreams.Errors.DfuCommandErrorException("Error while reading the firmware: " + e, 4098);
        }
        return true;
    }

    public void onIntent(@NonNull Intent intent) throws DfuException, app.ota.microdfu.internal.exception.DeviceDisconnectedException, UploadAbortedException {
    }

    /** Stops the update: the waits end and the controllers throw their aborted error. */
    public void abort() {
        aborted = true;
        notifyLock();
    }

    // Logs.

    public void logInfo(String message) {
        Log.i(TAG, message);
    }

    public void logDebug(String message) {
        Log.d(TAG, message);
    }

    public void logVerbose(String message) {
        Log.v(TAG, message);
    }

    public String toHex(byte[] data) {
        return data == null ? "" : toHexRange(data, 0, data.length);
    }

    public String toHexRange(byte[] data, int offset, int length) {
        // The end is clamped to the array: offset 4 and length 20 on 10 bytes give bytes 4 to 9.
        return HexUtils.bytesToHex(Arrays.copyOfRange(data, offset, Math.min(offset + length, data.length)));
    }

    public String valueToHex(BluetoothGattCharacteristic characteristic) {
        // Reads the value last cached on the characteristic, not a fresh read from the watch.
        return toHex(characteristic.getValue());
    }

    // Waits.

    public void notifyLock() {
        synchronized (lock) {
            // notifyAll, not notify, since waiters for different flags share this lock.
            lock.notifyAll();
        }
    }

    public void waitIfPaused() {
        synchronized (lock) {
            try {
                while (paused) lock.wait();
            } catch (InterruptedException e) {
                Log.e(TAG, "Sleeping interrupted", e);
            }
        }
    }

    private void check() throws DfuStreams.Errors.DfuAbortedException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuCommandErrorException {
        // The order decides which error wins: aborted before disconnected before a GATT error.
        if (aborted) throw new DfuStreams.Errors.DfuAbortedException();
        if (!connected) throw new DfuStreams.Errors.DeviceDisconnectedException("device disconnected");
        if (errorCode != 0) throw new DfuStreams.Errors.DfuCommandErrorException("GATT error", errorCode);
    }

    private interface Condition {
        boolean met();
    }

    /** Waits until the condition, an error, the link's loss or an abort; deadline 0: none. */
    private void await(Condition condition, long deadline) throws TimeoutException,
            DfuStreams.Errors.DfuAbortedException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuCommandErrorException {
        synchronized (lock) {
            try {
                // && binds tighter than ||, so paused alone keeps the loop going even after an
                // abort, a loss or an error, until paused clears and notifyLock runs.
                while (!condition.met() && connected && errorCode == 0 && !aborted || paused) {
                    // deadline is an absolute elapsedRealtime time: with now + 5000 the wait
                    // shrinks on each pass and throws once it runs out, even while paused; 0 makes
                    // wait(0), which waits until notified.
                    long wait = deadline == 0 ? 0 : deadline - SystemClock.elapsedRealtime();
                    if (deadline != 0 && wait <= 0) throw new TimeoutException("timeout");
                    lock.wait(wait);
                }
            } catch (InterruptedException e) {
                // An interrupt leaves the loop; the call then returns or throws by check alone.
                Log.e(TAG, "Sleeping interrupted", e);
            }
        }
        // Runs even when the condition is met, so a stored error or an abort still throws.
        check();
    }

    private void awaitForever(Condition condition)
            throws DfuStreams.Errors.DfuAbortedException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuCommandErrorException {
        try {
            await(condition, 0);
        } catch (TimeoutException e) {
            // With deadline 0 await throws no TimeoutException; the wrap only meets the checked
            // signature.
            throw new IllegalStateException(e);
        }
    }

    /** Turns on the characteristic's notifications (type 1) or indications (2), and waits for the watch. */
    public void enableNotifications(BluetoothGattCharacteristic characteristic, int type)
            throws DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException {
        check();
        // Enables delivery on the phone's side; the watch also needs the descriptor write.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Without the descriptor, only the local switch is set and nothing is awaited.
        if (descriptor == null) return;
        // Cleared before the write, so a true left over from an earlier write cannot end this
        // wait.
        descriptorWritten = false;
        // Type 2 asks for indications; 1 or any other value asks for notifications.
        gatt.writeDescriptor(descriptor, type == 2 ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        awaitForever(() -> descriptorWritten);
    }

    /** Asks for the MTU and waits for the link's answer; the write buffer then fits it. */
    public void requestMtu(int mtu)
            throws DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException {
        mtuChanged = false;
        // requestMtu returns false when the request cannot start; then nothing is awaited and the
        // buffer keeps its size.
        if (gatt.requestMtu(mtu)) awaitForever(() -> mtuChanged);
    }

    /** Writes the value and waits for the write's answer; reset: the watch resets after it, so its loss is no error. */
    public void writeCommand(BluetoothGattCharacteristic characteristic, int type, byte[] value, boolean reset)
            throws DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException {
        try {
            writeCommandWithDeadline(characteristic, type, value, reset, 0);
        } catch (TimeoutException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeCommandWithDeadline(BluetoothGattCharacteristic characteristic, int type, byte[] value, boolean reset, long deadline)
            throws DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException, TimeoutException {
        check();
        // Both flags are set before the write starts, so the callback's answer comes after them.
        requestCompleted = false;
        resetRequestSent = reset;
        // Type 1 writes without response; any other type waits for the watch's acknowledgement.
        characteristic.setWriteType(type == 1 ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
        try {
            await(() -> requestCompleted, deadline);
        } catch (DfuStreams.Errors.DeviceDisconnectedException e) {
            // With reset, the watch dropping the link ends the write normally; timeouts and other
            // errors still propagate.
            if (!reset) throw e;
        }
    }

    /** The next notification the controller kept, by the deadline. */
    public byte[] readResponse(long deadline) throws TimeoutException,
            DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException {
        // Takes one value and clears it, so the next call waits for new data.
        await(() -> receivedData != null, deadline);
        byte[] data = receivedData;
        receivedData = null;
        return data;
    }

    public byte[] awaitResponse(long deadline) throws TimeoutException,
            DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException {
        // The same hand-off as readResponse, over the response field.
        await(() -> response != null, deadline);
        byte[] data = response;
        response = null;
        return data;
    }

    /** Restarts the update service with the intent, as the next step of the update. */
    public void restartService(Intent intent, boolean scanBeforeConnect) {
        service.startService(intent);
    }
}
