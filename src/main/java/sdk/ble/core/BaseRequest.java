/*
 * The base for requests: subclasses keep their own state through setState and start their work
 * through dispatch, while listener is whoever hears the outcome.
 */
package sdk.ble.core;

import com.valbelia.bluetooth.pkt.Packet;

import java.util.List;

/**
 * A request on a watch connection: its state, and the callback that hears how it went.
 */
public abstract class BaseRequest {
    public Callback listener;

    public abstract void setState(int state);

    /** Hands the request to its connection to run. */
    public abstract void dispatch();

    /**
     * Each callback names both the connection and the request, so one listener can serve many
     * requests; packets arrive singly or as a list.
     */
    public interface Callback {
        void onPacket(BaseConnection connection, BaseRequest request, Packet packet);

        void onPackets(BaseConnection connection, BaseRequest request, List<Packet> packets);

        void onResult(BaseConnection connection, BaseRequest request, boolean result);

        void onError(BaseConnection connection, BaseRequest request, Throwable error);

        void onDone(BaseConnection connection, BaseRequest request);
    }
}
