/*
 * MediaPlayer error listener that silences the alerter's ringing and vibration whenever its player
 * reports an error.
 */
package com.mediatek.leprofiles.fmppxp;

import android.media.MediaPlayer;

import app.util.AppHelper;

public class PlayerErrorListener implements MediaPlayer.OnErrorListener {
	public final DefaultServerAlerter alerter;

	public PlayerErrorListener(DefaultServerAlerter alerter) {
		this.alerter = alerter;
	}

	@Override
	public boolean onError(MediaPlayer mPlayer, int what, int extra) {
		AppHelper.logDebugConcat("Media Player onError:", what,
				"DefaultAlerter");
		DefaultServerAlerter.silenceAlert(alerter);
		// Returning false reports the error as not handled by this listener.
		return false;
	}
}
