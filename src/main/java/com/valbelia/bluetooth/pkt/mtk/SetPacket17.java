/*
 * Forwards every constructor argument to PedometerPacket as is; the resolveSubclasses override
 * passes the MtkPowerState class literal to classesOf and returns the resulting array directly to
 * the caller.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkPowerState alone; SetPacket17 itself is never among the candidates.
 */
public class SetPacket17 extends PedometerPacket {
    public SetPacket17(String raw) {
        super(raw);
    }

    public SetPacket17(byte[] cmd) {
        super(cmd);
    }

    public SetPacket17(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket17(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkPowerState.class);
    }
}
