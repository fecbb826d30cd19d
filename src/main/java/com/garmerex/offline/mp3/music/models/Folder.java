/*
 * Holds a named folder's raw artwork bytes and a decoded bitmap. Every field starts null and has
 * its own setter, so the two images are not kept in step.
 */
package com.garmerex.offline.mp3.music.models;

import android.graphics.Bitmap;

public class Folder {
	private byte[] artwork;
	private String name;
	private Bitmap bitmap;
	
	public String getName() {
		return name;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setArtwork(byte [] data) {
		this.artwork = data;
	}

	public byte[] getArtwork() {
		return artwork;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
}
