/*
 * Wraps one PedometerPacket, built directly or from text or bytes, as a request driven by an
 * ExcdController. The state and the handler are read and written under the object's monitor.
 * setState hands the request back to the handler through requeue, but only when the value actually
 * changes. dispatch hands it to handler.execute. The nested Listener adapts the generic
 * BaseRequest.Callback signatures to overloads typed with ExcdController and PacketRequest.
 */
package com.valbelia.bluetooth;

import com.valbelia.bluetooth.pkt.Packet;
import com.valbelia.bluetooth.pkt.mtk.PedometerPacket;

import sdk.ble.core.BaseConnection;
import sdk.ble.core.BaseRequest;

import java.util.List;

public class PacketRequest extends BaseRequest {

    public Long pendingId;

    private long timestamp;

    public PedometerPacket replyPacket;

    public PedometerPacket sentPacket;

    public PedometerPacket extraPacket;

    public Runnable callback;

    public final PedometerPacket packet;

    /**
     * Guarded by this object's monitor, together with handler; getState reads it under the same
     * lock.
     */
    private int state;

    private ExcdController handler;

    public PacketRequest(PedometerPacket packet) {
        this.packet = packet;
        // The initial state comes from the packet's code; if getCode returns null, the state keeps
        // the int default of 0.
        Integer value = packet.getCode();
        if (value != null) {
            state = value;
        }
    }

    /**
     * The text and byte constructors only convert through PedometerPacket.PacketFactory and then
     * share the main constructor, so the state is set up the same way.
     */
    public PacketRequest(String asIs) {
        this(PedometerPacket.PacketFactory.fromText(asIs));
    }

    public PacketRequest(byte[] payload) {
        this(PedometerPacket.PacketFactory.fromBytes(payload));
    }

    @Override
    public void setState(int state) {
        // The handler is copied inside the lock and requeue runs outside it, so the monitor is not
        // held while the controller works. Setting the current value again, for example 2 to 2,
        // triggers no requeue.
        ExcdController handler = null;
        synchronized(this) {
            if (state != this.state) {
                this.state = state;
                handler = this.handler;
            }
        }
        // With no handler attached, a state change is recorded but nobody is told.
        if (handler != null) {
            handler.requeue(this);
        }
    }

    /**
     * Unlike state and handler, the timestamp is written and read without the lock.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setHandler(ExcdController handler) {
        synchronized(this) {
            this.handler = handler;
        }
    }

    /**
     * Stores into the inherited listener field, which getCallback returns.
     */
    public void setCallback(Listener callback) {
        listener = callback;
    }

    @Override
    public void dispatch() {
        // If no handler has been set, dispatch does nothing.
        ExcdController handler = getHandler();
        if (handler != null) {
            handler.execute(this);
        }
    }

    public abstract static class Listener implements BaseRequest.Callback {
        /**
         * The typed overloads default to no-ops, so a subclass overrides only the events it needs.
         */
        public void onPacket(ExcdController connection, PacketRequest request, Packet packet) {}
        public void onPackets(ExcdController connection, PacketRequest request, List<Packet> actionPackets) {}
        public void onResult(ExcdController connection, PacketRequest request, boolean result) {}
        public void onError(ExcdController connection, PacketRequest request, Throwable error) {}
        public void onDone(ExcdController connection, PacketRequest request) {}

        @Override
        public void onPacket(BaseConnection connection, BaseRequest request, Packet packet) {
            // A call is forwarded only when each argument is null or of the expected subtype; a
            // mismatched connection or request is dropped silently rather than throwing
            // ClassCastException.
            if ((connection == null || connection instanceof ExcdController)
                    && (request == null || request instanceof PacketRequest)) {
                onPacket((ExcdController) connection, (PacketRequest) request, packet);
            }
        }

        @Override
        public void onPackets(BaseConnection connection, BaseRequest request, List<Packet> actionPackets) {
            if ((connection == null || connection instanceof ExcdController)
                    && (request == null || request instanceof PacketRequest)) {
                onPackets((ExcdController) connection, (PacketRequest) request, actionPackets);
            }
        }

        @Override
        public void onResult(BaseConnection connection, BaseRequest request, boolean result) {
            if ((connection == null || connection instanceof ExcdController)
                    && (request == null || request instanceof PacketRequest)) {
                onResult((ExcdController) connection, (PacketRequest) request, result);
            }
        }

        @Override
        public void onError(BaseConnection connection, BaseRequest request, Throwable error) {
            if ((connection == null || connection instanceof ExcdController)
                    && (request == null || request instanceof PacketRequest)) {
                onError((ExcdController) connection, (PacketRequest) request, error);
            }
        }

        @Override
        public void onDone(BaseConnection connection, BaseRequest request) {
            if ((connection == null || connection instanceof ExcdController)
                    && (request == null || request instanceof PacketRequest)) {
                onDone((ExcdController) connection, (PacketRequest) request);
            }
        }
    }

    public BaseRequest.Callback getCallback() {
        return listener;
    }

    public ExcdController getHandler() {
        synchronized(this) {
            return handler;
        }
    }

    public int getState() {
        synchronized(this) {
            return state;
        }
    }

    public PedometerPacket getReplyPacket() {
        return replyPacket;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
