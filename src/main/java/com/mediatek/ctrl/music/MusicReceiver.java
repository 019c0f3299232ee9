/*
 * Listens for music players' track and play-state broadcasts and keeps the latest values in static
 * fields. Each broadcast is turned into a space-separated text message and forwarded through the
 * RemoteMusicController singleton. The statics are read back by the controller when the other side
 * queries music info, so state carries across broadcasts and receiver instances.
 */
package com.mediatek.ctrl.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MusicReceiver extends BroadcastReceiver {
    private static final String TAG = "AppManager/Music/Receiver";
    /**
     * Set only by a broadcast that carries a playing extra; a broadcast without it reuses the
     * previous value.
     */
    private static boolean playing = false;
    /**
     * A track extra with a null value resets this to empty, while an absent extra keeps the
     * previous name.
     */
    private static String trackName = "";

    public static boolean isPlaying() {
        return playing;
    }

    public static String getTrackName() {
        return trackName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int playState = 0;
        if (intent.hasExtra("playing")) {
            playing = intent.getBooleanExtra("playing", false);
        }
        String track = null;
        if (playing) {
            playState = 1;
        }
        if (intent.hasExtra("track")) {
            track = intent.getStringExtra("track");
            if (track != null) {
                trackName = track;
            } else {
                trackName = "";
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append("D");
        builder.append(" ");
        builder.append("0");
        builder.append(" ");
        builder.append("00");
        builder.append(" ");
        builder.append("31");
        builder.append(" ");
        // Counts bytes in the platform default charset, not characters: Café is 4 characters but 5
        // bytes in UTF-8. For track Hi while playing, the message is D 0 00 31 2 Hi 30 1 1 FF.
        int len= trackName.getBytes().length;
        builder.append(len);// length
        builder.append(" ");
        builder.append(trackName);
        builder.append(" ");
        builder.append("30");
        builder.append(" ");
        builder.append("1");
        builder.append(" ");
        builder.append(playState);// play state
        builder.append(" ");
        builder.append("FF");
        String trackInfo = builder.toString();
        Log.i(TAG, "onReceive, " + "mAudioTrackName = " + trackName
                + " playstatus = " + playState);
        if (trackInfo != null) {
            RemoteMusicController.getInstance(context).sendMusicInfo(trackInfo.getBytes());
        }
    }
}
