/*
 * Step listener for UETManager. On each change it first notifies the manager, then saves the day's
 * total steps, distance and calories through HealthDataRecorder, stamped with the current time. It
 * then logs every field, including the run and walk breakdowns. Only the totals are saved; the run
 * and walk values are only logged.
 */
package app.ble.sync;

import app.main.core.data.HealthDataRecorder;
import com.dradanor.orunningplus.manager.UETManager;
import com.yc.pedometer.info.StepOneDayAllInfo;
import com.yc.pedometer.sdk.StepChangeListener;

import java.util.Date;

import app.core.main.util.AppLog;
import app.util.AppHelper;

public final class StepChangeHandler implements StepChangeListener {
    public final UETManager manager;

    public StepChangeHandler(UETManager uetManager) {
        this.manager = uetManager;
    }

    @Override
    public final void onStepChange(StepOneDayAllInfo stepOneDayAllInfo) {
        AppLog.AppLogger appLog = AppLog.logger;
        appLog.log("步数变化");
        this.manager.onStepChanged();
        // The info object's getters are called without a null check, so the SDK must pass a
        // non-null value.
        int step = stepOneDayAllInfo.getStep();
        float distance = stepOneDayAllInfo.getDistance();
        float calories = stepOneDayAllInfo.getCalories();
        int runSteps = stepOneDayAllInfo.getRunSteps();
        float runCalories = stepOneDayAllInfo.getRunCalories();
        float runDistance = stepOneDayAllInfo.getRunDistance();
        int runDurationTime = stepOneDayAllInfo.getRunDurationTime();
        int walkSteps = stepOneDayAllInfo.getWalkSteps();
        float walkCalories = stepOneDayAllInfo.getWalkCalories();
        float walkDistance = stepOneDayAllInfo.getWalkDistance();
        int walkDurationTime = stepOneDayAllInfo.getWalkDurationTime();
        // The timestamp is the phone's time when the notice arrives, not a time carried in the
        // info object.
        HealthDataRecorder.Recorder.saveCurrStep(new Date(), step, distance, calories);
        StringBuilder sb = new StringBuilder();
        sb.append("mSteps =");
        sb.append(step);
        sb.append(",mDistance =");
        sb.append(distance);
        sb.append(",mCalories =");
        sb.append(calories);
        sb.append(",mRunSteps =");
        sb.append(runSteps);
        sb.append(",mRunCalories =");
        sb.append(runCalories);
        sb.append(",mRunDistance =");
        sb.append(runDistance);
        sb.append(",mRunDurationTime =");
        AppHelper.appendIntStringIntString(sb, runDurationTime, ",mWalkSteps =", walkSteps, ",mWalkCalories =");
        AppHelper.appendIntCallback(sb.append(walkCalories).append(",mWalkDistance =").append(walkDistance)
                .append(",mWalkDurationTime ="), walkDurationTime, appLog);
    }
}
