/*
 * Handles each countdown tick. It turns the tick count into the seconds left, speaks that value
 * and animates it in ttv_count_down, using the go text in place of 0.
 */
package app.sport.gps;

import com.hanks.htextview.evaporate.EvaporateTextView;
import com.dradanor.fitness4kids.R;
import com.dradanor.orunningplus.function.main.startSport.GpsSportActivity;

import io.reactivex.functions.Consumer;

public final class CountdownTickConsumer<T> implements Consumer {
    public final GpsSportActivity activity;

    @Override
    public void accept(Object value) {
        long countdown = (long) 3;
        // Ticks come from intervalRange(0, 4), so the values 0, 1, 2 and 3 give remaining 3, 2, 1
        // and 0; tick 3 speaks and shows the go string.
        long remaining = countdown - ((Long) value).longValue();
        String text = String.valueOf(remaining);
        if (remaining == 0) {
            text = this.activity.getString(R.string.gpssport_go);
            GpsSportActivity.speak(this.activity, text);
            ((EvaporateTextView) this.activity.findCachedViewById(R.id.ttv_count_down)).animateText(text);
        }

        // Covers remaining 1 to 3, where the digit itself is spoken and animated.
        if (1L <= remaining) {
            if (countdown >= remaining) {
                GpsSportActivity.speak(this.activity, text);
                ((EvaporateTextView) this.activity.findCachedViewById(R.id.ttv_count_down)).animateText(text);
            }
        }

    }

    public CountdownTickConsumer(GpsSportActivity activity) {
        this.activity = activity;
    }
}
