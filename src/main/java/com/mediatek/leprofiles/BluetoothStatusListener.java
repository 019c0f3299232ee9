/*
 * A two-callback interface, one for the phone's Bluetooth turning on and one for it turning off.
 */
package com.mediatek.leprofiles;

/**
 * Hears the phone's Bluetooth going on and off.
 */
public interface BluetoothStatusListener {
    void onBluetoothOn();

    void onBluetoothOff();
}
