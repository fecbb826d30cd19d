/*
 * Wraps MediaPlayer so that each lifecycle call also records a PlayerState and, for most
 * transitions, pushes it to the owning MusicServiceLocal, which updates the notification,
 * broadcasts the state and, before Lollipop, updates the remote control. When preparation
 * finishes, the prepared listener starts playback at once. On completion the service is asked to
 * pick the next song unless the player had failed.
 */
package com.garmerex.offline.mp3.music.service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;

import java.io.IOException;

public class MusicPlayer extends MediaPlayer {
	private MusicServiceLocal service;
	/**
	 * Last state set by this class; the service reads it through getState to choose the toggle
	 * action and whether a duration exists.
	 */
	private PlayerState state;

	public MusicPlayer(MusicServiceLocal service) {
		this.service = service;
		super.setWakeMode(this.service, PowerManager.PARTIAL_WAKE_LOCK);
		super.setAudioStreamType(AudioManager.STREAM_MUSIC);
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				state = PlayerState.PREPARED;
				notifyService();
				start();
			}
		});
		super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				if (state != PlayerState.ERROR) {
					MusicPlayer.this.service.onSongCompleted();
				}
				state = PlayerState.COMPLETED;
				notifyService();
			}
		});
		super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				state = PlayerState.ERROR;
				notifyService();
				// Returning false makes MediaPlayer also call the completion listener, which sees
				// ERROR and so does not advance to another song.
				return false;
			}
		});
		state = PlayerState.IDLE;
	}

	/**
	 * Exceptions from the service are printed and swallowed, so a failed UI update cannot break a
	 * player call.
	 */
	private void notifyService() {
		try {
			if (service != null) {
				if (state != null) {
					service.updateNotification(this.state);
					service.broadcastState(state);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
						service.updateRemoteState(state);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public PlayerState getState() {
		return state;
	}

	@Override
	public void pause() throws IllegalStateException {
		super.pause();
		state = PlayerState.PAUSED;
		this.notifyService();
	}

	@Override
	public void prepare() throws IOException, IllegalStateException {
		super.prepare();
		state = PlayerState.PREPARING;
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		super.prepareAsync();
		state = PlayerState.PREPARING;
		this.notifyService();
	}

	@Override
	public void release() {
		super.release();
		state = PlayerState.RELEASE;
		this.notifyService();
	}

	@Override
	public void reset() {
		super.reset();
		// No notification here; in playCurrent the following setDataSource call reports
		// INITIALIZED.
		state = PlayerState.IDLE;
	}

	@Override
	public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException,
			IllegalStateException {
		super.setDataSource(path);
		state = PlayerState.INITIALIZED;
		this.notifyService();
	}

	@Override
	public void start() throws IllegalStateException {
		super.start();
		state = PlayerState.STARTED;
		this.notifyService();
	}

	@Override
	public void stop() {
		super.stop();
		state = PlayerState.STOPPED;
		this.notifyService();
	}
}
