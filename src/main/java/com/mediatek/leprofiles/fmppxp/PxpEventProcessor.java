package com.mediatek.leprofiles.fmppxp;

/**
 * Handles proximity events in the app's own way.
 */
public interface PxpEventProcessor {
}
