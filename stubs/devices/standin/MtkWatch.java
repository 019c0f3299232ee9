/*
 * A stand-in MediaTek watch (a device, not rebuilt; test sources only). It connects to the phone's
 * SPP server and talks in the wearable SDK's frames (length, then the text): it sends its
 * version, answers the music and watch-app messages and the KCT_PEDOMETER packets from the values
 * its caller gives, and keeps what the phone sent. Over GATT it serves its battery level and
 * pedometer, and as a client it uses the phone's GATT servers (find my phone, current time, time
 * format).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;

import com.mediatek.leprofiles.BleGattUuid;
import com.mediatek.wearable.WearableManager;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Combines two links. link opens an SPP socket through the shadow adapter, a daemon thread reads
 * length-prefixed messages and posts each to the main thread for onMessage, and send writes the
 * same framing. Over GATT it inherits GattDevice's connection handling and adds battery and
 * pedometer services; as a client it finds the phone's servers in PhoneGattServers.
 */
public class MtkWatch extends GattDevice {
    static final UUID PEDOMETER_SERVICE = UUID.fromString("000018aa-0000-1000-8000-00805f9b34fb");
    static final UUID PEDOMETER_CHAR = UUID.fromString("00002aaa-0000-1000-8000-00805f9b34fb");

    // What the watch holds; its caller fills these.
    public int version = 340;
    public int battery = 70;
    /** The codes it answers the watch-app requests with, in order. */
    public final LinkedList<Integer> vxpReplies = new LinkedList<>();
    /** Its answers to KCT_PEDOMETER packets, by the packet's first two fields ("SET,10"). */
    public final Map<String, String> pedometerReplies = new HashMap<>();
    /** What the phone sent: each message's text, and the watch apps it was given (name, bytes). */
    public final List<String> received = new ArrayList<>();
    public final Map<String, byte[]> apps = new HashMap<>();
    /** The pedometer commands the phone wrote. */
    public final List<byte[]> pedometerCommands = new ArrayList<>();

    private DataOutputStream out;
    private String installing;

    public MtkWatch(String address, String name) {
        super(address, name, 0x18A0);
    }

    @Override
    protected void addServices(ShadowBluetoothGatt shadow) {
        BluetoothGattService battery = new BluetoothGattService(BleGattUuid.Service.BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(BleGattUuid.Char.BATTERY_LEVEL,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ) {
            @Override
            public byte[] getValue() {
                if (super.getValue() == null) setValue(new byte[]{(byte) MtkWatch.this.battery});
                return super.getValue();
            }
        };
        level.addDescriptor(new BluetoothGattDescriptor(BleGattUuid.Desc.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        battery.addCharacteristic(level);
        shadow.allowCharacteristicNotification(level);
        characteristics.put(BleGattUuid.Char.BATTERY_LEVEL, level);
        shadow.addDiscoverableService(battery);
        shadow.addDiscoverableService(service(shadow, PEDOMETER_SERVICE, UUID.randomUUID(), PEDOMETER_CHAR, BluetoothGattCharacteristic.PROPERTY_WRITE));
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (characteristic.equals(PEDOMETER_CHAR)) pedometerCommands.add(value);
    }

    /** Connects to the phone's SPP server and sends its version. */
    public void link() throws Exception {
        BluetoothSocket socket = shadowOf(BluetoothAdapter.getDefaultAdapter()).addIncomingRfcommConnection(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address), WearableManager.SPP_UUID);
        out = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
        DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    byte[] message = new byte[in.readInt()];
                    in.readFully(message);
                    main.post(() -> onMessage(message));
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        send("wearable version " + version);
    }

    /** Sends one message to the phone. */
    public void send(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        try {
            out.writeInt(bytes.length);
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void onMessage(byte[] message) {
        String text = new String(message, StandardCharsets.UTF_8);
        received.add(text);
        String[] w = text.split(" ", 6);
        if (w[0].equals("mre_installer") && w.length == 6) {
            onInstaller(Integer.parseInt(w[2]), Integer.parseInt(w[3]), w[5], message);
        } else if (w[0].equals("KCT_PEDOMETER") && w.length == 6) {
            String[] fields = w[5].split(",", 3);
            String reply = pedometerReplies.get(fields[0] + "," + (fields.length > 1 ? fields[1] : ""));
            if (reply != null) send("KCT_PEDOMETER kct_pedometer 0 0 " + reply.length() + " " + reply);
        }
    }

    /** The watch-app installer: an install comes in two parts, the name and then the file. */
    private void onInstaller(int id, int index, String data, byte[] message) {
        if (id == 9) {
            send("mre_installer 9");
        } else if ((id == 0 || id == -3) && index == 0) {
            installing = data.split(" ", 2)[1];
        } else if ((id == 0 || id == -3) && index == 1) {
            int header = new String(message, StandardCharsets.UTF_8).split(" ", 6)[5].length();
            apps.put(installing, java.util.Arrays.copyOfRange(message, message.length - header, message.length));
            send("mre_installer " + vxpReplies.poll());
        } else {
            if (id == -1) apps.remove(data.split(" ", 2)[1].trim());
            send("mre_installer " + vxpReplies.poll());
        }
    }

    public void notifyBattery(int level) {
        battery = level;
        notify(BleGattUuid.Char.BATTERY_LEVEL, (byte) level);
    }

    /** The day's steps as the pedometer service sends them: type 10, one message, little-endian fields. */
    public void notifySteps(int steps, int calories, int metres) {
        java.nio.ByteBuffer record = java.nio.ByteBuffer.allocate(20).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        record.putShort(0, (short) 10).putShort(2, (short) 1).putInt(6, steps).putInt(14, calories).putShort(18, (short) metres);
        notify(PEDOMETER_CHAR, record.array());
    }

    /** As a GATT client of the phone: the server that has the service. */
    private static BluetoothGattServer server(UUID service) {
        synchronized (PhoneGattServers.servers) {
            for (BluetoothGattServer s : PhoneGattServers.servers) {
                if (s.getService(service) != null) return s;
            }
        }
        throw new IllegalStateException("no server with " + service);
    }

    private BluetoothDevice me() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    /** Connects to the phone's server of the service and asks its callback to read; gives the response. */
    public byte[] readPhone(UUID service, UUID characteristic) {
        BluetoothGattServer s = server(service);
        // Unlike a real client, each read reports a fresh connection and calls the server's
        // callback directly on the calling thread, so the response is already recorded when the
        // next lines fetch it.
        shadowOf(s).getGattServerCallback().onConnectionStateChange(me(), 0, BluetoothProfile.STATE_CONNECTED);
        shadowOf(s).clearResponses();
        shadowOf(s).getGattServerCallback().onCharacteristicReadRequest(me(), 1, 0, s.getService(service).getCharacteristic(characteristic));
        List<byte[]> responses = shadowOf(s).getResponses();
        return responses.isEmpty() ? null : responses.get(responses.size() - 1);
    }

    /** Turns on the phone's notifications of the characteristic (its CCCD). */
    public void subscribePhone(UUID service, UUID characteristic) {
        BluetoothGattServer s = server(service);
        BluetoothGattDescriptor cccd = s.getService(service).getCharacteristic(characteristic).getDescriptor(BleGattUuid.Desc.CLIENT_CHARACTERISTIC_CONFIG);
        // Request ids are fixed in this stub (1 for reads, 2 for descriptor writes, 3 for writes),
        // whereas the real stack assigns one per request.
        shadowOf(s).getGattServerCallback().onDescriptorWriteRequest(me(), 2, cccd, false, true, 0, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** Writes to the phone's characteristic without response. */
    public void writePhone(UUID service, UUID characteristic, byte... value) {
        BluetoothGattServer s = server(service);
        shadowOf(s).getGattServerCallback().onCharacteristicWriteRequest(me(), 3, s.getService(service).getCharacteristic(characteristic),
                false, false, 0, value);
    }
}
