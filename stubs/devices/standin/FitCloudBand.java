/*
 * Stand-in FitCloud band: a device, not rebuilt (a GattDevice on Robolectric's shadows). Its caller
 * records what the band measured and its day totals; asked to sync, it sends each record as the
 * FitCloud SDK reads it, then the end of the sync; it answers the SDK's configuration and dial questions.
 */
package standin;

import com.htsmart.wristband2.WristbandManager;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FitCloudBand extends GattDevice {
    public String firmware = "1.2.0";
    public int lcd = 3;
    public String dialToolVersion = "2.1";
    /** The records since the last sync, each [data type, record]. */
    private final List<byte[]> records = new ArrayList<>();

    public FitCloudBand(String address, String name) {
        super(address, name, 0xFD06);
    }

    @Override
    protected void addServices(ShadowBluetoothGatt shadow) {
        shadow.addDiscoverableService(service(shadow, WristbandManager.SERVICE_UUID, WristbandManager.WRITE_UUID,
                WristbandManager.NOTIFY_UUID, 0));
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (value[0] == 3) {
            notify(WristbandManager.NOTIFY_UUID, text(3, firmware));
        } else if (value[0] == 2) {
            byte[] version = text(2, dialToolVersion);
            byte[] answer = new byte[version.length + 1];
            answer[0] = 2;
            answer[1] = (byte) lcd;
            System.arraycopy(version, 1, answer, 2, version.length - 1);
            notify(WristbandManager.NOTIFY_UUID, answer);
        } else if (value[0] == 1) {
            for (byte[] record : records) {
                notify(WristbandManager.NOTIFY_UUID, record);
            }
            records.clear();
            notify(WristbandManager.NOTIFY_UUID, (byte) WristbandManager.END_OF_SYNC);
        }
    }

    public void heartRate(LocalDateTime at, int bpm) {
        record(3, at, bpm);
    }

    public void bloodPressure(LocalDateTime at, int sbp, int dbp) {
        record(5, at, sbp, dbp);
    }

    public void oxygen(LocalDateTime at, int percent) {
        record(4, at, percent);
    }

    public void temperature(LocalDateTime at, int tenths) {
        record(17, at, tenths, tenths >> 8);
    }

    public void steps(LocalDateTime at, int steps, int metres, int calories) {
        record(1, at, steps, steps >> 8, metres, metres >> 8, calories, calories >> 8);
    }

    /** Today's totals as the band counts them: steps, metres, calories (cal) and the last heart rate. */
    public void todayTotals(int steps, int metres, int calories, int heartRate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(-1);
        int4(out, steps);
        int4(out, metres);
        int4(out, calories);
        out.write(heartRate);
        records.add(out.toByteArray());
    }

    /** A night dated by its day; segments {status (1 deep, 2 light, 3 awake), start, end}. */
    public void sleep(LocalDateTime day, Object[]... segments) {
        ByteArrayOutputStream out = start(2, day);
        for (Object[] segment : segments) {
            out.write((Integer) segment[0]);
            int4(out, seconds((LocalDateTime) segment[1]));
            int4(out, seconds((LocalDateTime) segment[2]));
        }
        records.add(out.toByteArray());
    }

    /** A sport and its parts, each {steps, metres, calories, heart rate}. */
    public void sport(LocalDateTime at, int type, int seconds, int[]... parts) {
        ByteArrayOutputStream out = start(16, at);
        out.write(type);
        int4(out, seconds);
        for (int[] part : parts) {
            for (int i = 0; i < 3; i++) {
                out.write(part[i]);
                out.write(part[i] >> 8);
            }
            out.write(part[3]);
        }
        records.add(out.toByteArray());
    }

    private void record(int type, LocalDateTime at, int... bytes) {
        ByteArrayOutputStream out = start(type, at);
        for (int b : bytes) {
            out.write(b);
        }
        records.add(out.toByteArray());
    }

    private static ByteArrayOutputStream start(int type, LocalDateTime at) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(type);
        int4(out, seconds(at));
        return out;
    }

    private static int seconds(LocalDateTime at) {
        return (int) at.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static void int4(ByteArrayOutputStream out, int value) {
        for (int i = 0; i < 4; i++) {
            out.write(value >> (8 * i));
        }
    }

    private static byte[] text(int code, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        byte[] answer = new byte[bytes.length + 1];
        answer[0] = (byte) code;
        System.arraycopy(bytes, 0, answer, 1, bytes.length);
        return answer;
    }
}
