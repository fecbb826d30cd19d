package com.garmerex.offline.mp3.music.service;

/**
 * The MusicPlayer's states, as it records them on each transition.
 */
public enum PlayerState {
	/**
	 * RELEASE follows shutdown, whether it comes from the close button or the sleep timer.
	 */
	IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, ERROR, RELEASE
}
