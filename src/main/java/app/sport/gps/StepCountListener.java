/*
 * Receives pedometer step counts and stores them in the activity, where the GPS callback divides
 * distance by them. It also logs them and shows them as item 9 with the steps unit.
 */
package app.sport.gps;

import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.function.main.startSport.GpsSportActivity;

import app.core.main.util.AppLog;
import app.pedometer.StepChangedListener;
import app.util.AppHelper;

public final class StepCountListener implements StepChangedListener {
    public final GpsSportActivity activity;

    @Override
    public void onStepChanged(int steps) {
        // The new count replaces the previous value rather than being added to it.
        this.activity.steps = steps;
        AppLog.AppLogger logger = AppLog.logger;
        AppHelper.appendIntCallback(AppHelper.newBuilderFrom("stepChanged  "), this.activity.steps, logger);
        String text = String.valueOf(this.activity.steps);

        String unit = this.activity.getString(R.string.steps_unit);
        this.activity.updateSportItem(text, unit, 9);
    }

    public StepCountListener(GpsSportActivity activity) {
        this.activity = activity;
    }
}
