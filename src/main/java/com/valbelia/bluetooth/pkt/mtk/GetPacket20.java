/*
 * Reads the tag from field 3 and the value from field 2 once at least four fields exist, with no
 * "|" check, so a listed field 2 is still used as the value. With fewer fields both fall back to
 * the superclass. hasChangedValue repeats the same length test directly on the fields, and
 * resolution offers a second candidate.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class GetPacket20 extends PedometerPacket {
    public GetPacket20(String raw) {
        super(raw);
    }

    public GetPacket20(byte[] cmd) {
        super(cmd);
    }

    public GetPacket20(byte[] cmd, String deviceAddr) {
        super(cmd, deviceAddr);
    }

    public GetPacket20(byte[] rsp, String deviceAddr, String[] fetchedStr) {
        super(rsp, deviceAddr, fetchedStr);
    }

    /**
     * With four or more fields this compares field 3 against field 2; otherwise the base tag and
     * value.
     */
    @Override
    public boolean isDifferent() {
        return !getTag().equals(getValue());
    }

    /**
     * Candidates are this class and MtkBatteryLevel, in that order.
     */
    @Override
    public Class<? extends PedometerPacket> [] resolveSubclasses() {
        return classesOf(GetPacket20.class, MtkBatteryLevel.class);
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
        // The length test short-circuits first, so fields 2 and 3 are read only when both exist;
        // fields {"A","B","5","5"} give false.
        return fields.length < 4 || !fields[2].equals(fields[3]);
    }
}
