/*
 * Checks the two art tasks. EmbeddedArtTask must copy an embedded picture onto each song that has
 * one and leave the bytes of a song without one. It must then notify the adapter once and its
 * listener once. ArtBitmapTask must decode pictures at the big image size using power-of-two
 * sampling, and must clear the bitmap of a song that has no picture. Native graphics mode makes
 * the PNG bytes decode to their real sizes.
 */
package com.garmerex.offline.mp3.music.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Looper;

import com.garmerex.offline.mp3.music.TestSongs;
import com.garmerex.offline.mp3.music.adapters.SongAdapter;
import com.garmerex.offline.mp3.music.host.ShadowEmbeddedPicture;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.utils.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEmbeddedPicture.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtTasksTest {
	private Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counters bumped from the callbacks: index 0 counts adapter data-set changes, and index 1
	 * counts listener calls.
	 */
	private final int[] calls = new int[2];

	@Test
	public void readsEmbeddedArtThenRefreshesTheListAndCallsTheListener() throws Exception {
		Song pictured = TestSongs.song(1, "Pictured", "Ann", "Dawn", 1000);
		Song plain = TestSongs.song(2, "Plain", "Bob", "Dusk", 1000);
		byte[] picture = TestSongs.png(40, 40);
		byte[] earlier = { 1, 2, 3 };
		ShadowEmbeddedPicture.addPicture(pictured.getPath(), picture);
		plain.setPicture(earlier);
		List<Song> songs = Arrays.asList(pictured, plain);
		SongAdapter adapter = new SongAdapter(app, songs);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				calls[0]++;
			}
		});
		new EmbeddedArtTask(adapter, songs).setListener(new EmbeddedArtTask.ArtCallback() {
			@Override
			public void onFinished() {
				calls[1]++;
			}
		}).execute(new String[0]).get();
		// Runs the task's main-thread finish, which is where the adapter and the listener are
		// expected to be called.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(picture, pictured.getPicture());
		assertArrayEquals(earlier, plain.getPicture());
		assertArrayEquals(new int[] { 1, 1 }, calls);
	}

	@Test
	public void decodesArtSampledDownByPowersOfTwoNeverBelowTheBigImageSize() throws Exception {
		Song large = new Song(1, "Large", "Ann", "Dawn", "1000", "/music/Large.mp3");
		Song small = new Song(2, "Small", "Ann", "Dawn", "1000", "/music/Small.mp3");
		Song none = new Song(3, "None", "Ann", "Dawn", "1000", "/music/None.mp3");
		large.setPicture(TestSongs.png(1700, 900));
		small.setPicture(TestSongs.png(120, 90));
		none.setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		new ArtBitmapTask(app, Arrays.asList(large, small, none)).execute(new String[0]).get();
		int big = (int) app.getResources().getDimension(com.freeaghani.topaghaniplayer.R.dimen.dp_big_image_size);
		assertEquals(200, big);
		// 1700x900 is halved while both sides stay at least 200: first 850x450, then 425x225. One
		// more halving would give 212x112, and 112 is below 200, so the sample size stops at 4.
		assertEquals(425, large.getBitmap().getWidth());
		assertEquals(225, large.getBitmap().getHeight());
		// 120 is already below 200, so this picture decodes at sample size 1 and keeps its full
		// size.
		assertEquals(120, small.getBitmap().getWidth());
		assertNull(none.getBitmap());
		assertNull(BitmapUtils.decodeBitmap(new byte[] { 1, 2, 3, 4 }, 10, 10));
	}
}
