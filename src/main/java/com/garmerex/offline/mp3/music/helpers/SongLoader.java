/*
 * Chooses and filters songs by the search mode kept in DataCache. Modes 3 and 4 query the database
 * by name, 1 and 2 filter the cached full song list by album or artist, and 0 returns a cached
 * list as is. Other methods walk every database folder to remove or rewrite entries with a given
 * title, check values against the cached search criteria, and drop one song from a list.
 */
package com.garmerex.offline.mp3.music.helpers;

import android.content.Context;

import com.garmerex.offline.mp3.music.database.MusicDatabase;
import com.garmerex.offline.mp3.music.models.Folder;
import com.garmerex.offline.mp3.music.models.SearchCriteria;
import com.garmerex.offline.mp3.music.models.Song;

import java.util.ArrayList;
import java.util.List;

public class SongLoader {
	@SuppressWarnings("unchecked")
	public static List<Song> loadSongs(Context context, String name) {
		// Stays an empty list when the mode has no case or a lookup throws, since exceptions are
		// only printed.
		List <Song> songs  = new ArrayList<Song>();
		try {
			DataCache dataCache = DataCache.getInstance();
			// Cache key 1 holds the current search mode; mode 5 loads nothing
			switch(dataCache.<Integer>get(1)) {
				case 3:
					songs = MusicDatabase.getInstance(context).getSongs(name);
					break;
				case 1:
					songs = loadByAlbum(name);
					break;
				case 2:
					songs = loadByArtist(name);
					break;
				case 4:
					songs = MusicDatabase.getInstance(context).getSongs(name);
					break;
				case 0:
					// Returns whatever cache key 3 holds, which may be null.
					songs = dataCache.<List<Song>>get(3);
					break;	
			}
		} catch(Exception e) {
	   		e.printStackTrace();
		}
		
		return songs;
	}
	
	@SuppressWarnings("unchecked")
	public static List<Song> loadByAlbum(String name) {
		List <Song> matchSongs = new ArrayList<Song>();
		DataCache dataCache = DataCache.getInstance();
		// Cache key 0 holds the full song list
		List<Song> songs = dataCache.<List<Song>>get(0);
		for (Song c : songs) {
			// Exact, case-sensitive match, and the order of the cached list is kept.
			if(c.getAlbum().equals(name)) {
				matchSongs.add(c);
			}
		}
		return matchSongs;
	}
	
	/**
	 * Removes a song from all of folders.
	 * @param context Application context.
	 * @param name Song name.
	 */
	public static void removeSongFromAll(Context context, String name) {
		List<Folder> folders = MusicDatabase.getInstance(context).getFolders();
		for(int i = 0; i < folders.size(); i++) {
			String folder = folders.get(i).getName();
			List<Song> songs = MusicDatabase.getInstance(context).getSongs(folder);
			for(int j = 0; j < songs.size(); j++) {
				Song song = songs.get(j);
				// Matches on title alone, so same-titled songs by different artists are removed
				// too. removeSong runs once for each match found in a folder.
				if(song.getTitle().equals(name)) {
					MusicDatabase.getInstance(context).removeSong(name, folder);
				}
			}
		}
	}
	
	public static void updateSong(Context context, String name, String artist, Song song) {
		List<Folder> folders = MusicDatabase.getInstance(context).getFolders();
		for(int i = 0; i < folders.size(); i++) {
			Folder f = folders.get(i);
			String folder = f.getName();
			List<Song> songs = MusicDatabase.getInstance(context).getSongs(folder);
			for(int j = 0; j < songs.size(); j++) {
				Song s = songs.get(j);
				// Unlike removal, title and artist must both match, and the folder's entry takes
				// its new title and path from song.
				if(s.getTitle().equals(name) && s.getArtist().equals(artist)) {
					MusicDatabase.getInstance(context).updateSong(name, artist, song.getTitle(), song.getPath(), folder);
				}
			}
		}
	}	
	
	@SuppressWarnings("unchecked")
	public static List<Song> loadByArtist(String name) {
		List <Song> matchSongs = new ArrayList<Song>();
		DataCache dataCache = DataCache.getInstance();
		List<Song> songs = dataCache.<List<Song>>get(0);
		for (Song c : songs) {
			if(c.getArtist().equals(name)) {
				matchSongs.add(c);
			}
		}
		return matchSongs;
	}	
	
	public static boolean matchesCriteria(String name, String artist, String album, String folder, int searchBy) {
		DataCache dataCache = DataCache.getInstance();
		// Cache key 2 holds the search criteria, key 1 the search mode
		SearchCriteria searchCriteria = dataCache.get(2);
		int search = dataCache.get(1);
		// Example: searchBy 4 with mode 2 returns false without comparing anything. searchBy 2
		// compares only name and artist, ignoring album, folder and mode.
		if(searchBy == 4) {
			if(search != 4) {
				return false;
			}
			if(name.equals(searchCriteria.getName()) && artist.equals(searchCriteria.getArtist()) && album.equals(searchCriteria.getAlbum()) && folder.equals(searchCriteria.getFolder())) {
				return true;
			} else {
				return false;
			}
		}		
		
		if(name.equals(searchCriteria.getName()) && artist.equals(searchCriteria.getArtist())) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void removeSong(Song item, List<Song> songs) {
		int index  =-1;
		for(int i = 0; i < songs.size(); i++) {
			Song song = songs.get(i);
			// All three fields must match. The first such song is removed, and the item must be in
			// the list.
			if(item.getTitle().equals(song.getTitle()) && item.getArtist().equals(song.getArtist()) && item.getPath().equals(song.getPath())) {
				index = i;
				break;
			}
		}
		songs.remove(index);
	}
}
