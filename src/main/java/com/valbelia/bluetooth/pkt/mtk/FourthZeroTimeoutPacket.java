package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

/**
 * Differs from PedometerPacket only in its timeout.
 */
public class FourthZeroTimeoutPacket extends PedometerPacket {
    public FourthZeroTimeoutPacket(String data) {
        super(data);
    }

    public FourthZeroTimeoutPacket(byte[] bytes) {
        super(bytes);
    }

    public FourthZeroTimeoutPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public FourthZeroTimeoutPacket(byte[] bytes, String data, String[] fields) {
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
