package com.valbelia.bluetooth.pkt.mtk;

/**
 * Resolution target of ThirdLinkingPacket; it only forwards its constructors to PedometerPacket.
 */
public class ThirdLinkedPacket extends PedometerPacket {
    public ThirdLinkedPacket(String data) {
        super(data);
    }

    public ThirdLinkedPacket(byte[] bytes) {
        super(bytes);
    }

    public ThirdLinkedPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public ThirdLinkedPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
