/* Stand-in for the UTE band SDK (not served): a day's steps as the band counts them. */
package com.yc.pedometer.info;

public class StepOneDayAllInfo {
    private final int step;
    private final float distance;
    private final float calories;

    public StepOneDayAllInfo(int step, float distance, float calories) {
        this.step = step;
        this.distance = distance;
        this.calories = calories;
    }

    public int getStep() {
        return step;
    }

    public float getDistance() {
        return distance;
    }

    public float getCalories() {
        return calories;
    }

    /** The band tells walking from running apart only in its own app: all steps count as walking. */
    public int getRunSteps() {
        return 0;
    }

    public float getRunCalories() {
        return 0;
    }

    public float getRunDistance() {
        return 0;
    }

    public int getRunDurationTime() {
        return 0;
    }

    public int getWalkSteps() {
        return step;
    }

    public float getWalkCalories() {
        return calories;
    }

    public float getWalkDistance() {
        return distance;
    }

    public int getWalkDurationTime() {
        return 0;
    }
}
