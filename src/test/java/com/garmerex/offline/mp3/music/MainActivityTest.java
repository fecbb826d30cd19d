/*
 * Runs the start path on Robolectric. Three songs go into the media store, the third one not
 * flagged as music, and the first gets an embedded picture. The real service is created and bound,
 * then MainActivity is set up. The list must show only the two music songs, sorted by title, with
 * art on the first only. Tapping the second row must start that song in the service and put its
 * title and artist in the foreground notification.
 */
package com.garmerex.offline.mp3.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.freeaghani.topaghaniplayer.R;
import com.garmerex.offline.mp3.music.host.MediaStoreProvider;
import com.garmerex.offline.mp3.music.host.ShadowEmbeddedPicture;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.service.MusicServiceLocal;
import com.garmerex.offline.mp3.music.service.PlayerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: opens the app on a small library, prints the rows the list shows, taps one
 * and prints what the service plays and what its notification shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEmbeddedPicture.class)
public class MainActivityTest {
	@Test
	public void listsTheDevicesMusicAndPlaysATappedSong() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Registers MediaStoreProvider under the media authority, so MainActivity's query on the
		// external audio URI reaches the rows inserted here.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Song[] library = { TestSongs.song(1, "Blue Morning", "Ana Lee", "Dawn", 180000),
				TestSongs.song(2, "City Lights", "The Walkers", "Night", 200000),
				TestSongs.song(3, "Door Bell", "Phone", "Tones", 3000) };
		for (int i = 0; i < library.length; i++) {
			// i < 2 flags the first two songs as music; the third is stored with IS_MUSIC false,
			// which is why the list must hold two rows.
			app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, TestSongs.row(library[i], i < 2));
		}
		ShadowEmbeddedPicture.addPicture(library[0].getPath(), TestSongs.png(400, 300));
		// Runs AsyncTask work inline, so EmbeddedArtTask's background step finishes during setup
		// and its result arrives with the next main-looper idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MusicServiceLocal service = Robolectric.buildService(MusicServiceLocal.class).create().get();
		// Makes bindService hand MainActivity this same service instance, so the test can read
		// what it plays.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicServiceLocal.class),
				service.onBind(null));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Delivers the service connection and the art task's result before the rows are built.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			Drawable art = art(row);
			System.out.println("row " + i + ": " + text(row, R.id.song_title) + " / " + text(row, R.id.song_artist)
					+ (shadowOf(art).getCreatedFromResId() == R.drawable.ic_img_song_default ? " / default image"
							: " / art " + art.getIntrinsicWidth() + "x" + art.getIntrinsicHeight()));
		}
		assertEquals(R.drawable.ic_img_song_default, shadowOf(art(list.getChildAt(1))).getCreatedFromResId());
		// The 400x300 picture is expected at width 100, a quarter of its width, which comes from
		// power-of-two sampling at the thumbnail dimension.
		assertEquals(100, art(list.getChildAt(0)).getIntrinsicWidth());
		assertEquals("City Lights", text(list.getChildAt(1), R.id.song_title));
		assertEquals("The Walkers", text(list.getChildAt(1), R.id.song_artist));

		// Position 1 is City Lights, because the rows are sorted by title.
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// Inflates the notification's RemoteViews so that its text views can be read.
		View shown = notification.contentView.apply(app, null);
		System.out.println("playing: " + service.getCurrentSong().getTitle() + ", " + service.getPlayerState());
		System.out.println("notification: " + text(shown, R.id.notify_song_name) + " / " + text(shown, R.id.notify_artist));
		assertEquals(PlayerState.STARTED, service.getPlayerState());
		assertEquals("City Lights", text(shown, R.id.notify_song_name));
		assertEquals("The Walkers", text(shown, R.id.notify_artist));
	}

	private static Drawable art(View row) {
		return ((ImageView) row.findViewById(R.id.song_art)).getDrawable();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
