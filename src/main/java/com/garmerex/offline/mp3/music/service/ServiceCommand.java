package com.garmerex.offline.mp3.music.service;

/**
 * Commands that media keys send to MusicServiceLocal.
 */
public enum ServiceCommand {
	/**
	 * Carried in the intent that media keys start the service with.
	 */
	CMDNEXT, CMDPAUSE, CMDPLAY, CMDPREVIOUS, CMDSTOP, CMDTOGGLEPAUSE
}
