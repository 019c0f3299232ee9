/*
 * Carries one packet through the LeConnection queue. The builder fixes the packet and its send
 * rules, and onQueued and prepareExecute reset the per-run state. Replies are recorded through
 * isResponse, onResponseProgress and addResponse, and isCompleteOnResponse decides when the
 * request is finished; then notifyDone or notifyFailure reaches the callback. The reply list, the
 * attempt count and the partial reply are cleared on every run, so a retry never sees an earlier
 * run's replies.
 */
package com.valbelia.bluetooth.conn;

import com.valbelia.bluetooth.pkt.FunDo.LePacket;
import com.valbelia.bluetooth.pkt.Packet;

import java.util.ArrayList;
import java.util.List;

import ble.sdk.core.Request;

/**
 * A packet queued on a LeConnection, with its replies, retries, timeouts and callback.
 */
public class ConnectionRequest extends Request {
    /**
     * These are only the starting values; they are public and mutable, so each request can be
     * given its own.
     */
    public long sendTimeout = 5000;
    public long responseTimeout = 5000;

    private final Packet packet;
    private final int maxRetries;
    private final boolean expectResponse;
    private final boolean splittable;
    private final int priority;
    private final Callback callback;
    private final List<Packet> responses = new ArrayList<>();
    /**
     * Set from outside through setSequence; it is separate from the sequence carried inside an
     * LePacket.
     */
    private long sequence;
    private int attempts;
    private Packet partialResponse;
    private LeConnection.TimeoutTask timeoutTask;

    private ConnectionRequest(Builder b) {
        // Each newBuilder sets one of packet and packetBuilder, so a builder's packet is built
        // here, once, when the request is created.
        packet = b.packet != null ? b.packet : b.packetBuilder.build();
        maxRetries = b.maxRetries;
        expectResponse = b.expectResponse;
        splittable = b.splittable;
        priority = b.priority;
        callback = b.callback;
    }

    public static Builder newBuilder(Packet packet) {
        Builder b = new Builder();
        b.packet = packet;
        return b;
    }

    public static Builder newBuilder(LePacket.Builder packet) {
        Builder b = new Builder();
        b.packetBuilder = packet;
        return b;
    }

    public abstract static class Callback {
        public abstract void onFailure(LeConnection conn, ConnectionRequest req, Throwable e);

        public abstract void onSuccess(LeConnection conn, ConnectionRequest req, List<Packet> responses);
    }

    public static class Builder {
        private Packet packet;
        private LePacket.Builder packetBuilder;
        private int maxRetries;
        private boolean expectResponse;
        /**
         * Unlike the other options, splittable defaults to true.
         */
        private boolean splittable = true;
        private int priority;
        private Callback callback;

        public Builder setMaxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder setExpectResponse(boolean expectResponse) {
            this.expectResponse = expectResponse;
            return this;
        }

        public Builder setSplittable(boolean splittable) {
            this.splittable = splittable;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public ConnectionRequest build() {
            return new ConnectionRequest(this);
        }
    }

    public Packet getPacket() {
        return packet;
    }

    public int getPriority() {
        return priority;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    /** Each run, retries included, starts afresh. */
    public void prepareExecute() {
        // Resetting the state lets the same request object run again. attempts counts the runs
        // since onQueued, so the first run after queueing sees 1.
        state = State.INIT;
        attempts++;
        responses.clear();
        partialResponse = null;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    /**
     * Zero or any negative value disables retry, and that includes the builder's default of 0.
     */
    public boolean isRetryDisabled() {
        return maxRetries <= 0;
    }

    public boolean expectsResponse() {
        return expectResponse;
    }

    public boolean isSplittable() {
        return splittable;
    }

    /**
     * Fixed at true for every request; no builder option changes it.
     */
    public boolean isCallbackOnMain() {
        return true;
    }

    /**
     * Ignores its argument: the request keeps no connection, and each notify method receives one
     * instead.
     */
    public void setConnection(LeConnection connection) {
    }

    public void onQueued() {
        // Restarts the count when the request enters a queue, so attempts from an earlier queueing
        // don't carry over.
        attempts = 0;
    }

    public LeConnection.TimeoutTask getTimeoutTask() {
        return timeoutTask;
    }

    public void setTimeoutTask(LeConnection.TimeoutTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    /** A packet of the watch with this request's group and sequence. */
    public boolean isResponse(LePacket p) {
        // False whenever expectResponse is off or the packet is not an LePacket, so such requests
        // never take replies.
        return expectResponse && packet instanceof LePacket && ((LePacket) packet).matches(p);
    }

    public void onResponseProgress(LePacket p) {
        // Keeps only the latest unfinished reply; prepareExecute clears it.
        partialResponse = p;
    }

    public Packet getPartialResponse() {
        return partialResponse;
    }

    public void addResponse(Packet p) {
        responses.add(p);
    }

    public List<Packet> getResponses() {
        return responses;
    }

    /** Done with a reply that announces no more. */
    public boolean isCompleteOnResponse() {
        // With no replies yet, or a last reply that is not an LePacket, the request counts as
        // complete. With three replies where the third has hasMore set, it waits for more.
        Packet lastResponse = responses.isEmpty() ? null : responses.get(responses.size() - 1);
        return !(lastResponse instanceof LePacket) || !((LePacket) lastResponse).hasMore();
    }

    public void notifyStart(LeConnection conn) {
    }

    public void notifySent(LeConnection conn) {
    }

    public void notifyResponse(LeConnection conn, Packet p) {
    }

    public void notifyDone(LeConnection conn) {
        // Hands over a copy, so clearing responses on a later run leaves the callback's list
        // unchanged; with no callback the result is dropped.
        if (callback != null) callback.onSuccess(conn, this, new ArrayList<>(responses));
    }

    public void notifyFailure(LeConnection conn, Throwable e) {
        if (callback != null) callback.onFailure(conn, this, e);
    }
}
