/*
 * Builds a PedometerPacket subtype from a string, bytes, or bytes with a string and fields, passed
 * on untouched; its only override sends the MtkClockSync class literal through classesOf.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket68 extends PedometerPacket {
    public SetPacket68(String raw) {
        super(raw);
    }

    public SetPacket68(byte[] cmd) {
        super(cmd);
    }

    public SetPacket68(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket68(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * Resolution yields MtkClockSync alone; SetPacket68 itself is never among the candidates.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkClockSync.class);
    }
}
