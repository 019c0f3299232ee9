/*
 * Runs a whole update inside onIntent on the calling thread. Discovery and the final reconnect go
 * through GattTask.await, and each command write blocks in send until readResponse returns or its
 * 5 s deadline passes. The callback field passes GATT events to the base controller's wait,
 * through receivedData, errorCode, requestCompleted and notifyLock. It also passes them to the
 * BleGattX link that the tasks use, so link must be set before any task runs. Progress goes to
 * progressInfo: -2 at the start, a percent as chunks are accepted, and -6 once the reconnect
 * succeeds.
 */
package app.ota.microdfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.cqkct.fundo.dfu.DfuBaseService;
import com.goodix.ble.libble.v2.impl.BleGattX;
import com.goodix.ble.libble.v2.impl.BleRemoteDevice;
import com.valbelia.bluetooth.utils.IoUtils;
import com.valbelia.bluetooth.utils.bytes.ByteWriter;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.zip.CRC32;

import app.ble.gatt.task.ConnectGattTask;
import app.ble.gatt.task.Discovery;
import app.ble.gatt.task.GattTask;
import app.core.Logger;
import app.core.task.TaskException;

/**
 * Platform 8 (Goodix): its link runs through the GATT task queue. Discovery checks the update
 * service; the image goes to its write point as 01 size crc32, then 02 and 16 bytes at a time,
 * then 03, each answered on the notify point with its op and 0; ConnectGattTask then drops the link
 * and refreshes the device's cache.
 */
public class Platform8 extends BaseDfuController implements Logger {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ff81-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ff82-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ff83-0000-1000-8000-00805f9b34fb");

    /**
     * Made anew in each onIntent and null before that, so earlier events reach only the base
     * class.
     */
    private BleGattX link;

    public Platform8(DfuBaseService service) {
        super(service);
    }

    private final DfuTransferCallback callback = new DfuTransferCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // The base handling runs first, and then the same event goes to the link so that
            // waiting tasks see the state change too.
            super.onConnectionStateChange(g, status, newState);
            if (link != null) link.callback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Only the link gets this event; super is not called.
            if (link != null) link.callback.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // A failed write keeps its GATT status with 0x4000 OR'd in, so status 0x85 becomes
            // 0x4085. The request is still marked complete, so the waiter always wakes.
            if (status != BluetoothGatt.GATT_SUCCESS) errorCode = status | 0x4000;
            requestCompleted = true;
            notifyLock();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Notifications from any other characteristic are ignored, so only the update
            // service's answers wake send.
            if (NOTIFY_UUID.equals(characteristic.getUuid())) {
                receivedData = characteristic.getValue();
                notifyLock();
            }
        }
    };

    @Override
    public DfuCallback.DfuGattCallback getGattCallback() {
        return callback;
    }

    @Override
    public void i(String tag, String message) {
        // The Logger methods send to android.util.Log at the matching level.
        android.util.Log.i(tag, message);
    }

    @Override
    public void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    @Override
    public void onIntent(@NonNull Intent intent)
            throws DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException {
        // The starting state is reported before any link work.
        progressInfo.setProgress(-2);
        // Must come before run(discovery), because the callback forwards discovery events only
        // while link is set.
        link = new BleGattX(gatt, this);
        BleRemoteDevice device = new BleRemoteDevice(link);
        Discovery discovery = new Discovery(NOTIFY_UUID, SERVICE_UUID);
        discovery.remoteDevice = device;
        run(discovery);
        // Reached only if discovery finished without error, because run throws otherwise.
        BluetoothGattCharacteristic write = gatt.getService(SERVICE_UUID).getCharacteristic(WRITE_UUID);
        // Notifications are turned on before the first command, so its answer can arrive on the
        // notify characteristic.
        enableNotifications(gatt.getService(SERVICE_UUID).getCharacteristic(NOTIFY_UUID), 1);
        byte[] image;
        try {
            // The whole image is held in memory, because its length and CRC go into the start
            // command before any chunk is sent.
            image = IoUtils.readBytes(firmwareStream);
        } catch (IOException e) {
            // A read failure becomes a command error with number 4098.
            throw new DfuStreams.Errors.DfuCommandErrorException("Error while reading the firmware", 4098);
        }
        CRC32 crc = new CRC32();
        crc.update(image);
        // The start command is 9 bytes: op 1, then the image length at offset 1 and the CRC-32 at
        // offset 5, in ByteWriter.writeInt32's byte order. The cast keeps the CRC's low 32 bits.
        byte[] start = new byte[9];
        start[0] = 0x01;
        ByteWriter.writeInt32(start, 1, image.length);
        ByteWriter.writeInt32(start, 5, (int) crc.getValue());
        send(write, start);
        // Example: a 40-byte image goes as chunks of 16, 16 and 8 data bytes, each with op 2 in
        // front (17, 17 and 9 bytes). Each chunk waits for its answer before the next is sent, and
        // progress counts data bytes only, not the op byte.
        for (int offset = 0; offset < image.length; offset += 16) {
            byte[] chunk = new byte[1 + Math.min(16, image.length - offset)];
            chunk[0] = 0x02;
            System.arraycopy(image, offset, chunk, 1, chunk.length - 1);
            send(write, chunk);
            progressInfo.addBytes(chunk.length - 1);
        }
        // Op 3 ends the transfer and is answered and checked like the others.
        send(write, new byte[]{0x03});
        // The reconnect task has cacheRefreshed set. -6 is reported only after this task finishes
        // without error.
        ConnectGattTask refresh = new ConnectGattTask();
        refresh.remoteDevice = device;
        refresh.cacheRefreshed = true;
        run(refresh);
        progressInfo.setProgress(-6);
    }

    /** Writes the command and waits for its answer: its op, then 0. */
    private void send(BluetoothGattCharacteristic write, byte[] command)
            throws DfuStreams.Errors.DfuCommandErrorException, DfuStreams.Errors.DeviceDisconnectedException, DfuStreams.Errors.DfuAbortedException {
        // Cleared before the write, so an answer left from the previous command cannot satisfy
        // this wait.
        receivedData = null;
        writeCommand(write, 1, command, false);
        byte[] answer;
        try {
            // The deadline is absolute on the elapsedRealtime clock, 5000 ms from now. A timeout
            // becomes error 7939, with the op in the message.
            answer = readResponse(SystemClock.elapsedRealtime() + 5000);
        } catch (TimeoutException e) {
            throw new DfuStreams.Errors.DfuCommandErrorException("No answer to " + command[0], 7939);
        }
        // The answer must be at least two bytes long, echo the command's op and have 0 in byte 1.
        // For a chunk, [2, 0] is accepted, while [2, 1] or [3, 0] throws error 4104.
        if (answer.length < 2 || answer[0] != command[0] || answer[1] != 0) {
            throw new DfuStreams.Errors.DfuCommandErrorException("The watch refused " + command[0], 4104);
        }
    }

    private void run(GattTask task) throws DfuStreams.Errors.DfuCommandErrorException {
        try {
            // open() starts the task and await blocks on it. A returned TaskException, a timeout
            // and an interrupt all become error 4102, with the message kept.
            TaskException error = task.await(task.open());
            if (error != null) throw new DfuStreams.Errors.DfuCommandErrorException(error.getMessage(), 4102);
        } catch (TimeoutException | InterruptedException e) {
            throw new DfuStreams.Errors.DfuCommandErrorException(e.getMessage(), 4102);
        }
    }
}
