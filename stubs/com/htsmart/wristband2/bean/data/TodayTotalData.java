/* Stand-in for the FitCloud band SDK (not served): today's totals: steps, distance (m), calories (cal), heart rate. */
package com.htsmart.wristband2.bean.data;

public class TodayTotalData {
    private int step;
    private int distance;
    private int calorie;
    private int heartRate;

    public TodayTotalData(int step, int distance, int calorie, int heartRate) {
        this.step = step;
        this.distance = distance;
        this.calorie = calorie;
        this.heartRate = heartRate;
    }

    public int getStep() {
        return step;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getHeartRate() {
        return heartRate;
    }
}
