/*
 * Checks SongLoader on top of DataCache and MusicDatabase. The tests cover how the search mode in
 * cache key 1 picks the list that loadSongs returns, and which fields matchesCriteria compares
 * against the criteria in key 2. They also check that removeSong drops one song only, and that
 * removing or editing a title reaches every folder. Each test starts with the three songs in key 0
 * and a fresh database helper.
 */
package com.garmerex.offline.mp3.music.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.garmerex.offline.mp3.music.database.MusicDatabase;
import com.garmerex.offline.mp3.music.models.Folder;
import com.garmerex.offline.mp3.music.models.SearchCriteria;
import com.garmerex.offline.mp3.music.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongLoaderTest {
	private Application app;
	private DataCache cache = DataCache.getInstance();
	private Song one = new Song(1, "One", "Ann", "Dawn", "1000", "/music/One.mp3");
	private Song two = new Song(2, "Two", "Bob", "Dusk", "1000", "/music/Two.mp3");
	private Song three = new Song(3, "Three", "Ann", "Dusk", "1000", "/music/Three.mp3");

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Clears the singleton so that getInstance builds a helper on this test's application
		// instead of reusing one from an earlier test.
		ReflectionHelpers.setStaticField(MusicDatabase.class, "instance", null);
		cache.put(0, Arrays.asList(one, two, three));
	}

	/** Puts a song into one of the app's folders, as the rest of the app does. */
	private void addToFolder(String folder, Song song) {
		ContentValues values = new ContentValues();
		values.put("folder", folder);
		values.put("title", song.getTitle());
		values.put("artist", song.getArtist());
		values.put("path", song.getPath());
		// Only folder, title, artist and path are filled, so the id reads back as 0 and the album
		// and duration read back as null.
		MusicDatabase.getInstance(app).getWritableDatabase().insert("folder_songs", null, values);
	}

	private static List<String> titles(List<Song> songs) {
		List<String> titles = new ArrayList<String>();
		for (Song song : songs) {
			titles.add(song.getTitle());
		}
		return titles;
	}

	private List<String> folder(String name) {
		return titles(MusicDatabase.getInstance(app).getSongs(name));
	}

	@Test
	public void loadsSongsBySearchMode() {
		List<Song> shown = Arrays.asList(two);
		cache.put(3, shown);
		cache.put(1, 0);
		// Mode 0 returns the very list stored in key 3, not a copy.
		assertSame(shown, SongLoader.loadSongs(app, ""));
		cache.put(1, 1);
		// Mode 1 keeps the songs of album Dusk and mode 2 keeps the songs of the given artist,
		// both in the order of key 0.
		assertEquals(Arrays.asList("Two", "Three"), titles(SongLoader.loadSongs(app, "Dusk")));
		cache.put(1, 2);
		assertEquals(Arrays.asList("One", "Three"), titles(SongLoader.loadSongs(app, "Ann")));
		addToFolder("Road", three);
		addToFolder("Road", one);
		addToFolder("Home", two);
		cache.put(1, 3);
		// Modes 3 and 4 read the named folder in insertion order, and Three was added to Road
		// before One.
		assertEquals(Arrays.asList("Three", "One"), titles(SongLoader.loadSongs(app, "Road")));
		cache.put(1, 4);
		assertEquals(Arrays.asList("Two"), titles(SongLoader.loadSongs(app, "Home")));
		cache.take(1);
		// With no mode cached, the result is an empty list.
		assertTrue(SongLoader.loadSongs(app, "Road").isEmpty());
	}

	@Test
	public void matchesAllFourFieldsOnlyInModeFourElseNameAndArtist() {
		cache.put(2, SearchCriteria.obtain("One", "Ann", "Dawn", "Road", false));
		cache.put(1, 4);
		assertTrue(SongLoader.matchesCriteria("One", "Ann", "Dawn", "Road", 4));
		assertFalse(SongLoader.matchesCriteria("One", "Ann", "Dawn", "Home", 4));
		cache.put(1, 0);
		// With mode 0 cached, the full match that passed with last argument 4 now fails. With last
		// argument 0 only name and artist are compared, so a different album and folder still
		// pass.
		assertFalse(SongLoader.matchesCriteria("One", "Ann", "Dawn", "Road", 4));
		assertTrue(SongLoader.matchesCriteria("One", "Ann", "Dusk", "Home", 0));
		assertFalse(SongLoader.matchesCriteria("One", "Bob", "Dawn", "Road", 0));
	}

	@Test
	public void removesOnlyTheFirstMatchingSong() {
		Song again = new Song(4, "One", "Ann", "Dawn", "1000", "/music/One.mp3");
		List<Song> songs = new ArrayList<Song>(Arrays.asList(two, one, three, again));
		SongLoader.removeSong(new Song(0, "One", "Ann", null, null, "/music/One.mp3"), songs);
		// The probe differs in id, album and duration, yet it still matches the first One; the
		// later song with equal fields stays in the list.
		assertEquals(Arrays.asList(two, three, again), songs);
	}

	@Test
	public void keepsEveryFolderInStep() {
		addToFolder("Road", one);
		addToFolder("Road", two);
		addToFolder("Home", one);
		addToFolder("Gym", two);
		addToFolder("Gym", new Song(5, "Two", "Cy", "Dusk", "1000", "/music/cy/Two.mp3"));
		// Removes every row titled One in any folder, so Home, which held only that row, drops out
		// of getFolders.
		SongLoader.removeSongFromAll(app, "One");
		assertEquals(Arrays.asList("Two"), folder("Road"));
		assertTrue(folder("Home").isEmpty());

		// Rows with title Two and the old artist get the new title and path in every folder, while
		// Gym's other Two, by a different artist, keeps its title.
		SongLoader.updateSong(app, "Two", "Bob", new Song(2, "Two Live", "Bob", "Dusk", "1000", "/music/Two Live.mp3"));
		assertEquals(Arrays.asList("Two Live"), folder("Road"));
		// Gym lists by rowid, so the edited row, which was added first, stays ahead.
		assertEquals(Arrays.asList("Two Live", "Two"), folder("Gym"));
		assertEquals("/music/Two Live.mp3", MusicDatabase.getInstance(app).getSongs("Gym").get(0).getPath());
		List<String> folders = new ArrayList<String>();
		for (Folder folder : MusicDatabase.getInstance(app).getFolders()) {
			folders.add(folder.getName());
		}
		assertEquals(Arrays.asList("Gym", "Road"), folders);
	}
}
