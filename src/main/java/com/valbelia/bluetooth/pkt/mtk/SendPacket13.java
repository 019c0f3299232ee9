/*
 * Wraps PedometerPacket's constructors without changing their inputs and overrides getTimeout
 * alone, so whatever timeout the superclass would report, an instance of this class always answers
 * 0 as a Long.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

/**
 * Differs from PedometerPacket only in its timeout.
 */
public class SendPacket13 extends PedometerPacket {
    public SendPacket13(String data) {
        super(data);
    }

    public SendPacket13(byte[] bytes) {
        super(bytes);
    }

    public SendPacket13(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SendPacket13(byte[] bytes, String data, String[] fields) {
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
