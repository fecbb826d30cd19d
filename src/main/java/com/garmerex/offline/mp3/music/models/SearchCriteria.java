/*
 * Holds the current search filter: name, artist, album, folder and an exact flag, all in one
 * shared instance.
 */
package com.garmerex.offline.mp3.music.models;

public class SearchCriteria {
	private static SearchCriteria instance;
	private String name;
	private String artist;
	private String album;
	private String folder;
	private boolean exact;
	
	/**
	 * Every call overwrites all five fields of the same object and returns it, so a reference kept
	 * from an earlier call sees the new values. Name, folder and exact can change only through
	 * here.
	 */
	public static SearchCriteria obtain(String name, String artist, String album, String folder, boolean exact) {
		if(instance == null) {
			instance = new SearchCriteria();
		}
		
		instance.setName(name);
		instance.setArtist(artist);
		instance.setAlbum(album);
		instance.setFolder(folder);
		instance.setExact(exact);
		return instance;
	}
	
	private void setExact(boolean exact) {
		this.exact = exact;
	}
	
	private void setName(String name) {
		this.name = name;
	}
	
	private void setFolder(String folder) {
		this.folder = folder;
	}
	
	public String getName() {
		return name;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public void setAlbum(String album) {
		this.album = album;
	}
	
	public String getAlbum() {
		return album;
	}
	
	public boolean isExact() {
		return exact;
	}
	
	public String getFolder() {
		return folder;
	}
}
