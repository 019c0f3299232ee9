/* Stand-in for the FitCloud band SDK (not served): the seconds of deep, light and awake sleep of a night. */
package com.htsmart.wristband2.packet;

import com.htsmart.wristband2.bean.data.SleepItemData;

import java.util.List;

public class SleepCalculateHelper {
    public static int[] calculateDuration(List<SleepItemData> items) {
        int[] seconds = new int[3];
        for (SleepItemData item : items) {
            if (item.getStatus() >= 1 && item.getStatus() <= 3) {
                seconds[item.getStatus() - 1] += (int) ((item.getEndTime() - item.getStartTime()) / 1000);
            }
        }
        return seconds;
    }
}
