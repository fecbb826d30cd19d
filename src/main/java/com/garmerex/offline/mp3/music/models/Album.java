/*
 * Holds an album's id and name, fixed at construction, plus a URI and path that stay null until
 * their setters are called.
 */
package com.garmerex.offline.mp3.music.models;

import android.net.Uri;

public class Album {
	private long id;
	private String name;
	private String path;
	private Uri uri;
	
	public Album(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}
	
	public Uri getUri() {
		return uri;
	}
	
	public String getPath() {
		return path;
	}

	public long getId() {
		return id;
	}
}
