/*
 * Wraps one LePacket and a parser that turns the reply payload into a result object. enqueue posts
 * the packet as a ConnectionRequest that expects a response, and adapts that request's success or
 * failure to a ResultCallback, joining the reply packets' payloads before parsing.
 */
package sdk.ble.core;

import com.valbelia.bluetooth.conn.ConnectionRequest;
import com.valbelia.bluetooth.conn.LeConnection;
import com.valbelia.bluetooth.pkt.FunDo.LePacket;
import com.valbelia.bluetooth.pkt.Packet;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.Function;

/**
 * A command to send on a connection. The watch answers with the same group, command and sequence;
 * an empty reply means it does not know the command.
 */
public class CommandRequest {
    public LeConnection connection;
    /**
     * true allows 2 retries and false allows none; highPriority gives priority 1 instead of 0.
     */
    public boolean autoRetry = true;
    public boolean highPriority;

    private final LePacket packet;
    private final Function<byte[], Object> result;

    protected CommandRequest(LePacket packet, Function<byte[], Object> result) {
        this.packet = packet;
        this.result = result;
    }

    @SuppressWarnings("unchecked")
    public void enqueue(final ResultCallback callback) {
        // connection must be set before enqueue; it is captured once, so the callbacks report the
        // device of the connection actually used even if the field changes later.
        final LeConnection conn = connection;
        conn.postRequest(ConnectionRequest.newBuilder(packet).setExpectResponse(true).setMaxRetries(autoRetry ? 2 : 0)
                .setPriority(highPriority ? 1 : 0).setCallback(new ConnectionRequest.Callback() {
                    @Override
                    public void onFailure(LeConnection c, ConnectionRequest req, Throwable e) {
                        callback.onFailure(conn.getBleDevice(), c, req, e);
                    }

                    @Override
                    public void onSuccess(LeConnection c, ConnectionRequest req, List<Packet> responses) {
                        ByteArrayOutputStream payload = new ByteArrayOutputStream();
                        // Payloads are joined in list order, so a reply split over several packets
                        // parses as one array.
                        for (Packet p : responses) {
                            byte[] b = ((LePacket) p).getPayload();
                            payload.write(b, 0, b.length);
                        }
                        if (payload.size() == 0) {
                            callback.onUnsupported(conn.getBleDevice(), c, req, responses);
                            return;
                        }
                        Object value;
                        try {
                            value = result.apply(payload.toByteArray());
                        } catch (IndexOutOfBoundsException e) {
                            value = null;
                        }
                        callback.onDone(conn.getBleDevice(), c, req, responses, value);
                    }
                }).build());
    }
}
