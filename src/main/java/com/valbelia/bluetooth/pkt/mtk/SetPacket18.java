/*
 * Forwards every constructor argument to PedometerPacket as is; the resolveSubclasses override
 * passes the MtkFirmwareInfo class literal to classesOf and returns the resulting array directly
 * to the caller.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution yields MtkFirmwareInfo alone; SetPacket18 itself is never among the candidates.
 */
public class SetPacket18 extends PedometerPacket {
    public SetPacket18(String raw) {
        super(raw);
    }

    public SetPacket18(byte[] cmd) {
        super(cmd);
    }

    public SetPacket18(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket18(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkFirmwareInfo.class);
    }
}
