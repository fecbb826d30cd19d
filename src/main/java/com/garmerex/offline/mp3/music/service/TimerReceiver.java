/*
 * Shuts the service down when the sleep timer's alarm arrives. setService has to be called before
 * the first alarm, because onReceive uses that field directly.
 */
package com.garmerex.offline.mp3.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the sleep timer's alarm and stops playback.
 */
public class TimerReceiver extends BroadcastReceiver {
	private MusicServiceLocal service;

	public void setService(MusicServiceLocal service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		service.shutdown();
	}
}
