/*
 * Part of the stand-in devices (test sources only): Robolectric shadows that keep the GATT servers
 * the app opens and the notifications it sends on them, so that a stand-in watch can act as their
 * client. Tests and the Launcher apply them with @Config(shadows = ...).
 */
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shadows that record each GATT server the app opens through BluetoothManager and each
 * notification it sends on one. Unlike Android, notifyCharacteristicChanged here sends nothing to
 * the device, ignores the device and confirm, keeps only the UUID and a copy of the value, and
 * always returns true.
 */
public final class PhoneGattServers {
    /** The servers the app opened. */
    public static final List<BluetoothGattServer> servers = new ArrayList<>();
    /** Each notification the app sent: the characteristic and its value then. */
    public static final List<Object[]> notifications = new ArrayList<>();

    private PhoneGattServers() {
    }

    @Implements(BluetoothManager.class)
    public static class Manager extends ShadowBluetoothManager {
        @Implementation
        @Override
        protected BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback, int transport) {
            BluetoothGattServer server = super.openGattServer(context, callback, transport);
            synchronized (servers) {
                servers.add(server);
            }
            return server;
        }
    }

    @Implements(BluetoothGattServer.class)
    public static class Server extends ShadowBluetoothGattServer {
        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
            notifications.add(new Object[]{characteristic.getUuid(), characteristic.getValue().clone()});
            return true;
        }
    }
}
