/* Stand-in for the FitCloud band SDK (not served): a blood oxygen value and when it was measured. */
package com.htsmart.wristband2.bean.data;

public class OxygenData {
    private long timeStamp;
    private int oxygen;

    public OxygenData(long timeStamp, int oxygen) {
        this.timeStamp = timeStamp;
        this.oxygen = oxygen;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getOxygen() {
        return oxygen;
    }
}
