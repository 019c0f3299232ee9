/* Stand-in for Play services' fitness Device (not served): the device a data source is on. */
package com.google.android.gms.fitness.data;

public final class Device {
}
