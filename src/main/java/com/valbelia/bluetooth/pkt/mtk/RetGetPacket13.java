/*
 * Treats fields 3 and 4 as a pair. When five or more fields are present and those two differ,
 * hasChangedValue is true and the timeout is left to the superclass; otherwise the timeout is
 * zero. The code is a constant, and resolution points to GetPacket13.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class RetGetPacket13 extends PedometerPacket {
    public RetGetPacket13(String raw) {
        super(raw);
    }

    public RetGetPacket13(byte[] cmd) {
        super(cmd);
    }

    public RetGetPacket13(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public RetGetPacket13(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    // No timeout unless fields 3 and 4 are present and differ
    @Nullable
    @Override
    public Long getTimeout() {
        // Fields 3 and 4 are both read, so five are required; short packets get zero, not null.
        if (fields.length < 5)
            return 0L;
        // Equal entries, for example "3" and "3", also give zero rather than the superclass
        // timeout.
        if (fields[3].equals(fields[4]))
            return 0L;
        return super.getTimeout();
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        // Resolving this packet yields GetPacket13, whose own resolveSubclasses names only itself.
        return classesOf(GetPacket13.class);
    }

    @Nullable
    @Override
    public Integer getCode() {
        // Fixed at 10000 whatever the fields hold.
        return 10000;
    }

    /**
     * Same test that lets getTimeout defer to the superclass; fields 3 and 4 of "1" and "2" give
     * true.
     */
    @Override
    public boolean hasChangedValue() {
        return fields.length > 4 && !fields[3].equals(fields[4]);
    }
}
