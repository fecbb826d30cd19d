package com.garmerex.offline.mp3.music.service;

/**
 * The notification's buttons, each with the action of the broadcast it sends to ControlReceiver.
 */
public enum NotificationAction {
	/**
	 * ControlReceiver compares these strings with equals, so each one must stay distinct.
	 */
	ACTION_PLAY_PAUSE("ACTION_PLAY_PAUSE_ALM"),
	ACTION_NEXT("ACTION_NEXT_ALM"),
	ACTION_PREVIOUS("ACTION_PREVIOUS_ALM"),
	ACTION_CLOSE("ACTION_CLOSE_ALM");

	public final String action;

	NotificationAction(String action) {
		this.action = action;
	}
}
