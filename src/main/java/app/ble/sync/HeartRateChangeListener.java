/*
 * Heart-rate listener, shared through its single instance, that logs both values it receives. It
 * stores only the first value as the current heart rate, through HealthDataRecorder.
 */
package app.ble.sync;

import app.main.core.data.HealthDataRecorder;
import com.yc.pedometer.sdk.RateChangeListener;

import app.core.main.util.AppLog;

public final class HeartRateChangeListener implements RateChangeListener {
    public static final HeartRateChangeListener instance = new HeartRateChangeListener();

    @Override
    public final void onRateChange(int i, int i2) {
        AppLog.logger.log("RateChangeListener " + i + " " + i2);
        HealthDataRecorder.Recorder.saveCurrHeartRate(i);
    }
}
