/* Stand-in for the FitCloud band SDK (not served): a sleep segment: status (1 deep, 2 light, 3 awake), start and end. */
package com.htsmart.wristband2.bean.data;

public class SleepItemData {
    private int status;
    private long startTime;
    private long endTime;

    public SleepItemData(int status, long startTime, long endTime) {
        this.status = status;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
