/*
 * Stand-in FUNDO/OPLAYER watch: a device, not rebuilt (a GattDevice on Robolectric's shadows). It
 * decodes each frame the app writes (0xBA, flags, length, CRC-8, order id, then group, key and
 * payload) and answers by the same protocol from the values its caller gives it. It also sends the
 * watch's own frames: find phone, music keys, camera and live values. It takes a dial file in flash
 * packs, and a firmware image on its PXI or Realtek update service, and checks each by its CRC-32;
 * as a legacy Nordic DFU bootloader it takes the real Nordic library's update to its end.
 */
package standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.realsil.sdk.dfu.utils.DfuAdapter;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.ota.pxi.PxiOtaManager;
import ble.sdk.core.GattUuids;

public class FundoWatch extends GattDevice {
    public static final UUID WRITE_UUID = UUID.fromString("0000fd11-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fd12-0000-1000-8000-00805f9b34fb");
    static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    static final UUID DFU_CONTROL_POINT_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    static final UUID DFU_PACKET_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    static final UUID DFU_VERSION_UUID = UUID.fromString("00001534-1212-efde-1523-785feabcd123");
    static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    // What the watch holds; its caller fills these.
    public int battery = 80;
    public int batteryState;
    public int[] version = {1, 0, 0};
    public int screen;
    public int flash;
    /** True: it answers the pair check with its bound phone and its MAC; false: it does not pair. */
    public boolean pairing;
    /** Whether it is bound, and to which phone (six bytes). */
    public boolean bound;
    public byte[] boundPhone = new byte[6];
    /** The MAC it reports on the pair check; its own address unless set. */
    public String reportedMac;
    /** Whether it takes custom dials: it reports them, and takes or refuses a dial file. */
    public boolean dialSupport = true;
    public int dialType;
    public final Map<LocalDate, int[]> stepsPerHour = new HashMap<>();
    /** Sleep segments of the night that starts on the day: {mode, hour, minute}. */
    public final Map<LocalDate, List<int[]>> sleep = new HashMap<>();
    /** {hour, minute, second, bpm}. */
    public final Map<LocalDate, List<int[]>> heartRates = new HashMap<>();
    /** {hour, minute, second, percent}. */
    public final Map<LocalDate, List<int[]>> bloodOxygen = new HashMap<>();
    /** {hour, minute, whole degrees, tenths}. */
    public final Map<LocalDate, List<int[]>> temperatures = new HashMap<>();
    /** {type, hour, minute, second, seconds, metres, calories, steps, max, average and min heart rate}. */
    public final Map<LocalDate, List<int[]>> sports = new HashMap<>();
    // Settings, as the app's frames set them.
    public byte[] alarms = new byte[25];
    public byte[] sedentary = new byte[8];
    public byte[] drink = new byte[8];
    public byte[] wrist = new byte[3];
    public byte[] setting = new byte[4];
    public byte[] temperatureTimer = {1, 8, 0, 22, 0, 60};
    public int unit;
    /** The dial file as the app pushed it, pack by pack, and whether its CRC-32 (first 4 bytes, low first) held. */
    public byte[] dialFile;
    public boolean dialFileValid;
    /** The last firmware image an update sent, once its end came. */
    public byte[] firmwareImage;
    /** What a Nordic DFU sent: the init packet and the image, and whether it asked to activate it. */
    public byte[] dfuInitPacket;
    public byte[] dfuImage;
    public boolean dfuActivated;
    private final ByteArrayOutputStream dfuPackets = new ByteArrayOutputStream();
    private int dfuStep;
    private int dfuImageSize;
    private final ByteArrayOutputStream flashPacks = new ByteArrayOutputStream();
    /** The last payload of each frame the app sent, by "group/key". */
    public final Map<String, byte[]> received = new LinkedHashMap<>();

    private final ByteArrayOutputStream firmware = new ByteArrayOutputStream();

    /** The KCT data service it also serves. */
    public final KctLink kct = new KctLink(frame -> notify(GattUuids.NOTIFY_CHARACTERISTIC.getUuid(), frame));

    public FundoWatch(String address, String name, int serviceUuid16) {
        super(address, name, serviceUuid16);
    }

    /** Its services: the frame link, the PXI and Realtek update services and a legacy Nordic DFU bootloader. */
    @Override
    protected void addServices(ShadowBluetoothGatt shadow) {
        shadow.addDiscoverableService(service(shadow, UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", serviceUuid16)),
                WRITE_UUID, NOTIFY_UUID, 0));
        shadow.addDiscoverableService(service(shadow, PxiOtaManager.SERVICE_UUID, PxiOtaManager.DATA_UUID, PxiOtaManager.CONTROL_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        shadow.addDiscoverableService(service(shadow, DfuAdapter.SERVICE_UUID, DfuAdapter.DATA_UUID, DfuAdapter.CONTROL_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE));
        BluetoothGattService dfu = service(shadow, DFU_SERVICE_UUID, DFU_PACKET_UUID, DFU_CONTROL_POINT_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristics.get(DFU_PACKET_UUID).setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristics.get(DFU_CONTROL_POINT_UUID).addDescriptor(new BluetoothGattDescriptor(CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        // The bootloader's version, 0.8, whatever a reader cleared before it reads.
        BluetoothGattCharacteristic version = new BluetoothGattCharacteristic(DFU_VERSION_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ) {
            @Override
            public byte[] getValue() {
                setValue(new byte[]{8, 0});
                return super.getValue();
            }
        };
        dfu.addCharacteristic(version);
        shadow.addDiscoverableService(dfu);
        shadow.addDiscoverableService(service(shadow, GattUuids.DATA_SERVICE.getUuid(), GattUuids.WRITE_CHARACTERISTIC.getUuid(),
                GattUuids.NOTIFY_CHARACTERISTIC.getUuid(), 0));
        kct.reset();
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (characteristic.equals(GattUuids.WRITE_CHARACTERISTIC.getUuid())) {
            try {
                kct.onWrite(value);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } else if (characteristic.equals(WRITE_UUID)) {
            onFrame(value);
        } else if (characteristic.equals(PxiOtaManager.CONTROL_UUID) || characteristic.equals(DfuAdapter.CONTROL_UUID)) {
            onOtaControl(characteristic, value);
        } else if (characteristic.equals(DFU_CONTROL_POINT_UUID)) {
            onDfuControl(value);
        } else if (characteristic.equals(DFU_PACKET_UUID)) {
            dfuPackets.write(value, 0, value.length);
            if (dfuStep == 3 && dfuPackets.size() == dfuImageSize) {
                dfuImage = dfuPackets.toByteArray();
                // The image is answered with success as soon as its byte count reaches the
                // announced size; its content is not checked at this point.
                notify(DFU_CONTROL_POINT_UUID, (byte) 0x10, (byte) 3, (byte) 1);
            } else if (dfuStep == 1 && dfuPackets.size() == 12) {
                byte[] sizes = dfuPackets.toByteArray();
                // Only the application size (bytes 8 to 11 of the size packet) becomes the
                // expected image length here, and the softdevice and bootloader sizes are dropped.
                // The legacy Nordic bootloader instead expects the image to be the sum of all
                // three sizes.
                dfuImageSize = (sizes[8] & 0xFF) | (sizes[9] & 0xFF) << 8 | (sizes[10] & 0xFF) << 16 | (sizes[11] & 0xFF) << 24;
                notify(DFU_CONTROL_POINT_UUID, (byte) 0x10, (byte) 1, (byte) 1);
            }
        } else if (characteristic.equals(PxiOtaManager.DATA_UUID) || characteristic.equals(DfuAdapter.DATA_UUID)) {
            firmware.write(value, 0, value.length);
            notify(characteristic.equals(PxiOtaManager.DATA_UUID) ? PxiOtaManager.CONTROL_UUID : DfuAdapter.CONTROL_UUID,
                    le(2, firmware.size()));
        }
    }

    /**
     * The legacy Nordic DFU bootloader's control point: 1 start (the sizes follow on the packet
     * point), 2 init packet (0 start, 1 complete), 3 receive the image, 4 validate, 5 activate and
     * reset. Each step is answered [0x10, op, 1].
     */
    private void onDfuControl(byte[] value) {
        switch (value[0]) {
            case 1:
            case 3:
                // The image type byte that follows the START opcode is ignored here, unlike the
                // legacy Nordic bootloader, which uses it to decide which sizes apply.
                dfuStep = value[0];
                dfuPackets.reset();
                break;
            case 2:
                if (value[1] == 0) {
                    dfuStep = 2;
                    dfuPackets.reset();
                } else {
                    dfuInitPacket = dfuPackets.toByteArray();
                    notify(DFU_CONTROL_POINT_UUID, (byte) 0x10, (byte) 2, (byte) 1);
                }
                break;
            case 4:
                // Validate always answers success (status 1) in this stub. The legacy Nordic
                // bootloader checks the received image against what the init packet describes and
                // can answer an error status.
                notify(DFU_CONTROL_POINT_UUID, (byte) 0x10, (byte) 4, (byte) 1);
                break;
            case 5:
                dfuActivated = true;
                main.post(this::disconnect);
                break;
            // Opcodes 6 (reset), 7 (report received size) and 8 (packet receipt notification
            // request) fall here and get nothing. The legacy Nordic bootloader answers 7 with the
            // received size and, after 8, sends 0x11 notifications every N packets, which this
            // stub never sends.
            default:
                break;
        }
    }

    /** [1, size] starts an image, [3, CRC-32] ends it: the watch checks and keeps it. */
    private void onOtaControl(UUID control, byte[] value) {
        if (value[0] == 1) {
            firmware.reset();
            notify(control, (byte) 1, (byte) 0);
        } else if (value[0] == 3) {
            firmwareImage = firmware.toByteArray();
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(firmwareImage);
            boolean valid = (int) crc.getValue() == ((value[1] & 0xFF) | (value[2] & 0xFF) << 8 | (value[3] & 0xFF) << 16 | (value[4] & 0xFF) << 24);
            notify(control, (byte) 3, (byte) (valid ? 0 : 1));
        }
    }

    private static byte[] le(int code, int value) {
        return new byte[]{(byte) code, (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** Sends one of the watch's own frames to the app. */
    public void send(int group, int key, byte... payload) {
        byte[] body = new byte[payload.length + 5];
        body[0] = (byte) group;
        body[2] = (byte) key;
        body[4] = (byte) payload.length;
        System.arraycopy(payload, 0, body, 5, payload.length);
        byte[] frame = new byte[body.length + 8];
        frame[0] = (byte) 0xBA;
        frame[1] = 0x20;
        frame[2] = (byte) (body.length >> 8);
        frame[3] = (byte) body.length;
        frame[5] = (byte) crc8(body);
        System.arraycopy(body, 0, frame, 8, body.length);
        notify(NOTIFY_UUID, frame);
    }

    public void liveHeartRate(int bpm) {
        send(4, 0xAB, (byte) bpm);
    }

    /** Steps, then calories and distance as big-endian floats. */
    public void liveSteps(int steps, float calories, float distance) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int4(out, steps);
        int4(out, Float.floatToIntBits(calories));
        int4(out, Float.floatToIntBits(distance));
        send(4, 0xAC, out.toByteArray());
    }

    public void findPhone() {
        send(0x0D, 2);
    }

    /** 4 or 5 play or pause, 6 next, 7 previous. */
    public void musicKey(int key) {
        send(0x0D, key);
    }

    /** 0x46 opens the phone's camera, 0x47 takes a photo, 0x48 leaves the camera. */
    public void cameraKey(int key) {
        send(4, key);
    }

    static int crc8(byte[] bytes) {
        int crc = 0xFF;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xB8 : crc >> 1;
            }
        }
        return crc;
    }

    /** CRC-32 of the file past its first 4 bytes. */
    private static int crc32(byte[] file) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(file, 4, file.length - 4);
        return (int) crc.getValue();
    }

    private void onFrame(byte[] frame) {
        if (frame.length < 13 || (frame[0] & 0xFF) != 0xBA) {
            return;
        }
        int length = (frame[2] & 0xFF) << 8 | (frame[3] & 0xFF);
        byte[] body = new byte[length];
        System.arraycopy(frame, 8, body, 0, length);
        if (length <= 200 && crc8(body) != (frame[5] & 0xFF)) {
            return;
        }
        int group = body[0] & 0xFF;
        int key = body[2] & 0xFF;
        byte[] payload = new byte[body.length - 5];
        System.arraycopy(body, 5, payload, 0, payload.length);
        received.put(group + "/" + key, payload);
        answer(group, key, payload);
    }

    private void answer(int group, int key, byte[] p) {
        switch (group << 8 | key) {
            case 0x8301:
                if (!pairing) {
                    send(0x83, 1);
                } else {
                    // An unbound watch answers all zeros: it asks to be bound.
                    byte[] reply = new byte[12];
                    if (bound) {
                        System.arraycopy(boundPhone, 0, reply, 0, 6);
                        System.arraycopy(macBytes(reportedMac != null ? reportedMac : address), 0, reply, 6, 6);
                    }
                    send(0x83, 2, reply);
                }
                break;
            case 0x0444: {
                // Bind: the phone's id, then the MAC the phone took for this watch.
                byte[] mac = new byte[6];
                System.arraycopy(p, 6, mac, 0, 6);
                boolean mine = java.util.Arrays.equals(mac, macBytes(address));
                if (mine) {
                    System.arraycopy(p, 0, boundPhone, 0, 6);
                    bound = true;
                }
                send(4, 0x45, (byte) (mine ? 0 : 1));
                break;
            }
            case 0x044A:
                bound = false;
                break;
            case 0x0112: {
                byte[] reply = new byte[11];
                reply[0] = (byte) version[0];
                reply[1] = (byte) version[1];
                reply[2] = (byte) version[2];
                reply[3] = (byte) screen;
                reply[4] = (byte) (flash >> 16);
                reply[5] = (byte) (flash >> 8);
                reply[6] = (byte) flash;
                send(1, 0x13, reply);
                break;
            }
            case 0x0227:
                setting = p.clone();
                send(2, 0x27);
                break;
            case 0x0220:
                send(2, 0x20);
                break;
            case 0x0201:
                unit = p[0];
                break;
            case 0x0221:
                alarms = p.clone();
                break;
            case 0x0225:
                sedentary = p.clone();
                break;
            case 0x0228:
                drink = p.clone();
                break;
            case 0x0D01:
                wrist = p.clone();
                break;
            case 0x1206:
                temperatureTimer = p.clone();
                break;
            case 0x1208:
                send(0x12, 9, temperatureTimer);
                break;
            case 0x022E:
                send(2, 0x2F, settings());
                break;
            case 0x1605:
                send(0x16, 6, (byte) dialType);
                break;
            case 0x1601:
                send(0x16, 2, (byte) 0, (byte) 0, (byte) (dialSupport ? 1 : 0));
                break;
            case 0x0440:
                send(4, 0x41, (byte) battery, (byte) batteryState);
                break;
            case 0x0AA6:
                send(10, 0xA7);
                break;
            case 0x0AA0:
                history(p[0], LocalDate.of(2000 + p[1], p[2], p[3]));
                break;
            case 0x1401:
                flashPacks.reset();
                send(0x14, 2, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) (dialSupport ? 1 : 0));
                break;
            case 0x1403: {
                int sum = (p[0] & 0xFF) << 8 | (p[1] & 0xFF);
                int index = (p[2] & 0xFF) << 8 | (p[3] & 0xFF);
                flashPacks.write(p, 4, p.length - 4);
                if (index == sum - 1) {
                    dialFile = flashPacks.toByteArray();
                    dialFileValid = crc32(dialFile) == ((dialFile[0] & 0xFF) | (dialFile[1] & 0xFF) << 8
                            | (dialFile[2] & 0xFF) << 16 | (dialFile[3] & 0xFF) << 24);
                }
                send(0x14, 4, p[0], p[1], p[2], p[3], (byte) 1);
                break;
            }
            case 0x1201:
                temperatureHistory(LocalDate.of(2000 + p[0], p[1], p[2]));
                break;
            default:
                break;
        }
    }

    /** The app asks for one kind of history of a day: 1 sleep, 2 steps, 3 heart rate, 4 sport, 6 blood oxygen. */
    private void history(int kind, LocalDate day) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (kind) {
            case 1:
                date(out, day);
                for (int[] segment : sleep.getOrDefault(day, new ArrayList<>())) {
                    out.write(segment[0]);
                    out.write(segment[1]);
                    out.write(segment[2]);
                }
                send(10, 0xA2, out.toByteArray());
                break;
            case 2: {
                date(out, day);
                out.write(0);
                int[] steps = stepsPerHour.get(day);
                for (int hour = 0; hour < 24; hour++) {
                    if (steps == null || steps[hour] == 0) {
                        int4(out, -1);
                    } else {
                        int4(out, steps[hour]);
                    }
                }
                send(10, 0xA3, out.toByteArray());
                break;
            }
            case 3:
                timed(out, day, heartRates.get(day));
                send(10, 0xA4, out.toByteArray());
                break;
            case 4:
                for (int[] s : sports.getOrDefault(day, new ArrayList<>())) {
                    out.write(s[0]);
                    date(out, day);
                    out.write(s[1]);
                    out.write(s[2]);
                    out.write(s[3]);
                    int4(out, s[4]);
                    int4(out, s[5]);
                    int4(out, s[6]);
                    int4(out, s[7]);
                    out.write(s[8]);
                    out.write(s[9]);
                    out.write(s[10]);
                    out.write(new byte[49 - 26], 0, 49 - 26);
                }
                send(10, 0xA5, out.toByteArray());
                break;
            case 6:
                timed(out, day, bloodOxygen.get(day));
                send(10, 0xAF, out.toByteArray());
                break;
            default:
                send(10, 0xAD);
                break;
        }
    }

    private void temperatureHistory(LocalDate day) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        date(out, day);
        out.write(0);
        for (int[] t : temperatures.getOrDefault(day, new ArrayList<>())) {
            out.write(t[0]);
            out.write(t[1]);
            out.write(t[2]);
            out.write(t[3]);
        }
        send(0x12, 2, out.toByteArray());
    }

    /** Records of year, month, day, hour, minute, second and a value. */
    private static void timed(ByteArrayOutputStream out, LocalDate day, List<int[]> records) {
        if (records == null) {
            return;
        }
        for (int[] r : records) {
            date(out, day);
            out.write(r[0]);
            out.write(r[1]);
            out.write(r[2]);
            out.write(r[3]);
        }
    }

    /** The 79-byte settings body less its 5-byte header: alarms, sedentary, user, unit, ..., wrist. */
    private byte[] settings() {
        byte[] s = new byte[74];
        System.arraycopy(alarms, 0, s, 0, 25);
        System.arraycopy(sedentary, 0, s, 25, 8);
        s[41] = (byte) unit;
        System.arraycopy(setting, 0, s, 53, Math.min(4, setting.length));
        System.arraycopy(drink, 0, s, 57, 8);
        System.arraycopy(wrist, 0, s, 71, 3);
        return s;
    }

    private static void date(ByteArrayOutputStream out, LocalDate day) {
        out.write(day.getYear() - 2000);
        out.write(day.getMonthValue());
        out.write(day.getDayOfMonth());
    }

    private static void int4(ByteArrayOutputStream out, int value) {
        out.write(value >> 24);
        out.write(value >> 16);
        out.write(value >> 8);
        out.write(value);
    }

    private static byte[] macBytes(String mac) {
        String hex = mac.replace(":", "");
        byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
