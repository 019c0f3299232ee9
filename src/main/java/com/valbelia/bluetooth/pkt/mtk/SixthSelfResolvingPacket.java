package com.valbelia.bluetooth.pkt.mtk;

/**
 * Has no ProtocolInfo key; its constructors only forward their arguments to PedometerPacket.
 */
public class SixthSelfResolvingPacket extends PedometerPacket {
    public SixthSelfResolvingPacket(String data) {
        super(data);
    }

    public SixthSelfResolvingPacket(byte[] bytes) {
        super(bytes);
    }

    public SixthSelfResolvingPacket(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SixthSelfResolvingPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Resolution names this same class, not another one.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{SixthSelfResolvingPacket.class});
    }
}
