package app.ble.sync;

import com.dradanor.orunningplus.bean.DeviceInfo;
import com.dradanor.orunningplus.bean.UserInfo;
import com.vicpin.krealmextensions.RealmExtensionsKt;

import app.core.main.util.PreferenceStore;
import kotlin.Unit;

/**
 * A family of watch as the app drives it. The stored device and user profile are the same
 * whichever manager is asked; holder() gives the manager of the stored device type.
 */
public interface DeviceManager {
    DeviceManager instance = new DeviceManager() {
    };

    /** The manager of the stored device type; with no family manager in the app, the plain one. */
    static DeviceManager holder() {
        return instance;
    }

    default DeviceInfo device() {
        DeviceInfo info = RealmExtensionsKt.m(new DeviceInfo(), query -> Unit.INSTANCE);
        return info != null ? info : new DeviceInfo();
    }

    /** The device the data belongs to. */
    default DeviceInfo getLastConnected() {
        return device();
    }

    /** The user's sleep goal, in minutes. */
    default SleepConfig getSleepConfig() {
        return new SleepConfig(PreferenceStore.INSTANCE.getInt("SLEEP_GOAL", 480));
    }

    default UserInfo userInfo() {
        UserInfo info = RealmExtensionsKt.m(new UserInfo(), query -> Unit.INSTANCE);
        return info != null ? info : new UserInfo();
    }

    /** Stores the profile; with sync, the watch is given the user's goals too. */
    default void saveUserInfo(UserInfo info, boolean sync) {
        RealmExtensionsKt.p(info);
        if (sync) {
            setUserGoal(info);
        }
    }

    default void setUserGoal(UserInfo info) {
    }

    default boolean isConnected() {
        return false;
    }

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
