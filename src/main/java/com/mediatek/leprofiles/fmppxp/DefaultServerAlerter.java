/*
 * Plays a looping alarm sound from the app's assets with repeating vibration when alert gets level
 * 1 or 2. It stops both at level 0, three seconds after the alert starts, or on a player error,
 * and it pauses them while audio focus is lost. AlertTimeoutTask, AudioFocusHandler and
 * PlayerErrorListener each hold this alerter and act through the static pause, resume and silence
 * wrappers. The MediaPlayer, Vibrator and pending timeout task are shared by all these paths and
 * replaced on each new alert.
 */
package com.mediatek.leprofiles.fmppxp;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import app.util.AppHelper;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class DefaultServerAlerter implements FmpServerAlerter {

	private static final String TAG = "DefaultAlerter";

	private static final boolean loggingEnabled = true;
	private static final boolean debugEnabled = true;
	private static final int alertTimeoutMs = 3000;
	private static final int stopDelayMs = 3000;
	private static final int ringVolume = 10;
	private Vibrator vibrator;
	private MediaPlayer mediaPlayer;
	private final Context context;
	private final Timer timer = new Timer();
	private TimerTask timeoutTask;
	/**
	 * Opened once in the constructor and closed in release; each new player reads its offset and
	 * length.
	 */
	private AssetFileDescriptor soundFd;
	private static final String alertSoundPath = "music/Alarm_Beep_03.ogg";
	/**
	 * Off 500 ms, then on 500 ms, repeated from index 0 until the vibrator is cancelled.
	 */
	private static final long[] vibratePattern = { 500, 500 };
	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioFocusHandler(
			this);

	public DefaultServerAlerter(Context context) {
		Log.v(TAG, "DefaultAlerter");
		this.context = context;
		AssetManager am = context.getAssets();
		try {
			soundFd = am.openFd(alertSoundPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void scheduleTimeout() {
		Log.v(TAG, "setTimerTask");
		// Cancelling the earlier task keeps only the newest alert's deadline; alerts at 0 s and 2
		// s therefore silence at 5 s, not 3 s.
		if (timeoutTask != null) {
			timeoutTask.cancel();
		}
		timeoutTask = new AlertTimeoutTask(this);
		timer.schedule(timeoutTask, alertTimeoutMs);
	}

	private boolean stopAlert() {
		Log.v(TAG, "stopAlert");
		// Level 0 can arrive before any alert was started, so a null task is only logged.
		if (timeoutTask == null) {
			Log.e(TAG, "mTimerTask is null!");
		} else {
			timeoutTask.cancel();
		}

		stopRingAndVibrate();

		return true;
	}

	private void pauseRingAndVibrate() {
		Log.d(TAG, "pauseRingAndVib");
		// The player is paused rather than released so replayRingAndVibrate can continue the same
		// sound; vibration cannot pause, so it is cancelled instead.
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}

		return;
	}

	private void replayRingAndVibrate() {
		Log.d(TAG, "replayRingAndVib");
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}

		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		vibrator.vibrate(vibratePattern, 0);
		return;
	}

	private void stopRingAndVibrate() {
		Log.d(TAG, "stopRingAndVib");
		if (mediaPlayer != null) {

			// Focus is abandoned only while a player exists, and the player is released and
			// cleared so the next alert builds a new one.
			mediaPlayer.stop();

			((AudioManager) (context
					.getSystemService(Context.AUDIO_SERVICE)))
					.abandonAudioFocus(focusListener);

			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}

		return;
	}

	private void startRingAndVibrate() {

		Log.d(TAG, "applyRingAndVib: ");
		// Clearing any earlier player and its focus first keeps two looping players from sounding
		// at once.
		stopRingAndVibrate();// firstly, stop it safely if it is already playing
		mediaPlayer = new MediaPlayer();

		try {
			mediaPlayer.setDataSource(soundFd.getFileDescriptor(),
					soundFd.getStartOffset(), soundFd.getLength());

			mediaPlayer.setLooping(true);

			AudioManager audioService = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			audioService.setStreamVolume(AudioManager.STREAM_ALARM, ringVolume,
					0);// set the alarm stream volume

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mediaPlayer.setOnErrorListener(new PlayerErrorListener(this));
			// If setup throws, the exception is only logged, the player is left unstarted, and
			// vibration still begins below.
			mediaPlayer.prepare();

			audioService.requestAudioFocus(focusListener,

					AudioManager.STREAM_ALARM,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

			// apply play
			mediaPlayer.start();

		} catch (IllegalStateException e) {
			Log.e(TAG, "Media Player IllegalStateException");
			e.printStackTrace();

		} catch (IOException e) {
			Log.e(TAG, "Media Player IOException");
			e.printStackTrace();
		}

		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(vibratePattern, 0);

		return;
	}

	@Override
	public final boolean alert(int level) {

		AppHelper.logDebugConcat("alert: level = ", level, TAG);
		boolean ret = true;

		// Select level
		switch (level) {
		case 0: // no alert
			ret = stopAlert();
			break;
		// Mild and high alerts act the same; any other level leaves the current alert running and
		// returns false.
		case 1: // mild alert
		case 2: // high alert
			startRingAndVibrate();
			scheduleTimeout();
			break;
		default:
			Log.e(TAG, "Invalid level");
			ret = false;
			break;
		}

		return ret;
	}

	public final boolean release() {

		// After the timer is cancelled, alert must not be called again, because scheduling on a
		// cancelled Timer throws IllegalStateException.
		stopAlert();
		// The timer's thread ends with the alerter.
		timer.cancel();
		try {
			soundFd.close();

		} catch (IOException e) {
			Log.e(TAG, e.toString());

		}

		return true;
	}

	public static void pauseAlert(DefaultServerAlerter defaultServerAlerter) {
		defaultServerAlerter.pauseRingAndVibrate();
	}

	public static void resumeAlert(DefaultServerAlerter defaultServerAlerter) {
		defaultServerAlerter.replayRingAndVibrate();
	}

	public static void silenceAlert(DefaultServerAlerter defaultServerAlerter) {
		defaultServerAlerter.stopRingAndVibrate();
	}

}
