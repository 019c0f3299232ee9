/*
 * Stand-in UTE band: a device, not rebuilt (a GattDevice on Robolectric's shadows). Asked to sync,
 * it notifies its steps, its last heart rate and its last night as the UTE SDK reads them; its
 * caller gives the values, and walking or a new measurement is notified at once.
 */
package standin;

import com.yc.pedometer.sdk.BluetoothLeService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UteBand extends GattDevice {
    public int steps;
    public int metres;
    public int calories;
    public int heartRate;
    /** The day the last night ended, and its segments {state (0 deep, 1 light, 2 awake), hour, minute}; the last is the wake. */
    public LocalDate nightEnd = LocalDate.now();
    public final List<int[]> night = new ArrayList<>();

    public UteBand(String address, String name) {
        super(address, name, 0xFD04);
    }

    @Override
    protected void addServices(ShadowBluetoothGatt shadow) {
        shadow.addDiscoverableService(service(shadow, BluetoothLeService.SERVICE_UUID, BluetoothLeService.WRITE_UUID,
                BluetoothLeService.NOTIFY_UUID, 0));
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (value[0] == 1) {
            sendSteps();
            measureHeartRate(heartRate);
            ByteArrayOutputStream sleep = new ByteArrayOutputStream();
            sleep.write(3);
            sleep.write(nightEnd.getYear() - 2000);
            sleep.write(nightEnd.getMonthValue());
            sleep.write(nightEnd.getDayOfMonth());
            for (int[] segment : night) {
                sleep.write(segment[0]);
                sleep.write(segment[1]);
                sleep.write(segment[2]);
            }
            notify(BluetoothLeService.NOTIFY_UUID, sleep.toByteArray());
        }
    }

    /** The wearer walks: the day's steps grow and the band tells. */
    public void walk(int moreSteps, int moreMetres, int moreCalories) {
        steps += moreSteps;
        metres += moreMetres;
        calories += moreCalories;
        sendSteps();
    }

    public void measureHeartRate(int bpm) {
        heartRate = bpm;
        notify(BluetoothLeService.NOTIFY_UUID, (byte) 2, (byte) bpm);
    }

    private void sendSteps() {
        byte[] record = new byte[13];
        record[0] = 1;
        int[] values = {steps, metres, calories};
        for (int i = 0; i < 3; i++) {
            for (int b = 0; b < 4; b++) {
                record[1 + i * 4 + b] = (byte) (values[i] >> (8 * b));
            }
        }
        notify(BluetoothLeService.NOTIFY_UUID, record);
    }
}
