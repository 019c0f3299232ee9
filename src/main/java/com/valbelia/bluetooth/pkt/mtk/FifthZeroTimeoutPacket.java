package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

/**
 * Differs from PedometerPacket only in its timeout.
 */
public class FifthZeroTimeoutPacket extends PedometerPacket {
    public FifthZeroTimeoutPacket(String data) {
        super(data);
    }

    public FifthZeroTimeoutPacket(byte[] bytes) {
        super(bytes);
    }

    public FifthZeroTimeoutPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public FifthZeroTimeoutPacket(byte[] bytes, String data, String[] fields) {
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
