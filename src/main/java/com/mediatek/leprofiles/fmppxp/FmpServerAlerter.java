/*
 * Single callback through which the phone's own alert is raised or stopped.
 */
package com.mediatek.leprofiles.fmppxp;

/**
 * Alerts the user at the level the watch asks for: 0 none, 1 mild, 2 high.
 */
public interface FmpServerAlerter {
    boolean alert(int level);
}
