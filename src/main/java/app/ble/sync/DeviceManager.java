/*
 * The common contract for every watch family. The defaults either do nothing or read and write the
 * Realm-stored device, profile and reminders, and each family's manager overrides what its watch
 * supports. holder() reads the stored device's type on every call and returns that family's
 * singleton, so changing the stored type switches managers. Callers go through holder() for watch
 * actions and through instance for stored data.
 */
package app.ble.sync;

import android.content.Intent;
import android.provider.MediaStore;

import com.dradanor.orunningplus.OSportApplciation;
import com.dradanor.orunningplus.bean.BluetoothDeviceInfo;
import com.dradanor.orunningplus.bean.DeviceInfo;
import com.dradanor.orunningplus.bean.LocalWeatherBean;
import com.dradanor.orunningplus.bean.NotificationDate;
import com.dradanor.orunningplus.bean.RemindBean;
import com.dradanor.orunningplus.bean.UserInfo;
import com.dradanor.orunningplus.manager.UETManager;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import java.util.Date;
import java.util.List;

import app.core.main.util.PreferenceStore;
import kotlin.Unit;

/**
 * A family of watch as the app drives it. The stored device and user profile are the same
 * whichever manager is asked; holder() gives the manager of the stored device type.
 */
public interface DeviceManager {
    /**
     * The plain manager, with only the defaults: it serves stored data and is the fallback when
     * the type is unknown or empty.
     */
    DeviceManager instance = new DeviceManager() {
    };

    /** The manager of the stored device type: WatchManager for FUNDO and OPLAYER, UETManager for UET, CrpManager for CRP, BandSession for FITCLOUD, the KCT session (BluetoothHelper, with the MTK link) for 2503, else the plain one. */
    static DeviceManager holder() {
        // equals is called on the literals, so a null type falls through to the plain manager.
        String type = instance.device().getDeviceType();
        if ("DEVICE_FUNDO".equals(type) || "DEVICE_OPLAYER".equals(type)) {
            return Managers.WATCH;
        }
        if ("DEVICE_UET".equals(type)) {
            return UETManager.instance;
        }
        if ("DEVICE_CRP".equals(type)) {
            return CrpManager.instance;
        }
        if ("DEVICE_FITCLOUD".equals(type)) {
            return BandSession.instance;
        }
        if ("DEVICE_2503".equals(type)) {
            return com.valbelia.bluetooth.BluetoothHelper.getInstance();
        }
        return instance;
    }

    /** Creates each family's manager when it is first asked for. */
    final class Managers {
        static final WatchManager WATCH = new WatchManager();
    }

    default DeviceInfo device() {
        // The query block adds no condition, so with several stored devices the first one Realm
        // returns wins.
        DeviceInfo info = RealmExtensionsKt.queryFirst(new DeviceInfo(), query -> Unit.INSTANCE);
        // Returns a blank object, not null, when none is stored; it is not saved.
        return info != null ? info : new DeviceInfo();
    }

    /** The device the data belongs to. */
    default DeviceInfo getLastConnected() {
        return device();
    }

    /** The user's sleep goal, in minutes. */
    default SleepConfig getSleepConfig() {
        // 480 minutes, eight hours, when the user has set no goal.
        return new SleepConfig(PreferenceStore.INSTANCE.getInt("SLEEP_GOAL", 480));
    }

    default UserInfo userInfo() {
        UserInfo info = RealmExtensionsKt.queryFirst(new UserInfo(), query -> Unit.INSTANCE);
        return info != null ? info : new UserInfo();
    }

    /** Stores the profile; with sync, the watch is given the user's goals too. */
    default void saveUserInfo(UserInfo info, boolean sync) {
        // Saved before syncing, so the profile is stored whatever setUserGoal does.
        RealmExtensionsKt.save(info);
        if (sync) {
            setUserGoal(info);
        }
    }

    /**
     * Does nothing by default, so for the plain manager saveUserInfo with sync only stores.
     */
    default void setUserGoal(UserInfo info) {
    }

    default boolean isConnected() {
        // The plain manager never reports a connection, so with no known type the watch counts as
        // disconnected.
        return false;
    }

    default void connectDevice(BluetoothDeviceInfo device) {
    }

    default void registerConnectListener() {
    }

    default void unregisterConnectListener() {
    }

    default void syncUnit(boolean refresh) {
    }

    default void syncTime() {
    }

    default void syncData(Date date) {
    }

    default void requestBattery() {
    }

    default void setTimeFormat(boolean isTwelveOpen) {
    }

    default void setGesture(boolean isRaiseBrightnessOpen, boolean isWristOpen) {
    }

    default void setWeather(String date, double currTemp, double highTemp, double lowTemp, int weatherCode,
                            List<LocalWeatherBean> forecastList) {
    }

    default void setTemperatureRemind(RemindBean reminds) {
    }

    default void setDrinkRemind(RemindBean reminds) {
    }

    default void setSedentaryRemind(RemindBean reminds) {
    }

    default void setDoNotDisturb(RemindBean reminds) {
    }

    default void setHeartRateTimer(RemindBean reminds) {
    }

    default void saveAlarm(RemindBean reminds) {
    }

    /** Stores the alarms; a watch's manager sends them on. */
    default void saveAlarms(List<RemindBean> reminds) {
        // Each alarm is saved on its own; an empty list saves nothing.
        for (RemindBean remind : reminds) {
            RealmExtensionsKt.save(remind);
        }
    }

    default void sendNotification(NotificationDate notification) {
    }

    default void findDevice() {
    }

    default void resetDevice() {
    }

    default void setTakePhoto(boolean takePhoto) {
    }

    default boolean isCameraOpen() {
        return false;
    }

    /** Opens the phone's camera for the watch's shutter. */
    default void openCamera() {
        // NEW_TASK is needed because the application context, not an activity, starts the camera.
        OSportApplciation.appContext().startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    default void unbindDevice() {
    }

    default void startFirmwareUpdate(String filePath) {
    }

    default void startNordicFirmwareUpdate(String filePath) {
    }

    default void syncDebugInfo() {
    }

    default void refreshDevice() {
    }

    default void onDestroy() {
    }

    /**
     * Read-only holder of the sleep goal in minutes.
     */
    final class SleepConfig {
        private final int sleepGoal;

        SleepConfig(int sleepGoal) {
            this.sleepGoal = sleepGoal;
        }

        public int getSleepGoal() {
            return sleepGoal;
        }
    }
}
