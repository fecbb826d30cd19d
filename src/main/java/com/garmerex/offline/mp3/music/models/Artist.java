/*
 * Holds an artist's id and name, fixed at construction, plus a URI that stays null until set.
 */
package com.garmerex.offline.mp3.music.models;

import android.net.Uri;

public class Artist {
	private long id;
	private String name;
	private Uri uri;
	
	public Artist(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public String getName() {
		return name;
	}
	
	public Uri getUri() {
		return uri;
	}

	public long getId() {
		return id;
	}
}
