/*
 * Handles the single result of a dial-info request: it logs the LCD value and tool version, stores
 * both in PreferenceStore, stores the band's raw version string read from the session's
 * connection, and copies the LCD value onto the session.
 */
package app.ble.sync;

import app.core.main.util.AppLog;
import app.core.main.util.PreferenceStore;
import com.htsmart.wristband2.bean.DialBinInfo;
import com.htsmart.wristband2.bean.WristbandConfig;
import com.htsmart.wristband2.bean.WristbandVersion;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public final class DialInfoObserver implements SingleObserver<DialBinInfo> {
    public final BandSession session;

    public DialInfoObserver(BandSession bandSession) {
        this.session = bandSession;
    }

    @Override
    public void onError(Throwable th) {
        // Failures are only logged, so preferences and the session keep whatever values they held
        // before.
        AppLog.logger.log("Error");
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override // io.reactivex.SingleObserver
    public void onSuccess(DialBinInfo info) {
        AppLog.AppLogger logger = AppLog.logger;
        logger.log("onsuccess getLcd     " + info.getLcd());
        logger.log("onsuccess getToolVersion  " + info.getToolVersion());
        int lcd = info.getLcd();
        PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
        preferenceStore.put("fit_cloud_lcd", lcd);
        String toolVersion = info.getToolVersion();
        preferenceStore.put("fit_cloud_tool_version", toolVersion);
        WristbandConfig wristbandConfig = this.session.connection.getWristbandConfig();
        WristbandVersion wristbandVersion;
        String rawVersion;
        // If the config, its version or the raw version is null, an empty string is stored
        // instead.
        if (wristbandConfig == null || (wristbandVersion = wristbandConfig.getWristbandVersion()) == null
                || (rawVersion = wristbandVersion.getRawVersion()) == null) {
            rawVersion = "";
        }
        preferenceStore.put("fit_cloud_raw_version", rawVersion);
        this.session.lcd = info.getLcd();
    }
}
