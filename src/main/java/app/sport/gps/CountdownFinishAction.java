/*
 * Ends the pre-sport countdown. It runs when TtsInitListener's countdown stream completes, hides
 * the countdown layout, reveals the sport detail layout and then starts the sport.
 */
package app.sport.gps;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.widget.RelativeLayout;

import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.function.main.startSport.GpsSportActivity;

import io.reactivex.functions.Action;

public final class CountdownFinishAction implements Action {
    public final GpsSportActivity activity;

    @Override
    public final void run() {
        RelativeLayout rl_count_down=(RelativeLayout)this.activity.findCachedViewById(R.id.rl_count_down);
        rl_count_down.setVisibility(GONE);

        RelativeLayout rl_sport_detail=(RelativeLayout)this.activity.findCachedViewById(R.id.rl_sport_detail);
        rl_sport_detail.setVisibility(VISIBLE);
        // Called last, after the layouts are switched; it runs on the main thread because the
        // stream observes on AndroidSchedulers.mainThread() before doOnComplete.
        this.activity.startSport();
    }

    public CountdownFinishAction(GpsSportActivity activity) {
        this.activity = activity;
    }
}
