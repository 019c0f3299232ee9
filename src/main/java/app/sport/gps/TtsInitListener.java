/*
 * Starts the spoken pre-sport countdown once text-to-speech is ready. intervalRange emits 0 to 3
 * one second apart, the first at once, and delivers them on the main thread. Each tick goes to
 * CountdownTickConsumer, and completion goes to CountdownFinishAction.
 */
package app.sport.gps;

import android.speech.tts.TextToSpeech;

import com.dradanor.orunningplus.function.main.startSport.GpsSportActivity;

import java.util.concurrent.TimeUnit;

import app.core.main.util.AppLog;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final GpsSportActivity activity;

    @Override
    public final void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            AppLog.logger.debug("初始化成功");
            GpsSportActivity sport=this.activity;
            // The Disposable is kept on the activity. When init fails, no countdown is started
            // here.
            sport.countdownDisposable = Observable.intervalRange(0L, 4L, 0L, 1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new CountdownTickConsumer<>(sport))
                    .doOnComplete(new CountdownFinishAction(sport))
                    .subscribe();
        }

    }

    public TtsInitListener(GpsSportActivity activity) {
        this.activity = activity;
    }
}
