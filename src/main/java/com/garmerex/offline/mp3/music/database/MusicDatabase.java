/*
 * Keeps the app's named folders in a single SQLite table in which every row is one song in one
 * folder. getInstance holds one helper for the process, built on the application context. Songs
 * come back in the order they were inserted, and folders come back sorted by name. Removals and
 * edits match rows by title within a single folder (edits also match artist), so every matching
 * row is affected, and a folder disappears once its last row is gone.
 */
package com.garmerex.offline.mp3.music.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmerex.offline.mp3.music.models.Folder;
import com.garmerex.offline.mp3.music.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's folders (its own song lists): one row per song in a folder.
 */
public class MusicDatabase extends SQLiteOpenHelper {
	private static MusicDatabase instance;

	public static synchronized MusicDatabase getInstance(Context context) {
		if (instance == null) {
			// Building on the application context keeps the singleton from holding on to the
			// calling activity.
			instance = new MusicDatabase(context.getApplicationContext());
		}
		return instance;
	}

	private MusicDatabase(Context context) {
		super(context, "music.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// There is no key or unique constraint, so the same song can sit in one folder more than
		// once, and a folder has no row of its own.
		db.execSQL("CREATE TABLE folder_songs (folder TEXT NOT NULL, id INTEGER, title TEXT, artist TEXT,"
				+ " album TEXT, duration TEXT, path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<Folder> getFolders() {
		List<Folder> folders = new ArrayList<Folder>();
		// DISTINCT collapses a folder's many rows into a single name.
		Cursor c = getReadableDatabase().rawQuery("SELECT DISTINCT folder FROM folder_songs ORDER BY folder", null);
		while (c.moveToNext()) {
			Folder folder = new Folder();
			folder.setName(c.getString(0));
			folders.add(folder);
		}
		c.close();
		return folders;
	}

	public List<Song> getSongs(String folder) {
		List<Song> songs = new ArrayList<Song>();
		// Ordering by rowid returns the songs in the order they were added to the folder.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT id, title, artist, album, duration, path FROM folder_songs WHERE folder = ? ORDER BY rowid",
				new String[] { folder });
		while (c.moveToNext()) {
			songs.add(new Song(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
					c.getString(5)));
		}
		c.close();
		return songs;
	}

	public void removeSong(String title, String folder) {
		// Deletes every row with this title in the folder, whatever its artist.
		getWritableDatabase().delete("folder_songs", "title = ? AND folder = ?", new String[] { title, folder });
	}

	public void updateSong(String title, String artist, String newTitle, String newPath, String folder) {
		ContentValues values = new ContentValues();
		// Only the title and path change; the artist, id, album and duration keep their stored
		// values.
		values.put("title", newTitle);
		values.put("path", newPath);
		getWritableDatabase().update("folder_songs", values, "title = ? AND artist = ? AND folder = ?",
				new String[] { title, artist, folder });
	}
}
