/*
 * Has no ProtocolInfo key and no overrides at all, so tag, value, timeout, code and its own
 * subclass lookup all come from the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution target of SetPacket32; it only forwards its constructors to PedometerPacket.
 */
public class RetSetPacket32 extends PedometerPacket {
    public RetSetPacket32(String data) {
        super(data);
    }

    public RetSetPacket32(byte[] bytes) {
        super(bytes);
    }

    public RetSetPacket32(byte[] bytes, String data) {
        super(bytes, data);
    }

    public RetSetPacket32(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
