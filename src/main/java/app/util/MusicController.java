/*
 * Turns the watch's music commands into media key presses on the phone. Each public method names
 * one key code and hands it to press, which sends it through the system audio service to the
 * active media player.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.dradanor.orunningplus.OSportApplciation;

/** Sends the watch's music keys to the phone's player. */
public final class MusicController {
    /**
     * One shared instance, created when the class loads; the class keeps no state of its own.
     */
    private static final MusicController INSTANCE = new MusicController();

    public static MusicController getInstance() {
        return INSTANCE;
    }

    public void playOrPause() {
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    public void nextTrack() {
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public void previousTrack() {
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /**
     * Sends ACTION_DOWN then ACTION_UP of the same code so the player sees one whole press. It
     * needs the app context, so it throws until OSportApplciation.onCreate has run.
     */
    private void press(int keyCode) {
        AudioManager audio = (AudioManager) OSportApplciation.getContext().getSystemService(Context.AUDIO_SERVICE);
        audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audio.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
