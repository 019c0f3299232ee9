/*
 * Forwards every constructor argument to PedometerPacket as is; the resolveSubclasses override
 * passes the MtkStatusQuery class literal to classesOf and returns the resulting array directly to
 * the caller.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkStatusQuery alone; SetPacket67 itself is never among the candidates.
 */
public class SetPacket67 extends PedometerPacket {
    public SetPacket67(String raw) {
        super(raw);
    }

    public SetPacket67(byte[] cmd) {
        super(cmd);
    }

    public SetPacket67(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket67(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkStatusQuery.class);
    }
}
