/* Stand-in for the FitCloud band SDK (not served): a body temperature and when it was measured. */
package com.htsmart.wristband2.bean.data;

public class TemperatureData {
    private long timeStamp;
    private float body;

    public TemperatureData(long timeStamp, float body) {
        this.timeStamp = timeStamp;
        this.body = body;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public float getBody() {
        return body;
    }
}
