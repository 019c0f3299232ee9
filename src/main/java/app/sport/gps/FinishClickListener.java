/*
 * Click handler that closes the MotionSettingsActivity it was built with, whichever view was
 * clicked.
 */
package app.sport.gps;

import android.view.View;

import com.dradanor.orunningplus.function.main.startSport.MotionSettingsActivity;

public final class FinishClickListener implements View.OnClickListener {
    public final MotionSettingsActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }

    public FinishClickListener(MotionSettingsActivity activity) {
        this.activity = activity;
    }
}
