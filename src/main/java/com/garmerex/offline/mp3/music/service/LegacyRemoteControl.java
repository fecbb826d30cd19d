/*
 * Holds lock-screen state in memory. Flags and play state are plain fields. Metadata is edited
 * through a RemoteEditor that works on a map of its own and replaces the stored map only when
 * apply is called.
 */
package com.garmerex.offline.mp3.music.service;

import android.app.PendingIntent;

import java.util.HashMap;
import java.util.Map;

/**
 * Lock-screen controls below API 14, where the platform has no RemoteControlClient: it only keeps
 * the flags, play state and metadata it is given.
 */
public class LegacyRemoteControl {
	private PendingIntent mediaButtonIntent;
	private int transportControlFlags;
	private int playbackState;
	private Map<Integer, Object> metadata = new HashMap<Integer, Object>();

	public LegacyRemoteControl(PendingIntent mediaButtonIntent) {
		this.mediaButtonIntent = mediaButtonIntent;
	}

	public void setTransportControlFlags(int flags) {
		this.transportControlFlags = flags;
	}

	public void setPlaybackState(int state) {
		this.playbackState = state;
	}

	public RemoteEditor editMetadata(boolean startEmpty) {
		// With startEmpty the editor starts from a new map; otherwise it copies the current
		// metadata, so edits that are never applied leave the stored map as it was.
		return new RemoteEditor(startEmpty ? new HashMap<Integer, Object>() : new HashMap<Integer, Object>(metadata));
	}

	public class RemoteEditor {
		private Map<Integer, Object> values;

		private RemoteEditor(Map<Integer, Object> values) {
			this.values = values;
		}

		public RemoteEditor putString(int key, String value) {
			values.put(key, value);
			return this;
		}

		public RemoteEditor putLong(int key, long value) {
			values.put(key, value);
			return this;
		}

		public void apply() {
			// This replaces the stored map rather than merging into it, so after a startEmpty edit
			// the earlier keys are gone.
			metadata = values;
		}
	}
}
