/*
 * Gives the default scan filters as an empty, immutable list; adding to it throws
 * UnsupportedOperationException.
 */
package ble.sdk.core;

import com.valbelia.bluetooth.le.scanner.ScanFilter;

import java.util.Collections;
import java.util.List;

/**
 * The scan filters of the watches.
 */
public final class DeviceFilters {
    public static final List<ScanFilter> DEFAULT_FILTERS = Collections.emptyList();

    private DeviceFilters() {
    }
}
