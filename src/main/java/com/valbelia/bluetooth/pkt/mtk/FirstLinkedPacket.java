package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution target of FirstLinkingPacket; it only forwards its constructors to PedometerPacket.
 */
public class FirstLinkedPacket extends PedometerPacket {
    public FirstLinkedPacket(String data) {
        super(data);
    }

    public FirstLinkedPacket(byte[] bytes) {
        super(bytes);
    }

    public FirstLinkedPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public FirstLinkedPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
