/* Stand-in for the UTE band SDK's store (not served): the nights the band reported, by day (yyyyMMdd). */
package com.yc.pedometer.sdk;

import com.yc.pedometer.info.SleepTimeInfo;

import java.util.HashMap;
import java.util.Map;

public class SqlOperate {
    private final Map<String, SleepTimeInfo> nights = new HashMap<>();

    void save(String day, SleepTimeInfo info) {
        nights.put(day, info);
    }

    public SleepTimeInfo querySleepInfo(String day) {
        return nights.get(day);
    }
}
