/*
 * Each constructor passes its arguments unchanged to the PedometerPacket constructor of the same
 * shape; there is no ProtocolInfo annotation and no override.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Adds only constructors; all behaviour comes unchanged from PedometerPacket.
 */
public class GetCPacket20 extends PedometerPacket {
    public GetCPacket20(String raw) {
        super(raw);
    }

    public GetCPacket20(byte[] cmd) {
        super(cmd);
    }

    public GetCPacket20(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public GetCPacket20(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }
}
