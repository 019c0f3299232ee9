/*
 * Stand-in for the UUIDs of the vendor's legacy DFU library (not served): the control point,
 * packet and version characteristics of the legacy DFU service.
 */
package com.cqkct.fundo.dfu;

import java.util.UUID;

public final class LegacyDfuImpl {
    public static final UUID DFU_CONTROL_POINT_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    public static final UUID DFU_PACKET_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    public static final UUID DFU_VERSION_UUID = UUID.fromString("00001534-1212-efde-1523-785feabcd123");

    private LegacyDfuImpl() {
    }
}
