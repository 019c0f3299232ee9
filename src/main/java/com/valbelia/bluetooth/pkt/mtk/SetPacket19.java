/*
 * Builds a PedometerPacket subtype from a string, bytes, or bytes with a string and fields, passed
 * on untouched; its only override sends the MtkAddressInfo class literal through classesOf.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket19 extends PedometerPacket {
    public SetPacket19(String raw) {
        super(raw);
    }

    public SetPacket19(byte[] cmd) {
        super(cmd);
    }

    public SetPacket19(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public SetPacket19(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * Resolution yields MtkAddressInfo alone; SetPacket19 itself is never among the candidates.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkAddressInfo.class);
    }
}
