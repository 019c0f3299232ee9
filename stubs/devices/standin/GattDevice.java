/*
 * A stand-in Bluetooth LE device (not rebuilt) on Robolectric's shadows: it advertises to the scans
 * under way, takes the GATT connections made to its address with the services its kind adds, and
 * answers after each call that asked, on the main thread, as a radio does.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Plays a Bluetooth LE peripheral on Robolectric's shadows. The constructor hooks connections to
 * its address. Each new connection gets the subclass's services, and on the next main-looper turn
 * a wrapper callback that re-posts every event to the main thread. Writes reach onWrite only after
 * the app has heard of them. notify goes to the connection that last wrote to that service, or
 * else to the newest one.
 */
public abstract class GattDevice {
    public final String address;
    public final String name;
    /** The 16-bit service UUID it advertises, which tells its family. */
    public final int serviceUuid16;
    public boolean connected;
    protected final Handler main = new Handler(Looper.getMainLooper());
    /** The characteristics of the connection being set up. */
    protected Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    /** The app's connections, and the one that last wrote to each service: its notifications go there. */
    private final List<Link> links = new ArrayList<>();
    private final Map<UUID, Link> owners = new HashMap<>();

    private static final class Link {
        BluetoothGatt gatt;
        BluetoothGattCallback app;
        Map<UUID, BluetoothGattCharacteristic> characteristics;
    }

    protected GattDevice(String address, String name, int serviceUuid16) {
        this.address = address;
        this.name = name;
        this.serviceUuid16 = serviceUuid16;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    /** The services of a new connection. */
    protected abstract void addServices(ShadowBluetoothGatt shadow);

    /** What the app wrote to a characteristic. */
    protected abstract void onWrite(UUID characteristic, byte[] value);

    /** Sends its advertising to every scan under way: flags, name, and last its service, with no padding. */
    public void advertise() {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        record.write(nameBytes.length + 1);
        record.write(0x09);
        record.write(nameBytes, 0, nameBytes.length);
        record.write(3);
        record.write(0x03);
        record.write(serviceUuid16 & 0xFF);
        record.write(serviceUuid16 >> 8);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every result carries a fixed RSSI of -50 in this stub and is sent only when advertise is
        // called, whereas a real peripheral keeps advertising and each scan result reports the
        // signal strength it was received at.
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record.toByteArray()), -50, System.nanoTime());
        for (ScanCallback callback : scans()) {
            callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** A copy of the phone's scans under way. RxAndroidBle starts and stops them on its own thread: a copy that meets a change is made again. */
    public static java.util.Set<ScanCallback> scans() {
        while (true) {
            try {
                return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
            } catch (java.util.ConcurrentModificationException e) {
                Thread.yield();
            }
        }
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        Link link = new Link();
        link.gatt = newGatt;
        link.characteristics = characteristics = new HashMap<>();
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        addServices(shadow);
        main.post(() -> {
            BluetoothGattCallback target = shadow.getGattCallback();
            link.app = target;
            links.add(link);
            // Like a radio, the watch answers after the call that asked, on the main thread.
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) drop(link);
                    main.post(() -> target.onConnectionStateChange(g, status, newState));
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    main.post(() -> target.onServicesDiscovered(g, status));
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    byte[] value = c.getValue().clone();
                    owners.put(c.getService().getUuid(), link);
                    main.post(() -> {
                        target.onCharacteristicWrite(g, c, status);
                        onWrite(c.getUuid(), value);
                    });
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                    main.post(() -> target.onCharacteristicRead(g, c, value, status));
                }

                @Override
                public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                    main.post(() -> target.onMtuChanged(g, mtu, status));
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    main.post(() -> target.onDescriptorWrite(g, d, status));
                }
            });
            connected = true;
            // Connected as the shadow knows it too, so that the app's own disconnect is reported back.
            shadow.notifyConnection(address);
        });
    }

    /** A service with a write point and a notify point (which the app may write too: extra). */
    protected BluetoothGattService service(ShadowBluetoothGatt shadow, UUID uuid, UUID write, UUID notify, int extra) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(write,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic out = new BluetoothGattCharacteristic(notify,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | extra, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(in);
        service.addCharacteristic(out);
        shadow.allowCharacteristicNotification(out);
        characteristics.put(write, in);
        characteristics.put(notify, out);
        return service;
    }

    /** As the framework does: the characteristic takes the value, then the app is told. */
    protected void notify(UUID characteristic, byte... value) {
        Link latest = links.get(links.size() - 1);
        Link link = owners.getOrDefault(latest.characteristics.get(characteristic).getService().getUuid(), latest);
        BluetoothGattCharacteristic c = link.characteristics.get(characteristic);
        c.setValue(value);
        link.app.onCharacteristicChanged(link.gatt, c, value);
    }

    private void drop(Link link) {
        links.remove(link);
        owners.values().removeIf(l -> l == link);
        connected = !links.isEmpty();
    }

    /** Drops the links, as a watch that walks out of range. */
    public void disconnect() {
        for (Link link : new ArrayList<>(links)) {
            drop(link);
            link.app.onConnectionStateChange(link.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
    }
}
