/*
 * Stand-in for MediaMetadataRetriever.getEmbeddedPicture() in the host (Robolectric, which answers
 * null): it answers, for the path the retriever was given, the picture bytes registered for that
 * path, and null for others. setDataSource works as Robolectric's own shadow does.
 */
package com.garmerex.offline.mp3.music.host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

@Implements(MediaMetadataRetriever.class)
public class ShadowEmbeddedPicture extends ShadowMediaMetadataRetriever {
	private static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private String path;

	public static void addPicture(String path, byte[] picture) {
		pictures.put(path, picture);
	}

	@Implementation
	@Override
	protected void setDataSource(String path) {
		super.setDataSource(path);
		this.path = path;
	}

	@Implementation
	protected byte[] getEmbeddedPicture() {
		return pictures.get(path);
	}
}
