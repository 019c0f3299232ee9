/*
 * On each sleep-change notice, it queries the SDK database for today's sleep record and writes
 * that record's totals and per-segment details to the app log. The record is keyed by the current
 * date, formatted as yyyyMMdd. Nothing is stored or posted, and if there is no record for that
 * day, nothing is logged beyond the first line.
 */
package app.ble.sync;

import com.dradanor.orunningplus.manager.UETManager;
import com.yc.pedometer.info.SleepTimeInfo;
import com.yc.pedometer.sdk.SleepChangeListener;

import java.util.Date;

import app.core.main.util.AppLog;
import app.bluetooth.util.DateUtils;
import app.util.AppHelper;

public final class SleepChangeHandler implements SleepChangeListener {
    public static final SleepChangeHandler instance = new SleepChangeHandler();

    @Override
    public final void onSleepChange() {
        AppLog.AppLogger appLog = AppLog.logger;
        appLog.log("睡眠更新");
        // The key comes from the phone's date at the moment the notice arrives, so the day read is
        // decided then.
        SleepTimeInfo querySleepInfo = UETManager.getSqlOperate().querySleepInfo(DateUtils.formatDate(new Date(), "yyyyMMdd"));
        if (querySleepInfo != null) {
            int sleepTotalTime = querySleepInfo.getSleepTotalTime();
            int deepTime = querySleepInfo.getDeepTime();
            int lightTime = querySleepInfo.getLightTime();
            int awakeTime = querySleepInfo.getAwakeTime();
            int beginTime = querySleepInfo.getBeginTime();
            int endTime = querySleepInfo.getEndTime();
            appLog.log("querySleepInfo: TotalTime = " + sleepTotalTime);
            appLog.log("querySleepInfo: deep = " + deepTime);
            appLog.log("querySleepInfo: light = " + lightTime);
            appLog.log("querySleepInfo: awake = " + awakeTime);
            appLog.log("querySleepInfo: begin = " + beginTime);
            appLog.log("querySleepInfo: end = " + endTime);
            int[] sleepStatueArray = querySleepInfo.getSleepStatueArray();
            int[] durationTimeArray = querySleepInfo.getDurationTimeArray();
            int[] timePointArray = querySleepInfo.getTimePointArray();
            // The three arrays are read in step, by index, up to the state array's length, so the
            // duration and time-point arrays must have at least as many entries.
            int length = sleepStatueArray.length;
            for (int i = 0; i < length; i++) {
                appLog.log(AppHelper.newBuilderFrom("querySleepInfo: 睡眠状态 = ").append(sleepStatueArray[i]).toString());
                appLog.log("querySleepInfo: 睡眠状态持续时间 = " + durationTimeArray[i]);
                AppHelper.appendIntCallback(new StringBuilder().append("querySleepInfo: 结束时间点 = "),
                        timePointArray[i], appLog);
                int state = sleepStatueArray[i];
                String str;
                // States 0, 1 and 2 log the deep sleep, light sleep and awake labels. Any other
                // state skips the label, but its three detail lines have already been logged.
                if (state == 0) {
                    str = "深睡";
                } else if (state == 1) {
                    str = "浅睡";
                } else if (state == 2) {
                    str = "醒来";
                } else {
                    continue;
                }
                appLog.log(str);
            }
        }
    }
}
