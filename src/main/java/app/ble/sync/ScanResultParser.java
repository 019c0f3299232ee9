/*
 * Classifies one BLE scan result and posts it on the default EventBus as a SCAN_RESULT BusEvent
 * carrying a BluetoothDeviceInfo, unless its type is DEVICE_UNKNOWN. A name is settled first: the
 * device's own name or, when that is empty, a name taken from the raw advertisement bytes. If the
 * first manufacturer-data key equals the FITCLOUD id, the type is DEVICE_FITCLOUD at once.
 * Otherwise the raw bytes are walked again to collect service UUIDs, which are matched against the
 * known service UUIDs in a fixed order.
 */
package app.ble.sync;

import android.util.SparseArray;

import app.device.DeviceUuids;
import app.core.main.event.BusEvent;
import app.util.AppHelper;
import app.core.main.util.AppLog;
import app.util.ble.AdvertisedData;
import com.dradanor.orunningplus.bean.BluetoothDeviceInfo;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanRecord;
import com.polidea.rxandroidble2.scan.ScanResult;

import org.greenrobot.eventbus.EventBus;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

public final class ScanResultParser implements Runnable {
    public final ScanResult scanResult;
    public final ScanSession session;

    @Override // java.lang.Runnable
    public final void run() {
        BluetoothDeviceInfo bluetoothDeviceInfo = null;
        BluetoothStatusListener bluetoothStatusListener = this.session.listener;
        // Throws NullPointerException when the session has no listener, before any parsing
        // happens.
        Objects.requireNonNull(bluetoothStatusListener);
        ScanRecord scanRecord = scanResult.getScanRecord();
        SparseArray<byte[]> manufacturerSpecificData = scanRecord.getManufacturerSpecificData();
        RxBleDevice bleDevice = scanResult.getBleDevice();
        String name = bleDevice.getName();
        if (name == null || name.length() == 0) {
            // no name from the device: read it from the advertised data
            ScanRecord advertisedRecord = scanResult.getScanRecord();
            byte[] bytes = advertisedRecord.getBytes();
            ArrayList<UUID> advertisedUuids = new ArrayList<>();
            AdvertisedData advertisedData;
            if (bytes != null) {
                // Little-endian order makes getShort and getLong treat the first byte they read as
                // the least significant.
                ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
                String localName = null;
                // Each entry is one length byte, one type byte and length-1 data bytes; an entry
                // is only started when at least three bytes remain.
                while (buffer.remaining() > 2) {
                    int length = buffer.get() & 0xFF;
                    // A zero length, or one longer than what remains, ends the walk and keeps
                    // whatever name and UUIDs were already read.
                    if (length == 0 || length > buffer.remaining()) {
                        break;
                    }
                    byte type = buffer.get();
                    int dataEnd = buffer.position() + length - 1;
                    if (type != 2 && type != 3) {
                        if (type != 6 && type != 7) {
                            // Types other than 2, 3, 6, 7 and 9 are skipped by jumping over their
                            // data bytes.
                            if (type != 9) {
                                ((Buffer) buffer).position(buffer.position() + length - 1);
                                continue;
                            }
                            // Removes the type byte from the count; for example, length 6 leaves
                            // five name bytes.
                            length--;
                            byte[] nameBytes = new byte[length];
                            buffer.get(nameBytes);
                            try {
                                StringBuffer nameBuffer = new StringBuffer();
                                // Each byte becomes one char, and reading stops at the first zero
                                // byte, so a name padded with zeros is cut at the padding.
                                for (int i = 0; i < length; i++) {
                                    byte character = nameBytes[i];
                                    if (character == 0) {
                                        break;
                                    }
                                    nameBuffer.append((char) character);
                                }
                                localName = nameBuffer.toString();
                                continue;
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                continue;
                            }
                        }
                        // Types 6 and 7 hold 16-byte values, each read as the low long and then
                        // the high long; length 17 yields one UUID and length 33 yields two.
                        while (length >= 17) {
                            long leastSignificant = buffer.getLong();
                            long mostSignificant = buffer.getLong();
                            advertisedUuids.add(new UUID(mostSignificant, leastSignificant));
                            length -= 16;
                        }
                        ((Buffer) buffer).position(dataEnd);
                        continue;
                    }
                    // Types 2 and 3 hold two-byte values, each expanded into a full UUID through
                    // the format pattern; length 5 reads two values (5, then 3, then 1 ends the
                    // loop).
                    while (length >= 3) {
                        advertisedUuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Short.valueOf(buffer.getShort()))));
                        length -= 2;
                    }
                    ((Buffer) buffer).position(dataEnd);
                }
                advertisedData = new AdvertisedData(advertisedUuids, localName);
            } else {
                advertisedData = new AdvertisedData(advertisedUuids, null);
            }
            // Stays null when there is no type 9 entry; only the name from this pass is used
            // further on.
            name = advertisedData.name;
        }
        if (manufacturerSpecificData != null && manufacturerSpecificData.size() > 0) {
            // Only the first manufacturer key is compared, so any later manufacturer entry is
            // never considered.
            int keyAt = manufacturerSpecificData.keyAt(0);
            DeviceUuids.Companion companion = DeviceUuids.Companion;
            if (keyAt == DeviceUuids.FITCLOUD_MANUFACTURER_ID) {
                if (!(name == null || name.length() == 0)) {
                    bluetoothDeviceInfo = new BluetoothDeviceInfo(scanResult, "DEVICE_FITCLOUD", false, name, null, 16, null);
                } else {
                    bluetoothDeviceInfo = new BluetoothDeviceInfo(scanResult, "DEVICE_FITCLOUD", false, null, null, 28, null);
                }
            }
        }
        if (bluetoothDeviceInfo == null) {
            ScanRecord serviceRecord = scanResult.getScanRecord();
            byte[] serviceBytes = serviceRecord.getBytes();
            ArrayList<UUID> serviceUuids = new ArrayList<>();
            // A missing byte array becomes an empty buffer, so no UUIDs are found and the device
            // ends up as DEVICE_UNKNOWN.
            ByteBuffer buffer = ByteBuffer.wrap(serviceBytes != null ? serviceBytes : new byte[0]).order(ByteOrder.LITTLE_ENDIAN);
            while (buffer.hasRemaining()) {
                int length = buffer.get() & 0xFF;
                // Stops on a zero length or on an entry that would run past the end.
                if (buffer.remaining() < length || length == 0) {
                    break;
                }
                byte type = buffer.get();
                if (type != -1) {
                    if (type == 2 || type == 3) {
                        // Here length still counts the type byte, and there is no repositioning
                        // afterwards, so the next header is read right after the last value
                        // consumed; length 3 reads one value.
                        while (length >= 2) {
                            serviceUuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Short.valueOf(buffer.getShort()))));
                            length -= 2;
                        }
                        continue;
                    } else if (type == 6 || type == 7) {
                        // The same scheme for 16-byte values: length 17 reads one UUID and leaves
                        // the position just after it.
                        while (length >= 16) {
                            long leastSignificant = buffer.getLong();
                            long mostSignificant = buffer.getLong();
                            serviceUuids.add(new UUID(mostSignificant, leastSignificant));
                            length -= 16;
                        }
                        continue;
                    }
                } else if (length == 9) {
                    serviceUuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", Short.valueOf(buffer.getShort()))));
                    ((Buffer) buffer).position(buffer.position() + 6);
                    continue;
                }
                ((Buffer) buffer).position((buffer.position() + length) - 1);
            }
            AppLog.AppLogger logger = AppLog.logger;
            StringBuilder parseLog = AppHelper.newBuilderFrom("解析設備 ");
            RxBleDevice parsedDevice = scanResult.getBleDevice();
            logger.log(parseLog.append(parsedDevice.getName()).append("  ").append(serviceUuids).toString());
            DeviceUuids.Companion uuidsCompanion = DeviceUuids.Companion;
            // The OPLAYER branch keeps this default whether or not the extra UUID is present;
            // hasExtraService becomes true only when both OPLAYER UUIDs appear.
            String deviceType = "DEVICE_OPLAYER";
            boolean hasExtraService;
            // Checks run in a fixed order, UET, FUNDO, OPLAYER and then CRP, so a device that
            // advertises several known services takes the first match.
            if (serviceUuids.contains(DeviceUuids.UET_SERVICE_UUID)) {
                StringBuilder uetLog = AppHelper.newBuilderFrom(" 识别设备 UET 设备  ");
                RxBleDevice uetDevice = scanResult.getBleDevice();
                logger.log(uetLog.append(uetDevice.getName()).append("  ").append(serviceUuids).toString());
                deviceType = "DEVICE_UET";
                hasExtraService = false;
            } else if (serviceUuids.contains(DeviceUuids.FUNDO_SERVICE_UUID)) {
                StringBuilder fundoLog = AppHelper.newBuilderFrom(" 识别设备 FUNDO 设备  ");
                RxBleDevice fundoDevice = scanResult.getBleDevice();
                StringBuilder fundoNameLog = fundoLog.append(fundoDevice.getName()).append("  ");
                RxBleDevice fundoMacDevice = scanResult.getBleDevice();
                logger.log(fundoNameLog.append(fundoMacDevice.getMacAddress()).toString());
                deviceType = "DEVICE_FUNDO";
                hasExtraService = false;
            } else if (serviceUuids.contains(DeviceUuids.OPLAYER_SERVICE_UUID)) {
                if (serviceUuids.contains(DeviceUuids.OPLAYER_EXTRA_UUID)) {
                    deviceType = "DEVICE_OPLAYER";
                    hasExtraService = true;
                } else {
                    hasExtraService = false;
                }
            } else if (serviceUuids.contains(DeviceUuids.CRP_SERVICE_UUID)) {
                deviceType = "DEVICE_CRP";
                hasExtraService = false;
            } else {
                deviceType = "DEVICE_UNKNOWN";
                hasExtraService = false;
            }
            if (!(name == null || name.length() == 0)) {
                bluetoothDeviceInfo = new BluetoothDeviceInfo(scanResult, deviceType, hasExtraService, name, null, 16, null);
            } else {
                bluetoothDeviceInfo = new BluetoothDeviceInfo(scanResult, deviceType, hasExtraService, null, null, 24, null);
            }
        }
        // Both paths above assign bluetoothDeviceInfo, so it is non-null here; a DEVICE_UNKNOWN
        // result is dropped without posting an event.
        if (!"DEVICE_UNKNOWN".equals(bluetoothDeviceInfo.getDeviceType())) {
            EventBus.getDefault().post(new BusEvent("SCAN_RESULT", bluetoothDeviceInfo));
        }
    }

    public ScanResultParser(ScanSession scanSession, ScanResult scanResult) {
        this.session = scanSession;
        this.scanResult = scanResult;
    }
}
