/* Stand-in for the FitCloud band SDK (not served): a heart rate and when it was measured. */
package com.htsmart.wristband2.bean.data;

public class HeartRateData {
    private long timeStamp;
    private int heartRate;

    public HeartRateData(long timeStamp, int heartRate) {
        this.timeStamp = timeStamp;
        this.heartRate = heartRate;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getHeartRate() {
        return heartRate;
    }
}
