/*
 * Holds what one advertisement yielded: its service UUIDs and local name. The list is stored by
 * reference as given, and neither field can be reassigned.
 */
package app.util.ble;

import java.util.List;
import java.util.UUID;

/** The service UUIDs and the local name read from a device's advertising bytes. */
public final class AdvertisedData {
    public final List<UUID> uuids;
    public final String name;

    public AdvertisedData(List<UUID> uuids, String name) {
        this.uuids = uuids;
        this.name = name;
    }
}
