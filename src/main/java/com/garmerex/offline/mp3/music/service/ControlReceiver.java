/*
 * Maps each NotificationAction broadcast to a call on the service it was built with, and ignores
 * any other action. Next and previous also send the service's next/previous broadcast after the
 * move.
 */
package com.garmerex.offline.mp3.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the notification's button broadcasts and acts on the service.
 */
public class ControlReceiver extends BroadcastReceiver {
	private MusicServiceLocal service;

	public ControlReceiver(MusicServiceLocal service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (NotificationAction.ACTION_PLAY_PAUSE.action.equals(action)) {
			service.togglePlayPause();
		} else if (NotificationAction.ACTION_NEXT.action.equals(action)) {
			service.playNext();
			// This is sent after playNext, so anything listening sees the song already changed.
			service.sendNextPrevBroadcast();
		} else if (NotificationAction.ACTION_PREVIOUS.action.equals(action)) {
			service.playPrevious();
			service.sendNextPrevBroadcast();
		} else if (NotificationAction.ACTION_CLOSE.action.equals(action)) {
			service.shutdown();
		}
	}
}
