/*
 * Checks SongFiles against a real file and its media store row. Deleting removes both and returns
 * false on a second try. Renaming moves the file to the new title, updates the Song and moves the
 * row to the new path. A song whose file is gone makes both calls return false and leaves the Song
 * and its row as they were.
 */
package com.garmerex.offline.mp3.music.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import com.garmerex.offline.mp3.music.TestSongs;
import com.garmerex.offline.mp3.music.host.MediaStoreProvider;
import com.garmerex.offline.mp3.music.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SongFilesTest {
	private Application app;
	private Song song;
	private Uri uri;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		song = TestSongs.song(1, "Blue", "Ann", "Dawn", 1000);
		// rowsAt queries the same URI that the row is inserted under here.
		uri = Media.getContentUriForPath(song.getPath());
		app.getContentResolver().insert(uri, TestSongs.row(song, true));
	}

	/** The titles of the media store rows for a path. */
	private String rowsAt(String path) {
		// Rows are matched by DATA, so an empty string means no row holds that path.
		Cursor c = app.getContentResolver().query(uri, new String[] { Media.TITLE }, Media.DATA + "=?",
				new String[] { path }, null);
		StringBuilder titles = new StringBuilder();
		while (c.moveToNext()) {
			titles.append(c.getString(0));
		}
		c.close();
		return titles.toString();
	}

	@Test
	public void deletesTheFileAndItsRow() {
		String path = song.getPath();
		assertTrue(SongFiles.deleteSong(app, song));
		assertFalse(new File(path).exists());
		assertEquals("", rowsAt(path));
		assertFalse(SongFiles.deleteSong(app, song));
	}

	@Test
	public void renamesTheFileAndReplacesItsRow() {
		String oldPath = song.getPath();
		assertTrue(SongFiles.renameSong(app, song, "Green"));
		assertEquals("Green", song.getTitle());
		// The new file name is the new title plus .mp3.
		assertTrue(song.getPath().endsWith("/Green.mp3"));
		assertTrue(new File(song.getPath()).exists());
		assertFalse(new File(oldPath).exists());
		assertEquals("", rowsAt(oldPath));
		assertEquals("Green", rowsAt(song.getPath()));
	}

	@Test
	public void aMissingFileChangesNothing() {
		// Only the file is removed; its media store row stays, so the final check still finds the
		// old title.
		new File(song.getPath()).delete();
		assertFalse(SongFiles.renameSong(app, song, "Green"));
		assertFalse(SongFiles.deleteSong(app, song));
		assertEquals("Blue", song.getTitle());
		assertEquals("Blue", rowsAt(song.getPath()));
	}
}
