/*
 * A stand-in watch in DFU mode (a device, not rebuilt; test sources only). Its command service
 * (KctLink) takes the DFU commands; by its platform it also serves the update service of SiFli
 * (9), MicroDfu OTA (7) or Goodix (8, see Platform8), answers their protocols from the values its
 * caller gives, and keeps the firmware it received.
 */
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

import app.ota.microdfu.MicroDfuUpdater;
import app.ota.microdfu.Platform8;
import app.ota.microdfu.SifliDfuController;
import ble.sdk.core.GattUuids;

public class DfuWatch extends GattDevice {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");

    public final int platform;
    /** The command service: its handshake and DFU answers. */
    public final KctLink commands = new KctLink(frame -> notify(GattUuids.NOTIFY_CHARACTERISTIC.getUuid(), frame));
    /** The firmware once it came whole, and whether the update ended. */
    public byte[] firmware;
    public boolean ended;
    /** SiFli: the images it received, and the image after whose end it drops the link once (-1: never). */
    public final byte[][] images = new byte[5][];
    public int breakAfterImage = -1;
    public int resumedAtImage = -1;

    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private int expected;
    private byte[] image;
    private int received;
    private int bodies;
    private int imageId;
    private int packetCount;
    private int prn = 1;
    private boolean ongoing;
    private int blockSize = 256;
    private int imageCrc;

    public DfuWatch(String address, String name, int platform) {
        super(address, name, 0xFE59);
        this.platform = platform;
    }

    @Override
    protected void addServices(ShadowBluetoothGatt shadow) {
        shadow.addDiscoverableService(service(shadow, GattUuids.DATA_SERVICE.getUuid(), GattUuids.WRITE_CHARACTERISTIC.getUuid(),
                GattUuids.NOTIFY_CHARACTERISTIC.getUuid(), 0));
        commands.reset();
        if (platform == 9) {
            BluetoothGattService service = new BluetoothGattService(SifliDfuController.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(notifying(SifliDfuController.CHARACTERISTIC_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, shadow));
            shadow.addDiscoverableService(service);
        } else if (platform == 7) {
            BluetoothGattService service = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(notifying(MicroDfuUpdater.OTA_CMD_TX_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, shadow));
            service.addCharacteristic(notifying(MicroDfuUpdater.OTA_DATA_TX_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, shadow));
            service.addCharacteristic(notifying(MicroDfuUpdater.OTA_CMD_RX_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, shadow));
            service.addCharacteristic(notifying(MicroDfuUpdater.OTA_DATA_RX_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, shadow));
            shadow.addDiscoverableService(service);
        } else if (platform == 8) {
            BluetoothGattService service = new BluetoothGattService(Platform8.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(notifying(Platform8.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, shadow));
            service.addCharacteristic(notifying(Platform8.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, shadow));
            shadow.addDiscoverableService(service);
        }
    }

    private BluetoothGattCharacteristic notifying(UUID uuid, int properties, ShadowBluetoothGatt shadow) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            shadow.allowCharacteristicNotification(c);
        }
        characteristics.put(uuid, c);
        return c;
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        try {
            if (characteristic.equals(GattUuids.WRITE_CHARACTERISTIC.getUuid())) {
                commands.onWrite(value);
            } else if (characteristic.equals(SifliDfuController.CHARACTERISTIC_UUID)) {
                onSifli(value);
            } else if (characteristic.equals(MicroDfuUpdater.OTA_CMD_TX_UUID)) {
                onOtaCommand(value);
            } else if (characteristic.equals(MicroDfuUpdater.OTA_DATA_TX_UUID)) {
                onOtaData(value);
            } else if (characteristic.equals(Platform8.WRITE_UUID)) {
                onGoodix(value);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int le(byte[] b, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) v = v << 8 | b[off + i] & 0xFF;
        return v;
    }

    private void keep(byte[] data, int offset) {
        System.arraycopy(data, 0, image, offset, Math.min(data.length, image.length - offset));
    }

    // SiFli: fragments 01 flag len16 body / 01 flag data, body: opcode16 paramLen16 params (little-endian).

    private void onSifli(byte[] packet) {
        if (packet[1] == 0 || packet[1] == 1) {
            incoming.reset();
            expected = le(packet, 2, 2);
            incoming.write(packet, 4, packet.length - 4);
        } else {
            incoming.write(packet, 2, packet.length - 2);
        }
        if (incoming.size() < expected) return;
        byte[] body = incoming.toByteArray();
        int opcode = le(body, 0, 2);
        byte[] p = Arrays.copyOfRange(body, 4, 4 + le(body, 2, 2));
        switch (opcode) {
            case 0:
            case 14:
                sifliReply(1, opcode == 0 && ongoing ? 10 : 0, 0, 0);
                if (opcode == 14) ongoing = false;
                break;
            case 3:
                resumedAtImage = imageId;
                sifliReply(4, 0, bodies, imageId);
                break;
            case 6:
                if (!(ongoing && p[9] == imageId && bodies > 0)) {
                    image = new byte[le(p, 0, 4)];
                    bodies = 0;
                }
                imageId = p[9];
                packetCount = le(p, 4, 4);
                prn = p[8];
                sifliReply(7, 0, 0, 0);
                break;
            case 10: {
                int n = le(p, 2, 2);
                keep(Arrays.copyOfRange(p, 6, 6 + le(p, 4, 2)), (n - 1) * 548);
                bodies = n;
                if (n % prn == 0 || n == packetCount) sifliReply(11, 0, 0, 0);
                break;
            }
            case 8:
                images[imageId] = image;
                ongoing = p[1] != 0;
                if (imageId == breakAfterImage) {
                    breakAfterImage = -1;
                    imageId++;
                    bodies = 0;
                    disconnect();
                } else {
                    sifliReply(9, 0, 0, 0);
                }
                break;
            case 12:
                ended = true;
                break;
            default:
                break;
        }
    }

    private void sifliReply(int event, int status, int bodyIndex, int imageId) {
        notify(SifliDfuController.CHARACTERISTIC_UUID, (byte) 1, (byte) 0, (byte) 11, (byte) 0, (byte) event, (byte) 0, (byte) 0, (byte) 0,
                (byte) status, (byte) 0, (byte) 0, (byte) 0, (byte) bodyIndex, (byte) (bodyIndex >> 8), (byte) imageId);
    }

    // MicroDfu OTA: commands on ff01 (01 ping; 0B/0C load: type, address, length; 00000000 reset),
    // answers on ff03 (ping) and ff04 (op and block size; 0D 00 for each block of data on ff02).

    private void onOtaCommand(byte[] command) {
        if (command.length == 4 && KctLink.get32(command, 0) == 0) {
            ended = true;
            main.post(this::disconnect);
        } else if (command[0] == 0x01) {
            notify(MicroDfuUpdater.OTA_CMD_RX_UUID, (byte) 0x01);
        } else if (command[0] == 0x0B || command[0] == 0x0C) {
            image = new byte[KctLink.get32(command, 6)];
            received = 0;
            notify(MicroDfuUpdater.OTA_DATA_RX_UUID, command[0], (byte) (blockSize >> 24), (byte) (blockSize >> 16), (byte) (blockSize >> 8), (byte) blockSize);
        }
    }

    private void onOtaData(byte[] data) {
        keep(data, received);
        received += data.length;
        if (received == image.length) firmware = image;
        if (received % blockSize == 0 || received == image.length) notify(MicroDfuUpdater.OTA_DATA_RX_UUID, (byte) 0x0D, (byte) 0);
    }

    // Goodix (platform 8): 01 size crc32 (big-endian) starts, 02 data appends, 03 ends; each answered with its op and 0 (ok).

    private void onGoodix(byte[] command) {
        if (command[0] == 0x01) {
            image = new byte[KctLink.get32(command, 1)];
            imageCrc = KctLink.get32(command, 5);
            received = 0;
        } else if (command[0] == 0x02) {
            keep(Arrays.copyOfRange(command, 1, command.length), received);
            received += command.length - 1;
        } else if (command[0] == 0x03) {
            CRC32 crc = new CRC32();
            crc.update(image);
            boolean whole = received == image.length && (int) crc.getValue() == imageCrc;
            if (whole) firmware = image;
            ended = whole;
            notify(Platform8.NOTIFY_UUID, command[0], (byte) (whole ? 0 : 1));
            return;
        }
        notify(Platform8.NOTIFY_UUID, command[0], (byte) 0);
    }
}
