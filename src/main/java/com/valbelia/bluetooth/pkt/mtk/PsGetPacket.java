/*
 * Packet type registered under PS,GET in PacketFactory that accepts only PsGetPacket responses,
 * compared by exact runtime class.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class PsGetPacket extends PedometerPacket {

    public PsGetPacket(String packet) {
        super(packet);
    }

    public PsGetPacket(byte[] packet) {
        super(packet);
    }

    public PsGetPacket(byte[] packet, String text) {
        super(packet, text);
    }

    /**
     * PacketFactory.createPacket calls this constructor by reflection. Without it, PS,GET messages
     * would fall back to a plain PedometerPacket.
     */
    public PsGetPacket(byte[] packet, String text, String[] fields) {
        super(packet, text, fields);
    }

    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(
                PsGetPacket.class
        );
    }

}
