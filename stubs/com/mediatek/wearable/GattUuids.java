/* Stand-in for the MediaTek Wearable SDK (not served): the UUIDs of its data-over-GATT link. */
package com.mediatek.wearable;

import java.util.UUID;

public class GattUuids {
    public static UUID dogpUuid = UUID.fromString("000018A0-0000-1000-8000-00805F9B34FB");
    public static UUID dogpReadUuid = UUID.fromString("00002AA0-0000-1000-8000-00805F9B34FB");
    public static UUID dogpWriteUuid = UUID.fromString("00002AA1-0000-1000-8000-00805F9B34FB");
}
