package com.valbelia.bluetooth.conn;

/**
 * A flash-data push under way.
 */
public class PushFlashDataController {
}
