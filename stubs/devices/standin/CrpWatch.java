/*
 * Stand-in CRP watch: a device, not rebuilt (a GattDevice on Robolectric's shadows). It answers
 * the CRP SDK's control point from the values its caller gives (face layout, timed heart rate,
 * drink-water and period settings), takes a watch-face background and keeps it, and tells when
 * its timed heart rate is changed on the watch.
 */
package standin;

import com.crrepa.ble.conn.CRPBleConnection;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class CrpWatch extends GattDevice {
    public int width = 240;
    public int height = 240;
    public int thumbWidth = 120;
    public int thumbHeight = 120;
    public int timingHeartRate;
    public int[] drinkWater = {1, 9, 0, 8, 60};
    public int[] period = {22, 0, 7, 0};
    /** The background as the watch took it, once its end came; its size was as announced. */
    public byte[] background;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int expected;

    public CrpWatch(String address, String name) {
        super(address, name, 0xFD05);
    }

    @Override
    protected void addServices(ShadowBluetoothGatt shadow) {
        shadow.addDiscoverableService(service(shadow, CRPBleConnection.SERVICE_UUID, CRPBleConnection.DATA_UUID,
                CRPBleConnection.CONTROL_UUID, android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE));
    }

    /** The wearer changes the timed heart rate on the watch. */
    public void setTimingHeartRate(int state) {
        timingHeartRate = state;
        notify(CRPBleConnection.CONTROL_UUID, (byte) 2, (byte) state);
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] v) {
        if (characteristic.equals(CRPBleConnection.DATA_UUID)) {
            received.write(v, 0, v.length);
            int n = received.size();
            notify(CRPBleConnection.CONTROL_UUID, (byte) 4, (byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24));
            return;
        }
        switch (v[0]) {
            case 1:
                notify(CRPBleConnection.CONTROL_UUID, (byte) 1, (byte) width, (byte) (width >> 8), (byte) height, (byte) (height >> 8),
                        (byte) thumbWidth, (byte) (thumbWidth >> 8), (byte) thumbHeight, (byte) (thumbHeight >> 8), (byte) 0);
                break;
            case 2:
                notify(CRPBleConnection.CONTROL_UUID, (byte) 2, (byte) timingHeartRate);
                break;
            case 3:
                expected = (v[1] & 0xFF) | (v[2] & 0xFF) << 8 | (v[3] & 0xFF) << 16 | (v[4] & 0xFF) << 24;
                received.reset();
                notify(CRPBleConnection.CONTROL_UUID, (byte) 3, (byte) 0);
                break;
            case 5: {
                boolean whole = received.size() == expected && expected == (width * height + thumbWidth * thumbHeight) * 2;
                if (whole) {
                    background = received.toByteArray();
                }
                notify(CRPBleConnection.CONTROL_UUID, (byte) 5, (byte) (whole ? 0 : 1));
                break;
            }
            case 6:
                notify(CRPBleConnection.CONTROL_UUID, withCode(6, drinkWater));
                break;
            case 7:
                notify(CRPBleConnection.CONTROL_UUID, withCode(7, new int[]{v[1], period[0], period[1], period[2], period[3]}));
                break;
            default:
                break;
        }
    }

    private static byte[] withCode(int code, int[] values) {
        byte[] bytes = new byte[values.length + 1];
        bytes[0] = (byte) code;
        for (int i = 0; i < values.length; i++) {
            bytes[i + 1] = (byte) values[i];
        }
        return bytes;
    }
}
