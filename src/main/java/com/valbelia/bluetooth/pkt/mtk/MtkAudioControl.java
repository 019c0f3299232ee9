/*
 * Declares a PedometerPacket subtype with four pass-through constructors. Its only override names
 * MtkVersionQuery as the single entry it resolves to.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class MtkAudioControl extends PedometerPacket {

    public MtkAudioControl(String s) {
        super(s);
    }

    public MtkAudioControl(byte[] b) {
        super(b);
    }

    public MtkAudioControl(byte[] b, String s) {
        super(b,s);
    }

    public MtkAudioControl(byte[] b, String s, String[] fields) {
        super(b, s, fields);
    }

    /**
     * Builds a one-entry raw Class array and hands it to classesOf to get the typed result.
     */
    @Override
    public Class<? extends PedometerPacket>[] resolveSubclasses() {
        return classesOf(new Class[]{MtkVersionQuery.class});
    }
}
