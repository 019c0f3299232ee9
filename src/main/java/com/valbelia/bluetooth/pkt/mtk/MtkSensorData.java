/*
 * Declares a PedometerPacket subtype that adds no behaviour. Its four constructors pass their
 * arguments unchanged to the superclass.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkSensorData extends PedometerPacket {

    public MtkSensorData(String s) {
        super(s);
    }

    public MtkSensorData(byte[] b) {
        super(b);
    }

    public MtkSensorData(byte[] b, String s) {
        super(b,s);
    }

    public MtkSensorData(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }
}
