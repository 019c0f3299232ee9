package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

/**
 * Differs from PedometerPacket only in its timeout.
 */
public class SecondZeroTimeoutPacket extends PedometerPacket {
    public SecondZeroTimeoutPacket(String data) {
        super(data);
    }

    public SecondZeroTimeoutPacket(byte[] bytes) {
        super(bytes);
    }

    public SecondZeroTimeoutPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SecondZeroTimeoutPacket(byte[] bytes, String data, String[] fields) {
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
