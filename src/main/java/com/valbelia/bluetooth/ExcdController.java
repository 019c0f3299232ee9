/*
 * Singleton controller added to the WearableManager that runs PacketRequests in order over the
 * wearable link. execute and next send the head of the queue only while started and idle. A
 * matching reply in onReceive, or the timeout runnable, ends the request through finish. finish
 * tells the listener, runs the request's callback and then sends the next request. stop puts the
 * request in flight back at the head of the queue, so start resends it with a fresh timestamp and
 * timeout.
 */
package com.valbelia.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.mediatek.wearable.WearableManager;
import com.valbelia.bluetooth.pkt.mtk.PedometerPacket;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.TimeoutException;

import sdk.ble.core.BaseConnection;

/**
 * Runs the text-packet requests (PacketRequest) on the watch's wearable link, one at a time while
 * it is started: each goes out as "KCT_PEDOMETER kct_pedometer 0 0 <length> <packet>", and the
 * watch's packet that the request names as its reply ends it; a request without an answer fails
 * after its packet's timeout.
 */
public class ExcdController extends BaseConnection {
    private static ExcdController instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<PacketRequest> queue = new LinkedList<>();
    private PacketRequest current;
    private boolean started;
    /**
     * A single shared Runnable, so removeCallbacks cancels exactly the pending timeout.
     */
    private final Runnable timeout = () -> finish(false, new TimeoutException("no reply"));

    private ExcdController() {
        super("ExcdController", 10);
        HashSet<String> tags = new HashSet<>();
        tags.add("KCT_PEDOMETER");
        setReceiverTags(tags);
    }

    /**
     * The manager is used only on the first call; later calls return the same instance without
     * adding it again.
     */
    public static ExcdController getInstance(WearableManager manager) {
        if (instance == null) {
            instance = new ExcdController();
            manager.addController(instance);
        }
        return instance;
    }

    public void start() {
        started = true;
        next();
    }

    public void stop() {
        started = false;
        // A reply that arrives after stop is ignored, because no request is current.
        if (current != null) {
            handler.removeCallbacks(timeout);
            queue.addFirst(current);
            current = null;
        }
    }

    /** Queues the request and runs it in its turn. */
    public void execute(PacketRequest request) {
        // The handler is set before queueing, so the request can reach this controller while it
        // waits.
        request.setHandler(this);
        queue.offer(request);
        next();
    }

    /** A request whose state changed goes to the back of the queue. */
    public void requeue(PacketRequest request) {
        // Only a request still waiting moves; one in flight or already finished is not in the
        // queue, and remove returns false.
        if (queue.remove(request)) queue.offer(request);
    }

    private void next() {
        // Keeps at most one request in flight.
        if (!started || current != null || queue.isEmpty()) return;
        current = queue.poll();
        current.setTimestamp(System.currentTimeMillis());
        // Records exactly what went out, for comparing with the reply later.
        current.sentPacket = current.packet;
        byte[] data = current.packet.getData();
        // For a 12-byte packet the header is HEADER_PREFIX followed by "12 ".
        send(PedometerPacket.HEADER_PREFIX + data.length + " ", data, false, false, 0);
        Long wait = current.packet.getTimeout();
        // A null or non-positive timeout arms nothing, so the request waits until a matching reply
        // or stop.
        if (wait != null && wait > 0) handler.postDelayed(timeout, wait);
    }

    @Override
    public void onReceive(byte[] data) {
        PedometerPacket packet = PedometerPacket.PacketFactory.fromBytes(data);
        // Packets that don't match the current request are dropped.
        if (current != null && current.packet.matchesPacket(packet)) {
            current.replyPacket = packet;
            finish(true, null);
        }
    }

    private void finish(boolean result, Throwable error) {
        // Removing the callback here covers both the reply path and the timeout path.
        handler.removeCallbacks(timeout);
        // current is cleared before the listener runs, so an execute made from inside the listener
        // is sent at once; the next() at the end then finds it busy.
        PacketRequest request = current;
        current = null;
        if (request != null && request.listener != null) {
            // Order: reply, error, result, done. On timeout there is no reply, so the listener
            // gets onError, then onResult(false), then onDone.
            if (request.replyPacket != null) request.listener.onPacket(this, request, request.replyPacket);
            if (error != null) request.listener.onError(this, request, error);
            request.listener.onResult(this, request, result);
            request.listener.onDone(this, request);
        }
        // The request's callback runs even when it has no listener.
        if (request != null && request.callback != null) request.callback.run();
        next();
    }
}
