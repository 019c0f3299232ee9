package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution target of SecondLinkingPacket; it only forwards its constructors to PedometerPacket.
 */
public class SecondLinkedPacket extends PedometerPacket {
    public SecondLinkedPacket(String data) {
        super(data);
    }

    public SecondLinkedPacket(byte[] bytes) {
        super(bytes);
    }

    public SecondLinkedPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SecondLinkedPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
