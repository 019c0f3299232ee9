package com.valbelia.bluetooth.le.scanner;

/**
 * A filter of a watch scan.
 */
public class ScanFilter {
}
