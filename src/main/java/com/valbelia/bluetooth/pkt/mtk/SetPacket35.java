/*
 * Maps this packet type to RetSetPacket35 for resolution: the override wraps that class in a
 * one-element raw Class array and returns what classesOf builds from it, while all other behaviour
 * comes from PedometerPacket.
 */
package com.valbelia.bluetooth.pkt.mtk;

/**
 * Its constructors only forward to PedometerPacket; the only difference lies in resolution.
 */
public class SetPacket35 extends PedometerPacket {
    public SetPacket35(String data) {
        super(data);
    }

    public SetPacket35(byte[] bytes) {
        super(bytes);
    }

    public SetPacket35(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SetPacket35(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Names RetSetPacket35 as the only resolution target.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{RetSetPacket35.class});
    }
}
