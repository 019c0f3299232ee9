/*
 * Four constructors forward unchanged to PedometerPacket, and the one override fixes the reply
 * timeout.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

/**
 * Keyed "GETNEW,3"; it keeps the inherited resolveSubclasses.
 */
@ProtocolInfo(key = "GETNEW,3")
public class GetNewPacket3 extends PedometerPacket {
    public GetNewPacket3(String data) {
        super(data);
    }

    public GetNewPacket3(byte[] bytes) {
        super(bytes);
    }

    public GetNewPacket3(byte[] bytes, String data) {
        super(bytes, data);
    }

    public GetNewPacket3(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Always returns 0, never null, even though the annotation allows null.
     */
    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }
}
