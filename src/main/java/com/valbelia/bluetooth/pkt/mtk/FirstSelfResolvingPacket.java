package com.valbelia.bluetooth.pkt.mtk;

/**
 * Has no ProtocolInfo key; its constructors only forward their arguments to PedometerPacket.
 */
public class FirstSelfResolvingPacket extends PedometerPacket {
    public FirstSelfResolvingPacket(String data) {
        super(data);
    }

    public FirstSelfResolvingPacket(byte[] bytes) {
        super(bytes);
    }

    public FirstSelfResolvingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public FirstSelfResolvingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Resolution names this same class, not another one.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{FirstSelfResolvingPacket.class});
    }
}
