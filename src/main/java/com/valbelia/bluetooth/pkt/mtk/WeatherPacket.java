package com.valbelia.bluetooth.pkt.mtk;

import shared.util.text.PacketCharsets;

public class WeatherPacket extends PedometerPacket {
    /**
     * Encodes with PacketCharsets.DEFAULT, so a null data throws NullPointerException.
     */
    public WeatherPacket(String data) {
        this(data.getBytes(PacketCharsets.DEFAULT), data);
    }

    public WeatherPacket(byte[] bytes) {
        this(bytes, new String(bytes, PacketCharsets.DEFAULT));
    }

    /**
     * The whole text becomes the only field and is never split.
     */
    public WeatherPacket(byte[] bytes, String data) {
        this(bytes, data, new String[]{data});
    }

    public WeatherPacket(byte[] bytes, String data, String[] fields) {
        super(bytes, data, fields);
    }
}
