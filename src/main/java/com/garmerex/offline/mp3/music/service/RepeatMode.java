/*
 * ALL wraps around the playlist; CURRENT replays the song that just ended.
 */
package com.garmerex.offline.mp3.music.service;

public enum RepeatMode {
	REPEAT_NONE, REPEAT_ALL, REPEAT_CURRENT
}
