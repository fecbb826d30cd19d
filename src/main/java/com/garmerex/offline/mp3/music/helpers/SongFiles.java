package com.garmerex.offline.mp3.music.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import com.garmerex.offline.mp3.music.models.Song;

import java.io.File;

public class SongFiles {
	/**
	 * Deletes a song from the disk and removes it from MediaStore.
	 * @param context Application context.
	 * @param song Song instance.
	 */
	public static boolean deleteSong(Context context, Song song) {
		File file = new File(song.getPath());
		int affectedRows = -1;
		// The MediaStore row is removed only after the file itself is deleted.
		boolean deleted = file.delete();
		if(deleted) {
			Uri uri = Media.getContentUriForPath(song.getPath());
			affectedRows =  context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { song.getPath() });
		}
		// True only when the file was deleted and at least one MediaStore row went with it.
		return affectedRows > 0;
	}
	
	/**
	 * Renames a song and updates it in MediaStore.
	 * @param context Application context.
	 * @param song Song instance.
	 * @param newTitle New name for the song.
	 */
	public static boolean renameSong(Context context, Song song, String newTitle) {
		File original = new File(song.getPath());
		// Only the file name takes the new title; directory names stay as they are.
		String newPath = new File(original.getParentFile(), original.getName().replace(song.getTitle(), newTitle)).getPath();
		File newFile = new File(newPath);
		if(original.renameTo(newFile)) {
			Uri uri = Media.getContentUriForPath(song.getPath());
			// The old entry is deleted and a new one inserted rather than updated in place.
			context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { song.getPath() });
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, newPath);
			values.put(Media.TITLE, newTitle);
			values.put(Media.MIME_TYPE, "audio/*");
			values.put(Media.ARTIST, song.getArtist());
			values.put(Media.ALBUM, song.getAlbum());
			values.put(Media.ALBUM_ID, song.getAlbumId());
			values.put(Media.DURATION, song.getDuration());
			values.put(Media.IS_RINGTONE, false);
			values.put(Media.IS_NOTIFICATION, false);
			values.put(Media.IS_ALARM, false);
			values.put(Media.IS_MUSIC, true);
			// The song object takes the new title and path only if the insert returns a URI.
			// Otherwise the file is already renamed but the object keeps the old values.
			Uri insertedUri = context.getContentResolver().insert(uri, values);
			boolean inserted = insertedUri != null;
			if(inserted) {
				song.setTitle(newTitle);
				song.setPath(newPath);
			}
			return inserted;
		}
		return false;
	}
}
