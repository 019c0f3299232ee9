/* Stand-in for the FitCloud band SDK (not served): a part of a sport: steps, distance (km), calories (kcal), heart rate. */
package com.htsmart.wristband2.bean.data;

public class SportItem {
    private int steps;
    private float distance;
    private float calories;
    private int heartRate;

    public SportItem(int steps, float distance, float calories, int heartRate) {
        this.steps = steps;
        this.distance = distance;
        this.calories = calories;
        this.heartRate = heartRate;
    }

    public int getSteps() {
        return steps;
    }

    public float getDistance() {
        return distance;
    }

    public float getCalories() {
        return calories;
    }

    public int getHeartRate() {
        return heartRate;
    }
}
