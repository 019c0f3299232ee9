/*
 * Stand-in for the UTE band SDK (not served): a night's sleep, its states (0 deep, 1 light,
 * 2 awake), each state's minutes and the minute of the day it ended, with the totals.
 */
package com.yc.pedometer.info;

public class SleepTimeInfo {
    private final int[] states;
    private final int[] durations;
    private final int[] timePoints;
    private final int beginTime;

    public SleepTimeInfo(int[] states, int[] durations, int[] timePoints, int beginTime) {
        this.states = states;
        this.durations = durations;
        this.timePoints = timePoints;
        this.beginTime = beginTime;
    }

    private int minutesIn(int state) {
        int sum = 0;
        for (int i = 0; i < states.length; i++) {
            sum += states[i] == state ? durations[i] : 0;
        }
        return sum;
    }

    public int getSleepTotalTime() {
        return getDeepTime() + getLightTime();
    }

    public int getDeepTime() {
        return minutesIn(0);
    }

    public int getLightTime() {
        return minutesIn(1);
    }

    public int getAwakeTime() {
        return minutesIn(2);
    }

    public int getBeginTime() {
        return beginTime;
    }

    public int getEndTime() {
        return timePoints.length == 0 ? beginTime : timePoints[timePoints.length - 1];
    }

    public int[] getSleepStatueArray() {
        return states;
    }

    public int[] getDurationTimeArray() {
        return durations;
    }

    public int[] getTimePointArray() {
        return timePoints;
    }
}
