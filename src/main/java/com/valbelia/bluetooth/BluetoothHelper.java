/*
 * Eager singleton that owns the app's link to the watch whose address DeviceManager stores.
 * connectSavedDevice is reached from the sticky DIAL_KCT_SUPPORT event or from connectDevice. It
 * closes a stale LeConnection, wraps the stored address, and either starts the wearable-SDK path
 * (mtk devices) or opens a new LeConnection. onConnected then marks the session live and fetches
 * dial compat info. Two link states live side by side: connected follows the LeConnection, and
 * state follows the wearable link; isConnected accepts either. Dial commands check connected at
 * call time and fail at once when it is false; they never wait for a link.
 */
package com.valbelia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.dradanor.orunningplus.OSportApplciation;
import com.dradanor.orunningplus.bean.BluetoothDeviceInfo;
import com.dradanor.orunningplus.bean.DeviceInfo;
import com.mediatek.ctrl.music.RemoteMusicController;
import com.mediatek.leprofiles.BlePxpFmpConstants;
import com.mediatek.leprofiles.LocalBluetoothLEManager;
import com.mediatek.leprofiles.bas.BatteryChangeListener;
import com.mediatek.leprofiles.pdms.PDMSListener;
import com.mediatek.wearable.VxpInstallController;
import com.mediatek.wearable.WearableConfig;
import com.mediatek.wearable.WearableManager;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.bean.CustomClockDialCompatInfo;
import com.valbelia.bluetooth.bean.CustomClockDialStatus;
import com.valbelia.bluetooth.conn.ConnectionRequest;
import com.valbelia.bluetooth.conn.LeConnection;
import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.utils.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

import app.ble.sync.BleConnectionManager;
import app.ble.sync.ConnectStateNotifier;
import app.ble.sync.DeviceInfoManager;
import app.ble.sync.DeviceManager;
import app.core.main.event.BusEvent;
import app.main.core.data.HealthDataRecorder;
import sdk.ble.command.Command;
import sdk.ble.command.CommandCallback;
import sdk.ble.command.CommandFactory;
import sdk.ble.command.result.DialStatus;
import watchface.push.PushHandle;
import watchface.push.PushListener;

/**
 * The KCT session of the stored watch: it opens a LeConnection to it once the watch reports
 * custom dials (DIAL_KCT_SUPPORT), reads its dial compat info, and switches, deletes and pushes
 * watch faces over it. For a 2503 watch it runs the MTK link, whose battery, steps and sleep it stores.
 */
public class BluetoothHelper implements LeConnection.ConnectionCallback, DeviceManager, BatteryChangeListener, PDMSListener {
    private static final String TAG = "BtHelper";
    /**
     * Built at class load; because the constructor registers with EventBus, a sticky BusEvent
     * already posted is delivered during registration, so connectSavedDevice can run while the
     * singleton is still being built.
     */
    private static final BluetoothHelper INSTANCE = new BluetoothHelper();

    /**
     * Main-looper handler that is handed to every LeConnection and exposed through getDispatcher.
     */
    private final Handler dispatcher = new Handler(Looper.getMainLooper());
    /**
     * Main-looper handler that customClockDialGetStatus gives to StatusDispatchRunnable.
     */
    private final OwnerHandler<BluetoothHelper> mainHandler = new OwnerHandler<>(Looper.getMainLooper(), this);
    private BluetoothLeDevice device;
    private LeConnection connection;
    private boolean connected;
    /**
     * Null until a compat fetch completes, and set back to null on every reconnect and on unPair.
     */
    private CustomClockDialCompatInfo[] compatInfos;
    /** The MTK link's state: 0 none, 2 connecting, 3 connected, 4 disconnected. */
    private int state;
    /**
     * Non-null once startMtkLink's one-time setup has run; later calls skip straight to connect.
     */
    private WearableEventListener wearableListener;

    private BluetoothHelper() {
        EventBus.getDefault().register(this);
    }

    public static BluetoothHelper getInstance() {
        return INSTANCE;
    }

    /** A connection to a watch of one step of a job. */
    public interface ConnectCallback {
        void onDeviceUnavailable(@Nullable BluetoothLeDevice device);

        void onDeviceConnected(@NonNull BluetoothLeDevice device, @Nullable LeConnection connection);
    }

    @Subscribe(sticky = true)
    public void onEvent(BusEvent event) {
        // The literal comes first, so a BusEvent with a null type does not throw.
        if ("DIAL_KCT_SUPPORT".equals(event.getType())) {
            connectSavedDevice();
        }
    }

    public Context getContext() {
        return OSportApplciation.appContext();
    }

    public CustomClockDialCompatInfo[] getCompatInfos() {
        return compatInfos;
    }

    public void setCompatInfos(CustomClockDialCompatInfo[] compatInfos) {
        this.compatInfos = compatInfos;
    }

    public BluetoothLeDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        // The mtk flag comes from the stored device's type in DeviceManager, not from the
        // BluetoothDevice passed in; only "DEVICE_2503" sets it. Passing null clears the device.
        this.device = device == null ? null : new BluetoothLeDevice(device, "DEVICE_2503".equals(DeviceManager.instance.device().getDeviceType()));
    }

    public static String stateName(int state) {
        // Only 0, 2, 3 and 4 have names; for example 1 gives "UNKNOWN(1)".
        switch (state) {
            case 0:
                return "NONE";
            case 2:
                return "CONNECTING";
            case 3:
                return "CONNECTED";
            case 4:
                return "DISCONNECTED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Tells the app the link's state; code -100: the phone's Bluetooth is off. */
    public void updateState(int code, int state) {
        // State 3 always reports success. State 4 reports a failed reconnect unless the code is
        // -100, so updateState(-100, 4) and all other states notify nothing.
        if (state == 3) {
            ConnectStateNotifier.getInstance().notifyState("CONNECTION_SUCCESS");
        } else if (state == 4 && code != -100) {
            ConnectStateNotifier.getInstance().notifyState("CONNECTION_FAILED_RECONNECT");
        }
    }

    public WearableManager getController() {
        return WearableManager.getInstance();
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public Handler getDispatcher() {
        return dispatcher;
    }

    public void resetDevice() {
        // Only the device and the wearable state are cleared; an open LeConnection and its
        // connected flag stay as they are.
        setDevice(null);
        state = 0;
    }

    /** Looks for the stored watch again; it is connected once found. */
    public void scanForDevice() {
        BleConnectionManager.instance().connect();
    }

    public void disconnect() {
        // The kind of the current device picks the path; with no device set, an existing
        // LeConnection is closed instead.
        if (device != null && device.isMtkCategory()) {
            WearableManager.getInstance().disconnect();
        } else if (connection != null) {
            connection.disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        // True when either link is up, so a live wearable link counts even while the LeConnection
        // is down.
        return connected || state == 3;
    }

    @Override
    public void connectDevice(BluetoothDeviceInfo info) {
        // The info is ignored; the watch whose address DeviceManager stores is always the one
        // connected.
        connectSavedDevice();
    }

    /** The MTK link: the LE profiles, the config, the controllers on the wearable link, then the link itself. */
    private void startMtkLink() {
        WearableManager wearable = WearableManager.getInstance();
        // The wearable listener, LE profiles (with FMP, TIP, time-format, battery and PDMS feature
        // flags) and controllers are all set up before connect, so events from the first
        // connection reach them. ExcdController.getInstance also registers itself as a controller
        // the first time it is called.
        if (wearableListener == null) {
            wearableListener = new WearableEventListener(this);
            wearable.registerWearableListener(wearableListener);
            WearableConfig.init(getContext(), 0);
            LocalBluetoothLEManager.getInstance().init(getContext(), BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_FMP_SERVER
                    | BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_TIP_SERVER | BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_TIME_FORMAT_SERVER
                    | BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_BAS_CLIENT | BlePxpFmpConstants.GattFeaturFlags.FLAG_SUPPORT_PDMS_CLIENT);
            LocalBluetoothLEManager.getInstance().registerBatteryLevelListener(this);
            LocalBluetoothLEManager.getInstance().registerPDMSListener(this);
            wearable.addController(RemoteMusicController.getInstance(getContext()));
            wearable.addController(VxpInstallController.getInstance());
            ExcdController.getInstance(wearable);
        }
        // device must be non-null here; connectSavedDevice sets it just before calling.
        wearable.connect(getContext(), device.getDevice());
    }

    @Override
    public void onBatteryValueChanged(int level, boolean alert) {
        // The stored DeviceInfo is changed in place and written back. The alert flag is not used.
        DeviceInfo info = DeviceInfoManager.getInstance().getDeviceInfo();
        info.setBattery(level);
        DeviceInfoManager.getInstance().updateDeviceInfo(info);
        // EventBus keeps only the latest sticky BusEvent, so this replaces a sticky
        // DIAL_KCT_SUPPORT for any subscriber registering later; onEvent ignores this type.
        EventBus.getDefault().postSticky(new BusEvent("UPDATE_TYPE_BATTERY"));
    }

    /** Distance comes in metres. */
    @Override
    public void onPedometerNotify(int steps, int calories, int distance) {
        // Stamped with the time of receipt; 2500 m is stored as 2.5, that is kilometres.
        HealthDataRecorder.Recorder.saveCurrStep(new Date(), steps, distance / 1000f, calories);
    }

    @Override
    public void onSleepNotify(long startMs, long endMs, int mode) {
        // Duration in whole minutes, truncated: 5400000 ms gives 90, and 119999 ms gives 1.
        HealthDataRecorder.Recorder.saveSubSleep(new Date(startMs), mode, (int) ((endMs - startMs) / 60000));
    }

    /** Opens the link to the stored watch, unless it is open or opening; a dead link or a link to another watch is closed. */
    public void connectSavedDevice() {
        // An empty address means no stored watch and ends the call.
        String address = DeviceManager.instance.device().getBleAddress();
        // && binds tighter than ||, so the call returns when the address is empty, or when the
        // current connection is to this same address and is connected or connecting. A
        // same-address connection in any other state is replaced.
        if (address.isEmpty() || connection != null && connection.getDevice().getAddress().equals(address)
                && (connection.getConnectionState() == LeConnection.ConnectionState.CONNECTED
                || connection.getConnectionState() == LeConnection.ConnectionState.CONNECTING)) return;
        // The old connection is closed before a new one is made, so two sessions never run at
        // once.
        if (connection != null) connection.disconnect();
        // Clearing these makes dial calls fail fast until onConnected for the new connection.
        connected = false;
        compatInfos = null;
        // The platform throws IllegalArgumentException for a malformed address.
        setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
        // On this path the connection field keeps the old, closed object and connected stays
        // false, so LeConnection-based calls report the watch unavailable.
        if (device.isMtkCategory()) {
            startMtkLink();
            return;
        }
        // This object becomes the callback, and callbacks run through the main-looper dispatcher.
        connection = new LeConnection(getContext(), device, dispatcher, this, true);
        connection.connect();
    }

    private void withConnection(ConnectCallback callback) {
        // Chosen once, at call time, from connected alone; nothing is queued while a link is
        // coming up.
        if (connected) {
            callback.onDeviceConnected(device, connection);
        } else {
            callback.onDeviceUnavailable(device);
        }
    }

    /** Reads what dials the watch takes into the compat infos, then runs onDone. */
    public void customClockDialGetCompatInfo(Runnable onDone) {
        // Sent without a connected check; CompatInfoCallback is given the connection as it is now,
        // so a reconnect in between leaves it holding the older object.
        Command command = CommandFactory.with(this).getFirmwareInfo();
        command.connection = connection;
        command.highPriority = false;
        command.send(new CompatInfoCallback(this, connection, onDone));
    }

    public void watchFaceSwitchTo(int index, Consumer<Boolean> callback) {
        // The index travels inside the callback object, which runs the switch only if the watch is
        // connected.
        withConnection(new WatchFaceSwitchCallback(this, callback, index));
    }

    /** index < 0: the last dial. */
    public void watchFaceDelete(int index, Consumer<Boolean> callback) {
        withConnection(new WatchFaceDeleteCallback(this, callback, index));
    }

    /** The watch's dial status, on the main thread; an empty one when it gives none. */
    public void customClockDialGetStatus(Consumer<CustomClockDialStatus> callback) {
        // A one-slot array lets the anonymous callback below hand its result to the dispatch
        // runnable, which is built first; the slot stays null on failure, on unsupported, or when
        // no status comes back.
        final CustomClockDialStatus[] statuses = new CustomClockDialStatus[1];
        final Runnable dispatch = new StatusDispatchRunnable(this, callback, statuses, mainHandler);
        // With no live LeConnection, the status is dispatched at once and no command is sent.
        if (!connected) {
            dispatch.run();
            return;
        }
        Command command = CommandFactory.with(this).customClockDialGetStatus();
        command.connection = connection;
        command.send(new CommandCallback<DialStatus>() {
            @Override
            public void onFailure(BluetoothLeDevice device, LeConnection connection, ConnectionRequest request, Throwable t) {
                dispatch.run();
            }

            @Override
            public void onUnsupported(BluetoothLeDevice device, LeConnection connection, ConnectionRequest request, List<Packet> packets) {
                dispatch.run();
            }

            @Override
            public void onDone(BluetoothLeDevice device, LeConnection connection, ConnectionRequest request, List<Packet> packets, DialStatus status) {
                // Only the two flags are copied into the app's own status type.
                if (status != null) {
                    statuses[0] = new CustomClockDialStatus();
                    statuses[0].multiDialSupported = status.multiDialSupported;
                    statuses[0].customBackgroundSupported = status.customBackgroundSupported;
                }
                dispatch.run();
            }
        });
    }

    /** Pushes a face file, with backgrounds drawn into it when both backgrounds and a preview are given. */
    public PushHandle pushWatchFace(@Nullable Integer faceId, @Nullable InputStream face, @Nullable Bitmap[] backgrounds, @Nullable Bitmap preview, PushListener listener) {
        // Needs both connection and device to be set, meaning a prior connectSavedDevice on a
        // non-mtk watch; neither is checked here. The watch's name and address come from the
        // stored device.
        return connection.startDialPush(faceId, face, true, backgrounds, preview, false, false, listener, true,
                device.getDevice().getName(), device.getDevice().getAddress());
    }

    /** Ends the session and forgets the phone's bond with the watch. */
    public void unPair(BluetoothDevice device) {
        // The session is dropped before the bond is removed, and the connection field is cleared
        // so later callbacks from it are ignored.
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
        connected = false;
        compatInfos = null;
        this.device = null;
        // The argument's bond is checked, not the stored device's; the bond is removed only when
        // it is bonding or bonded.
        if (device.getBondState() != BluetoothDevice.BOND_NONE) {
            device.removeBond();
        }
    }

    @Override
    public void onConnected(LeConnection conn, int status) {
        // Callbacks from a connection that has since been replaced are ignored.
        if (conn != connection) return;
        connected = true;
        // Every new connection refreshes the compat info; completion is only logged.
        customClockDialGetCompatInfo(() -> Log.i(TAG, "compat info stored"));
    }

    @Override
    public void onDisconnected(LeConnection conn, int reason, int status) {
        // Only the current connection can clear the flag, so a late disconnect from a replaced
        // connection does not mark the new one down.
        if (conn == connection) connected = false;
    }

    @Override
    public void onConnecting(LeConnection conn, int status) {
    }

    @Override
    public void onDisconnecting(LeConnection conn, int status) {
    }

    @Override
    public void onBondEvent(LeConnection conn, int event) {
    }

    @Override
    public void onDeviceValue(LeConnection conn, int value) {
        // Only logged.
        Log.i(TAG, "device value " + value);
    }

    @Override
    public void onPacket(LeConnection conn, Packet packet) {
    }

    @Override
    public void onRawData(LeConnection conn, byte[] rawData) {
    }
}
