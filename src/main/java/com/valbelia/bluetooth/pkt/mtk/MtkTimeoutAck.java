/*
 * Declares a PedometerPacket subtype with pass-through constructors. Its getTimeout skips the
 * superclass and ignores the fields.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class MtkTimeoutAck extends PedometerPacket {

    public MtkTimeoutAck(String s) {
        super(s);
    }

    public MtkTimeoutAck(byte[] b) {
        super(b);
    }

    public MtkTimeoutAck(byte[] b, String s) {
        super(b,s);
    }

    public MtkTimeoutAck(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    /**
     * Returns 0L for every instance without calling the superclass.
     */
    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }
}
