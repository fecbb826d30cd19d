/*
 * Carries one track's metadata and file path, plus two forms of its cover. The raw embedded
 * picture bytes are filled by EmbeddedArtTask, and the scaled bitmap is decoded from them by
 * ArtBitmapTask, which sets a null bitmap when no picture is present yet.
 */
package com.garmerex.offline.mp3.music.models;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Song implements Serializable {
	private int id;
	private String title;
	private String artist;
	private String album;
	private byte[] picture;
	private Bitmap bitmap;
	private long albumId;
	private String duration;
	private String path;
	
	/**
	 * Leaves every field null or zero until set.
	 */
	public Song() {}
	
	public Song(int id, String title, String artist, String album, String duration, String path) {
		this.id = id;
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.duration = duration;
		this.path = path;
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * Not passed to the constructor, so it is 0 until setAlbumId is called.
	 */
	public long getAlbumId() {
		return albumId;
	}
	
	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public void setPicture(byte[] picture) {
		this.picture = picture;
	}
	
	public String getDuration() {
		return duration;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getPath() {
		return path;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public String getAlbum() {
		return album;
	}
	
	public byte[] getPicture() {
		return picture;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
}
