/*
 * The three outcomes of a command, each given the device and the connection: onFailure for an
 * error the connection reports, onUnsupported when every reply packet had an empty payload, and
 * onDone with the parsed value. T is the parser's result type.
 */
package sdk.ble.core;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.conn.ConnectionRequest;
import com.valbelia.bluetooth.conn.LeConnection;
import com.valbelia.bluetooth.pkt.Packet;

import java.util.List;

/**
 * Hears how a command went: failed, not known to the watch, or done with its result (null when
 * the reply is too short).
 */
public abstract class ResultCallback<T> {
    public abstract void onFailure(BluetoothLeDevice device, LeConnection connection, ConnectionRequest request, Throwable t);

    public abstract void onUnsupported(BluetoothLeDevice device, LeConnection connection, ConnectionRequest request, List<Packet> packets);

    public abstract void onDone(BluetoothLeDevice device, LeConnection connection, ConnectionRequest request, List<Packet> packets, T result);
}
