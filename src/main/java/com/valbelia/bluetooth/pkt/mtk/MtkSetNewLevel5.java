/*
 * Declares a PedometerPacket subtype tagged "SETNEW,5". Unlike levels 2 to 4, it keeps the
 * superclass resolveSubclasses and instead overrides getTimeout to return 0L whatever the fields
 * hold.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

@ProtocolInfo(key = "SETNEW,5")
public class MtkSetNewLevel5 extends PedometerPacket {

    public MtkSetNewLevel5(String s) {
        super(s);
    }

    public MtkSetNewLevel5(byte[] b) {
        super(b);
    }

    public MtkSetNewLevel5(byte[] b, String s) {
        super(b,s);
    }

    public MtkSetNewLevel5(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }
}
