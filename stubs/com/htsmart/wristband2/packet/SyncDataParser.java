/*
 * Stand-in for the FitCloud band SDK's parsers (not served). A record starts with its time in
 * seconds (4 bytes, low first); then, by type: heart rate [rate]; blood pressure [sbp, dbp];
 * oxygen [percent]; temperature [tenths of a degree (2 bytes)]; steps [steps, metres, calories
 * (2 bytes each)]; sleep [segments of status and start and end in seconds (1 + 4 + 4 bytes)];
 * sport [type, seconds (4 bytes), parts of steps, metres, calories (2 bytes each) and heart rate];
 * respiratory rate [breaths]; ECG [samples]. Today's totals have no time: [steps, metres,
 * calories (4 bytes each), heart rate].
 */
package com.htsmart.wristband2.packet;

import com.htsmart.wristband2.bean.WristbandConfig;
import com.htsmart.wristband2.bean.data.BloodPressureData;
import com.htsmart.wristband2.bean.data.HeartRateData;
import com.htsmart.wristband2.bean.data.OxygenData;
import com.htsmart.wristband2.bean.data.SleepData;
import com.htsmart.wristband2.bean.data.SleepItemData;
import com.htsmart.wristband2.bean.data.SportData;
import com.htsmart.wristband2.bean.data.SportItem;
import com.htsmart.wristband2.bean.data.StepData;
import com.htsmart.wristband2.bean.data.TemperatureData;
import com.htsmart.wristband2.bean.data.TodayTotalData;

import java.util.ArrayList;
import java.util.List;

public class SyncDataParser {

    private static int u(byte[] r, int offset, int bytes) {
        int value = 0;
        for (int i = 0; i < bytes; i++) {
            value |= (r[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    private static long time(byte[] r, int offset) {
        return (u(r, offset, 4) & 0xFFFFFFFFL) * 1000;
    }

    public static List<HeartRateData> parserHeartRateData(List<byte[]> datas) {
        List<HeartRateData> list = new ArrayList<>();
        for (byte[] r : datas) {
            list.add(new HeartRateData(time(r, 0), u(r, 4, 1)));
        }
        return list;
    }

    public static List<BloodPressureData> parserBloodPressureData(List<byte[]> datas) {
        List<BloodPressureData> list = new ArrayList<>();
        for (byte[] r : datas) {
            list.add(new BloodPressureData(time(r, 0), u(r, 4, 1), u(r, 5, 1)));
        }
        return list;
    }

    public static List<OxygenData> parserOxygenData(List<byte[]> datas) {
        List<OxygenData> list = new ArrayList<>();
        for (byte[] r : datas) {
            list.add(new OxygenData(time(r, 0), u(r, 4, 1)));
        }
        return list;
    }

    public static List<TemperatureData> parserTemperatureData(List<byte[]> datas) {
        List<TemperatureData> list = new ArrayList<>();
        for (byte[] r : datas) {
            list.add(new TemperatureData(time(r, 0), u(r, 4, 2) / 10f));
        }
        return list;
    }

    public static List<int[]> parserRespiratoryRateData(List<byte[]> datas) {
        List<int[]> list = new ArrayList<>();
        for (byte[] r : datas) {
            list.add(new int[]{(int) (time(r, 0) / 1000), u(r, 4, 1)});
        }
        return list;
    }

    public static List<byte[]> parserEcgData(List<byte[]> datas) {
        List<byte[]> list = new ArrayList<>();
        for (byte[] r : datas) {
            list.add(java.util.Arrays.copyOfRange(r, 4, r.length));
        }
        return list;
    }

    public static List<StepData> parserStepData(List<byte[]> datas, WristbandConfig config) {
        List<StepData> list = new ArrayList<>();
        for (byte[] r : datas) {
            list.add(new StepData(time(r, 0), u(r, 4, 2), u(r, 6, 2) / 1000f, u(r, 8, 2) / 1000f));
        }
        return list;
    }

    public static List<SleepData> parserSleepData(List<byte[]> datas, WristbandConfig config) {
        List<SleepData> list = new ArrayList<>();
        for (byte[] r : datas) {
            List<SleepItemData> items = new ArrayList<>();
            for (int i = 4; i + 9 <= r.length; i += 9) {
                items.add(new SleepItemData(r[i], time(r, i + 1), time(r, i + 5)));
            }
            list.add(new SleepData(time(r, 0), items));
        }
        return list;
    }

    public static List<SportData> parserSportData(List<byte[]> datas, WristbandConfig config) {
        List<SportData> list = new ArrayList<>();
        for (byte[] r : datas) {
            List<SportItem> items = new ArrayList<>();
            for (int i = 9; i + 7 <= r.length; i += 7) {
                items.add(new SportItem(u(r, i, 2), u(r, i + 2, 2) / 1000f, u(r, i + 4, 2) / 1000f, u(r, i + 6, 1)));
            }
            list.add(new SportData(time(r, 0), u(r, 4, 1), u(r, 5, 4), items));
        }
        return list;
    }

    public static TodayTotalData parserTotalData(List<byte[]> datas) {
        byte[] r = datas.get(0);
        return new TodayTotalData(u(r, 0, 4), u(r, 4, 4), u(r, 8, 4), u(r, 12, 1));
    }
}
