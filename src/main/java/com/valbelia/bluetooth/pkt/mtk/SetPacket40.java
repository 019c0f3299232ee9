/*
 * Passes a string, bytes, or bytes with a string and fields unchanged to PedometerPacket;
 * resolveSubclasses places RetSetPacket40 alone in a raw Class array and returns what classesOf
 * builds.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SetPacket40 extends PedometerPacket {
    public SetPacket40(String data) {
        super(data);
    }

    public SetPacket40(byte[] bytes) {
        super(bytes);
    }

    public SetPacket40(byte[] bytes, String data) {
        super(bytes, data);
    }

    public SetPacket40(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }

    /**
     * Names RetSetPacket40 as the only resolution target, not this class itself.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{RetSetPacket40.class});
    }
}
