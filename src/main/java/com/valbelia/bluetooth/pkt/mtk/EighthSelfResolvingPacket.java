package com.valbelia.bluetooth.pkt.mtk;

/**
 * Has no ProtocolInfo key; its constructors only forward their arguments to PedometerPacket.
 */
public class EighthSelfResolvingPacket extends PedometerPacket {

    public EighthSelfResolvingPacket(String data) {
        super(data);
    }

    public EighthSelfResolvingPacket(byte[] bytes) {
        super(bytes);
    }

    public EighthSelfResolvingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public EighthSelfResolvingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Resolution names this same class and no other.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{EighthSelfResolvingPacket.class});
    }
}
