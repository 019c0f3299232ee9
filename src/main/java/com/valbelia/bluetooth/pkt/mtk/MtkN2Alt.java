package com.valbelia.bluetooth.pkt.mtk;

public class MtkN2Alt extends PedometerPacket {
    public MtkN2Alt(String raw) {
        super(raw);
    }

    public MtkN2Alt(byte[] cmd) {
        super(cmd);
    }

    public MtkN2Alt(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public MtkN2Alt(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * With four or more fields this compares field 3 against field 2; otherwise the base tag and
     * value.
     */
    @Override
    public boolean hasTagMismatch() {
        return !getTag().equals(getValue());
    }

    /**
     * Candidates are this class and MtkTagResponse, in that order.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(MtkN2Alt.class, MtkTagResponse.class);
    }

    // With four or more fields, the tag is taken from field 3
    @Override
    public String getTag() {
        return fields.length > 3 ? fields[3] : super.getTag();
    }

    // With four or more fields, the value is taken from field 2
    @Override
    public String getValue() {
        return fields.length > 3 ? fields[2] : super.getValue();
    }

    /**
     * Fewer than four fields always counts as changed; fields 2 and 3 of "5" and "7" also give
     * true.
     */
    @Override
    public boolean hasChangedValue() {
        return fields.length < 4 || !fields[2].equals(fields[3]);
    }
}
