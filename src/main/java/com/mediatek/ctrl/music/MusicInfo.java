/*
 * Plain holder for one song's name, volume and play state; toString renders all three in one
 * bracketed line.
 */
package com.mediatek.ctrl.music;

public class MusicInfo {
    public String songName = null;
    public int volume = 0;
    public boolean playStatus = false;

    @Override
    public String toString() {
        return "MusicInfo[songname=" + songName
                + " volume=" + volume
                + " playstatus=" + playStatus
                + "]";
    }
}
