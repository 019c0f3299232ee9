/*
 * Timer task that, once its delay runs out, silences the alerter's ringing and vibration on the
 * Timer's own thread.
 */
package com.mediatek.leprofiles.fmppxp;

import android.util.Log;

import java.util.TimerTask;

public class AlertTimeoutTask extends TimerTask {
	public final DefaultServerAlerter alerter;

	public AlertTimeoutTask(DefaultServerAlerter alerter) {
		this.alerter = alerter;
	}

	@Override
	public void run() {
		Log.e("DefaultAlerter", "TimeTask timeout, stop MediaPlayer");
		DefaultServerAlerter.silenceAlert(alerter);
	}
}
