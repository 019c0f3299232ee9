/*
 * Builds a PedometerPacket from a string, bytes, or bytes with a string and fields, all passed on
 * untouched; the only override pins the timeout this type reports to a boxed zero.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

/**
 * Differs from PedometerPacket only in its timeout.
 */
public class SendPacket12 extends PedometerPacket {
    public SendPacket12(String data) {
        super(data);
    }

    public SendPacket12(byte[] bytes) {
        super(bytes);
    }

    public SendPacket12(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SendPacket12(byte[] bytes, String data, String[] fields) {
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
