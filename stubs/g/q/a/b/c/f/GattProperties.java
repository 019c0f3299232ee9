/* Stand-in for an unidentified BLE library's helper (not served): names(properties) names a characteristic's properties. */
package g.q.a.b.c.f;

import android.bluetooth.BluetoothGattCharacteristic;

public final class GattProperties {
    private GattProperties() {
    }

    public static String names(int properties) {
        StringBuilder names = new StringBuilder();
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) names.append("READ ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) names.append("WRITE ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) names.append("WRITE_NO_RESPONSE ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) names.append("NOTIFY ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) names.append("INDICATE ");
        return names.toString().trim();
    }
}
