/*
 * Packet whose constructors all lead to the three-argument form, which derives bytes or text from
 * the other as UTF-8 and treats the whole text as one field.
 */
package com.valbelia.bluetooth.pkt.mtk;

import java.nio.charset.StandardCharsets;

public class WeatherPacket extends PedometerPacket {
    /**
     * Encodes with StandardCharsets.UTF_8, so a null data throws NullPointerException.
     */
    public WeatherPacket(String data) {
        this(data.getBytes(StandardCharsets.UTF_8), data);
    }

    public WeatherPacket(byte[] bytes) {
        this(bytes, new String(bytes, StandardCharsets.UTF_8));
    }

    public WeatherPacket(byte[] bytes, String data) {
        // For example, data "a,b" becomes the single field "a,b"; it is not split.
        this(bytes, data, new String[]{data});
    }

    public WeatherPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
