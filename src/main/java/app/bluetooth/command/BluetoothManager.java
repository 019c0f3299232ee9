/*
 * Holds one shared manager that passes calls on to a BleBluetooth link and feeds outgoing byte
 * commands into a CommandQueue. Both ble_bluetooth and commandQueue start null and are assigned
 * from outside. Until ble_bluetooth is set, setEnabled, disconnect and sendCommand only log and
 * return, and sendCommand also needs commandQueue. Before handing a payload to the queue,
 * sendCommand drops it if the same payload is already waiting, and it does all of this while
 * holding the queue's lock.
 */
package app.bluetooth.command;

import android.util.Log;

import app.bluetooth.ble.BleBluetooth;
import app.bluetooth.ble.Command;
import app.bluetooth.ble.CommandQueue;

import java.util.ArrayList;
import java.util.Arrays;

public class BluetoothManager {
    /**
     * Registered callbacks; the list is created empty in the constructor.
     */
    public ArrayList<BluetoothCallback> listeners = null;
    public BleBluetooth ble_bluetooth = null;
    public CommandQueue commandQueue = null;


    public static BluetoothManager instance;

    /**
     * 获取单例
     */
    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothManager.class) {
                if (instance == null) {
                    instance = new BluetoothManager();
                }
            }
        }
        return instance;
    }

    public BluetoothManager() {
        listeners = new ArrayList<>();
    }

    public void setEnabled(boolean enabled) {
        if (ble_bluetooth == null) {
            Log.d("[FundoBluetoothManager]", "BLEBluetooth is null");
            return;
        }
        // The flag is written before either call, so prepare runs only when enabling, while
        // refresh runs in both directions after the new value is in place.
        ble_bluetooth.enabled = enabled;
        if (enabled) {
            ble_bluetooth.prepare();
        }
        ble_bluetooth.refresh();
    }

    /** Closes the link to the watch. */
    public void disconnect(boolean isPair) {
        if (ble_bluetooth == null) {
            Log.d("[FundoBluetoothManager]", "BLEBluetooth is null");
            return;
        }
        ble_bluetooth.release();
    }

    /**
     * 方法: 发送蓝牙设备指令
     *
     * @param param byte[] param
     */
    public void sendCommand(byte[] param) {
        if (ble_bluetooth == null) {
            Log.d("[FundoBluetoothManager]", "BLEBluetooth is null");
            return;
        }
        // Read once into a local so that the null check, the lock and the calls below all use the
        // same queue object even if the field is reassigned meanwhile.
        CommandQueue queue = commandQueue;
        if (queue != null) {
            synchronized (queue) {
                if (param != null && param.length != 0) {
                    // skip commands that are already waiting in the queue
                    boolean exists = false;
                    // Content comparison with Arrays.equals, so a second {0x02, 0x20, ...} payload
                    // equal byte for byte to one still waiting is dropped; a command already
                    // handed to send is no longer in commands and is not checked.
                    for (Command command : queue.commands) {
                        if (Arrays.equals(command.data, param)) {
                            exists = true;
                        }
                    }
                    if (!exists) {
                        Command command = new Command(param);
                        // A command goes straight to send only when there is a target, nothing is
                        // waiting and nothing is in flight; otherwise it is queued, so a new
                        // command never overtakes ones already waiting.
                        if (queue.target == null || !queue.commands.isEmpty() || queue.sending) {
                            queue.commands.offer(command);
                        } else {
                            queue.send(command);
                        }
                    }
                } else {
                    Log.d("[SendCommandQueue]", "byte[] is null");
                }
            }
        } else {
            Log.d("[FundoBluetoothManager]", "AToDQueue is null");
        }
    }

}
