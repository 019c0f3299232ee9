package com.mediatek.leprofiles;

/**
 * The constants of the proximity and find-me profiles (the feature flags are in
 * BlePxpFmpConstants$GattFeaturFlags).
 */
public class BlePxpFmpConstants {
}
