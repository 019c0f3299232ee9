package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

/**
 * Keyed "GETNEW,3"; it keeps the inherited resolveSubclasses.
 */
@ProtocolInfo(key = "GETNEW,3")
public class GetNew3Packet extends PedometerPacket {
    public GetNew3Packet(String data) {
        super(data);
    }

    public GetNew3Packet(byte[] bytes) {
        super(bytes);
    }

    public GetNew3Packet(byte[] bytes, String data) {
        super(bytes, data);
    }

    public GetNew3Packet(byte[] bytes, String data, String[] fields) {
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
