/*
 * Audio focus listener that turns focus changes into alerter actions: regaining focus resumes the
 * alert, a full or transient loss pauses it, and the none or transient-gain codes silence it.
 */
package com.mediatek.leprofiles.fmppxp;

import android.media.AudioManager;

import app.util.AppHelper;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
	public final DefaultServerAlerter alerter;

	public AudioFocusHandler(DefaultServerAlerter alerter) {
		this.alerter = alerter;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		AppHelper.logDebugConcat("onAudioFocusChange:", focusChange,
				"DefaultAlerter");
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			DefaultServerAlerter.resumeAlert(alerter);

			break;
		case AudioManager.AUDIOFOCUS_LOSS:
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			DefaultServerAlerter.pauseAlert(alerter);
			break;
		case AudioManager.AUDIOFOCUS_NONE:
		case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			DefaultServerAlerter.silenceAlert(alerter);
			break;
		// Ducking needs no action here, so the alert keeps going unchanged.
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			break;
		}
	}
}
