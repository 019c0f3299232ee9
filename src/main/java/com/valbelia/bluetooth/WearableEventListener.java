/*
 * Receives connection events from the MediaTek WearableManager and keeps the BluetoothHelper's
 * connection state in step with them. onConnectChange reads the remote device at once and posts a
 * ConnectChangeRunnable to the helper's dispatcher, so handleConnectChange runs there under the
 * helper's lock. That method disconnects or reconnects when the event does not match the helper's
 * current device. Otherwise it maps the SDK state to a helper state, starts or stops the
 * ExcdController, and dispatches the state only when it changes.
 */
package com.valbelia.bluetooth;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Nullable;

import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.PrefUtils;
import com.mediatek.wearable.WearableListener;
import com.mediatek.wearable.WearableManager;

public class WearableEventListener implements WearableListener {

    public final BluetoothHelper helper;

    public WearableEventListener(BluetoothHelper helper) {
        this.helper = helper;
    }

    /**
     * Log-only name for the mode code; codes other than 0 and 1 give MODE_unknown.
     */
    private String modeName(int mode) {
        String modeName;
        switch (mode) {
            case 0:
                modeName = "MODE_SPP";
                break;
            case 1:
                modeName = "MODE_DOGP";
                break;
            default:
                modeName = "MODE_unknown";
        }
        return modeName;
    }

    /**
     * Log names for SDK connection states 0 to 6, the same numbers used as case labels in
     * handleConnectChange.
     */
    private String stateName(int state) {
        String stateName;
        switch (state) {
            case 0:
                stateName = "STATE_NONE";
                break;
            case 1:
                stateName = "STATE_LISTEN";
                break;
            case 2:
                stateName = "STATE_CONNECTING";
                break;
            case 3:
                stateName = "STATE_CONNECTED";
                break;
            case 4:
                stateName = "STATE_CONNECT_FAIL";
                break;
            case 5:
                stateName = "STATE_CONNECT_LOST";
                break;
            case 6:
                stateName = "STATE_DISCONNECTING";
                break;
            default:
                stateName = "STATE_unknown";
        }
        return stateName;
    }

    void handleConnectChange(@Nullable BluetoothDevice device, int oldState, int newState) {
        synchronized (helper) {
            // With no helper device, the event is not applied as state: LISTEN, CONNECTING or
            // CONNECTED is dropped via disconnect, and other states are only logged.
            if (helper.getDevice() == null) {
                switch (newState) {
                    case 1:
                    case 2:
                    case 3:
                        Log.i("BtHelper", "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) + ": disconnected! WearableManager.getInstance().disconnect()");
                        helper.disconnect();
                        break;
                    default:
                        Log.i("BtHelper", "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) + ": disconnected!");
                }
                return;
            }
            // A helper device outside the MTK category gets the same handling as having no device.
            if (!helper.getDevice().isMtkCategory()) {
                switch (newState) {
                    case 1:
                    case 2:
                    case 3:
                        Log.i("BtHelper", "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) + ": device type changed! WearableManager.getInstance().disconnect()");
                        helper.disconnect();
                        break;
                    default:
                        Log.i("BtHelper", "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) + ": device type changed!");
                }
                return;
            }
            // The event's device differs from the helper's, and a null device also lands here
            // because equals returns false for null. CONNECTING or CONNECTED is dropped and
            // DISCONNECTING is left alone. Any other state resets the helper's device, scans, and
            // reconnects the saved device.
            if (!helper.getDevice().getDevice().equals(device)) {
                switch (newState) {
                    case 2:
                    case 3:
                        Log.i("BtHelper", "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) + ": device changed! WearableManager.getInstance().disconnect()");
                        helper.disconnect();
                        break;
                    case 6:
                        Log.i("BtHelper", "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) + ": device changed!");
                        break;
                    default:
                        Log.i("BtHelper", "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) + ": device changed! try connect correct device");
                        helper.resetDevice();
                        helper.scanForDevice();
                        helper.connectSavedDevice();
                }
                return;
            }
            // Each case clears dispatch when the helper state already matches, so repeated events
            // are not reported twice; state stays 0 unless the adapter check below changes it.
            boolean dispatch = true;
            int state = 0;
            switch (newState) {
                case 0:
                    if (helper.getState() != 0) {
                        helper.setState(0);
                    } else {
                        dispatch = false;
                    }
                    break;
                case 1:
                    // LISTEN only counts as a disconnect when coming from an active connection
                    if (oldState != 2 && oldState != 3 && oldState != 6) {
                        dispatch = false;
                        break;
                    }
                    if (helper.getState() != 4) {
                        helper.setState(4);
                    } else {
                        dispatch = false;
                    }
                    // Stop runs on every LISTEN that follows CONNECTING, CONNECTED or
                    // DISCONNECTING, even when dispatch was cleared.
                    ExcdController.getInstance(helper.getController()).stop();
                    break;
                case 2:
                    if (helper.getState() != 2) {
                        helper.setState(2);
                    } else {
                        dispatch = false;
                    }
                    break;
                case 3:
                    if (helper.getState() != 3) {
                        helper.setState(3);
                        // The device is saved to preferences only on the transition into state 3,
                        // not on repeated CONNECTED events.
                        PrefUtils.saveDevice(helper.getContext(), helper.getDevice().getDevice());
                    } else {
                        dispatch = false;
                    }
                    // Start runs on every CONNECTED event, including repeats that are not
                    // dispatched.
                    ExcdController.getInstance(helper.getController()).start();
                    break;
                case 4:
                case 5:
                    if (helper.getState() != 4) {
                        helper.setState(4);
                    } else {
                        dispatch = false;
                    }
                    ExcdController.getInstance(helper.getController()).stop();
                    break;
                case 6:
                    // DISCONNECTING also maps to state 4, but unlike CONNECT_FAIL and CONNECT_LOST
                    // it does not stop the controller.
                    if (helper.getState() != 4) {
                        helper.setState(4);
                    } else {
                        dispatch = false;
                    }
                    break;
                default:
                    dispatch = false;
            }
            Log.i("BtHelper", "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) + ": state: " + BluetoothHelper.stateName(helper.getState()) + ", dispatch: " + dispatch);
            if (dispatch) {
                // For example, CONNECT_LOST with helper state 3 and the adapter off sets state 4
                // and calls updateState(-100, 4); with the adapter on, the call is updateState(0,
                // 4).
                if (helper.getState() == 4 && !helper.getBluetoothAdapter().isEnabled()) {
                    // 当本机 BT off 时，给出新的状态码
                    state = -100;
                }
                helper.updateState(state, helper.getState());
            }
        }
    }

    @Override
    public void onModeSwitch(int mode) {
        Log.i("BtHelper", "WearableListener: onModeSwitch: " + modeName(mode) + "(" + mode + ")");
    }

    @Override
    public void onConnectChange(int oldState, int newState) {
        BluetoothDevice device = WearableManager.getInstance().getRemoteDevice();
        Log.i("BtHelper", "WearableListener: onConnectChange" + ": device: " + device + " oldState: " + stateName(oldState) + "(" + oldState + "), newState: " + stateName(newState) + "(" + newState + ")");
        // The device is read here, before posting, so the deferred handling compares against the
        // device reported with this event.
        helper.getDispatcher().post(new ConnectChangeRunnable(this, device, oldState, newState));

    }

    @Override
    public void onDeviceChange(BluetoothDevice device) {
        Log.i("BtHelper", "WearableListener: onDeviceChange: " + device);
        // A null device is ignored, so the helper keeps its previous device.
        if (device != null) {
            helper.setDevice(device);
        }
    }

    @Override
    public void onDeviceScan(BluetoothDevice device) {

    }
}
