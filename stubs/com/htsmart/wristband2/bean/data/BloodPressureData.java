/* Stand-in for the FitCloud band SDK (not served): a blood pressure and when it was measured. */
package com.htsmart.wristband2.bean.data;

public class BloodPressureData {
    private long timeStamp;
    private int sbp;
    private int dbp;

    public BloodPressureData(long timeStamp, int sbp, int dbp) {
        this.timeStamp = timeStamp;
        this.sbp = sbp;
        this.dbp = dbp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getSbp() {
        return sbp;
    }

    public int getDbp() {
        return dbp;
    }
}
