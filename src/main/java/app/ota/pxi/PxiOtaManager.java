/*
 * initiate connects to the watch. The connection callback posts service discovery, discovery sends
 * the start command, and every notification is posted to the main looper for onAnswer. onAnswer
 * sends 128-byte chunks from the byte count the watch reports, and after the last byte sends the
 * CRC end command. Writes, answers, the timeout and most failures run on the main looper, but
 * discovery and a missing-service failure run on the GATT callback thread. The timer restarts on
 * every answer, so silence longer than PxiBleOTAhelper.timeout seconds fails the update. handler
 * must be set before initiate, because every outcome is sent to it.
 */
package app.ota.pxi;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.dradanor.orunningplus.OSportApplciation;

import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Runs a PXI-platform firmware update on the watch's OTA service and reports to handler. The
 * control point takes start [1, size, flash address (4 bytes each, low first), erase] and end
 * [3, CRC-32]; the image goes in 128-byte writes to the data point. The watch answers on the control
 * point: [1, 0] start taken, [2, bytes received], [3, 0] image checked (any other status: CRC failed).
 */
public class PxiOtaManager {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fe50-0000-1000-8000-00805f9b34fb");
    public static final UUID CONTROL_UUID = UUID.fromString("0000fe51-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_UUID = UUID.fromString("0000fe52-0000-1000-8000-00805f9b34fb");
    public static final int MSG_ERROR = 1;
    public static final int MSG_PROGRESS = 2;
    public static final int MSG_COMPLETE = 3;
    public static final int MSG_UPDATING = 4;
    public static final int MSG_CRC_FAILED = 5;
    /** PxiOtaError codes. */
    public static final int ERROR_NO_SERVICE = 1;
    public static final int ERROR_DISCONNECTED = 2;
    public static final int ERROR_TIMEOUT = 3;
    public static final int ERROR_CRC = 4;
    private static final int CHUNK = 128;

    /**
     * Receives the MSG_ codes, with progress in arg1 and an error as the object.
     */
    public Handler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks can cancel the pending timeout.
     */
    private final Runnable timeout = () -> fail(ERROR_TIMEOUT);
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic control;
    private BluetoothGattCharacteristic data;
    private byte[] image;
    /**
     * Set once an outcome is reached, so a later disconnect, such as the one after success, is not
     * reported as an error.
     */
    private boolean done;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Discovery is started from the main looper, not from inside the callback.
                main.post(g::discoverServices);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && !done) {
                main.post(() -> fail(ERROR_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(SERVICE_UUID);
            if (service == null) {
                fail(ERROR_NO_SERVICE);
                return;
            }
            control = service.getCharacteristic(CONTROL_UUID);
            data = service.getCharacteristic(DATA_UUID);
            g.setCharacteristicNotification(control, true);
            PxiBleOTAhelper param = PxiBleOTAhelper.getInstance();
            // The start command is 10 bytes: op 1, the image length at offset 1 and the flash
            // address at offset 5 (both low byte first through putInt), and the erase flag at 9. A
            // 300-byte image gives bytes 1 to 4 as 2C 01 00 00.
            byte[] start = new byte[10];
            start[0] = 1;
            putInt(start, 1, image.length);
            putInt(start, 5, param.flashAddress);
            start[9] = (byte) (param.needErase ? 1 : 0);
            write(control, start);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            // Every notification, from any characteristic, is handed to onAnswer on the main
            // looper.
            main.post(() -> onAnswer(value));
        }
    };

    /** Connects the watch and sends it the image of PxiBleOTAhelper. */
    public void initiate(BluetoothDevice device) {
        // Only the image is taken here; the other helper fields are read when they are used.
        image = PxiBleOTAhelper.getInstance().firmwareData;
        done = false;
        gatt = device.connectGatt(OSportApplciation.getContext(), false, callback, BluetoothDevice.TRANSPORT_LE);
        // The timer starts with the connect, so a watch that never connects or never answers fails
        // with ERROR_TIMEOUT.
        armTimeout();
    }

    private void onAnswer(byte[] value) {
        // Any answer, even one with an unknown op, restarts the timer.
        armTimeout();
        switch (value[0]) {
            case 1:
                handler.obtainMessage(MSG_UPDATING).sendToTarget();
                sendFrom(0);
                break;
            case 2: {
                // The watch's total received count is read low byte first from offset 1, and
                // sending resumes from that count. For a 300-byte image: 0 to 128 is sent, an
                // answer of 128 sends 128 to 256, 256 sends 256 to 300, and 300 sends the end
                // command.
                int received = getInt(value, 1);
                // Percent uses long math so that a large count times 100 does not overflow. An
                // answer of 128 for a 300-byte image gives 42.
                handler.obtainMessage(MSG_PROGRESS, (int) (received * 100L / image.length), 0).sendToTarget();
                if (received < image.length) {
                    sendFrom(received);
                } else {
                    // The end command is 5 bytes: op 3 and the CRC-32 of the whole image, low byte
                    // first, at offset 1.
                    CRC32 crc = new CRC32();
                    crc.update(image);
                    byte[] end = new byte[5];
                    end[0] = 3;
                    putInt(end, 1, (int) crc.getValue());
                    write(control, end);
                }
                break;
            }
            case 3:
                // done is set before the disconnect, so the link going down after success is not
                // reported as an error.
                done = true;
                main.removeCallbacks(timeout);
                // Status 0 completes the update. Any other status first sends MSG_CRC_FAILED with
                // flashAddress in arg1, and then fail sends MSG_ERROR with ERROR_CRC and closes
                // the link.
                if (value[1] == 0) {
                    handler.obtainMessage(MSG_COMPLETE).sendToTarget();
                    gatt.disconnect();
                } else {
                    handler.obtainMessage(MSG_CRC_FAILED, PxiBleOTAhelper.getInstance().flashAddress, 0).sendToTarget();
                    fail(ERROR_CRC);
                }
                break;
            // Unknown ops are ignored, but they have already restarted the timer.
            default:
                break;
        }
    }

    private void sendFrom(int offset) {
        // Sends at most CHUNK bytes; the last chunk is shorter, so offset 256 in a 300-byte image
        // sends 44 bytes.
        write(data, Arrays.copyOfRange(image, offset, Math.min(offset + CHUNK, image.length)));
    }

    private void write(BluetoothGattCharacteristic characteristic, byte[] value) {
        // Setting the value and issuing the write happen together in one posted step, so writes
        // run one at a time in looper order.
        main.post(() -> {
            characteristic.setValue(value);
            gatt.writeCharacteristic(characteristic);
        });
    }

    private void armTimeout() {
        main.removeCallbacks(timeout);
        // The helper's timeout is in seconds; a value of 0 fires on the looper's next turn.
        main.postDelayed(timeout, PxiBleOTAhelper.getInstance().timeout * 1000L);
    }

    /**
     * Can be reached from the timer, a disconnect, discovery or a failed CRC. It always cancels
     * the timer, reports the code and closes the link, so no more GATT callbacks follow.
     */
    private void fail(int code) {
        done = true;
        main.removeCallbacks(timeout);
        handler.obtainMessage(MSG_ERROR, new PxiOtaError(code)).sendToTarget();
        gatt.close();
    }

    private static void putInt(byte[] bytes, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            // Low byte first: byte i takes bits 8i to 8i+7, so 0x12345678 is written as 78 56 34
            // 12.
            bytes[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static int getInt(byte[] bytes, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // The mask stops sign extension, so bytes FF 00 00 00 read as 255, not -1.
            value |= (bytes[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }
}
