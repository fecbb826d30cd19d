/*
 * Lists one audio focus gain and three kinds of focus loss.
 */
package com.garmerex.offline.mp3.music.service;

public enum AudioFocusState {
	AUDIOFOCUS_GAIN, AUDIOFOCUS_LOSS, AUDIOFOCUS_LOSS_TRANSIENT, AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
}
