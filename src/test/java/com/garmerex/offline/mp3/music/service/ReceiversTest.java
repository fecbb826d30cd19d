package com.garmerex.offline.mp3.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.freeaghani.topaghaniplayer.R;
import com.garmerex.offline.mp3.music.TestSongs;
import com.garmerex.offline.mp3.music.models.Song;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The notification's buttons and the media keys, as the system delivers them to the service. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private Application app;
	private MusicServiceLocal service;
	private List<Song> songs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		songs = new ArrayList<Song>(Arrays.asList(TestSongs.song(1, "One", "Ann", "A", 10000),
				TestSongs.song(2, "Two", "Bob", "B", 10000), TestSongs.song(3, "Three", "Cy", "C", 10000)));
		service = Robolectric.buildService(MusicServiceLocal.class).create().get();
		service.setPlaylist(songs);
		service.setCurrentSong(songs.get(0));
		service.playCurrent();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View shown() {
		return shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
	}

	/** Clicks a button of the notification that the service shows now. */
	private void click(int button) {
		shown().findViewById(button).performClick();
		idle();
	}

	private static int image(View shown) {
		return shadowOf(((ImageView) shown.findViewById(R.id.notify_btn_play)).getDrawable()).getCreatedFromResId();
	}

	private int nextPrevBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("ACTION_NEXT_PREV_FROM_SERVICE_ALM".equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void notificationButtonsControlPlayback() {
		click(R.id.notify_btn_next);
		assertEquals(R.drawable.ic_pause_min, image(shown()));
		assertEquals("Two", service.getCurrentSong().getTitle());
		assertEquals(1, nextPrevBroadcasts());
		click(R.id.notify_btn_prev);
		assertEquals("One", service.getCurrentSong().getTitle());
		assertEquals(2, nextPrevBroadcasts());
		click(R.id.notify_btn_play);
		assertEquals(R.drawable.ic_play_min, image(shown()));
		assertEquals(PlayerState.PAUSED, service.getPlayerState());
		click(R.id.notif_btn_close_notif);
		assertEquals(PlayerState.RELEASE, service.getPlayerState());
		assertNull(shadowOf(service).getLastForegroundNotification());
	}

	/** Sends a broadcast as the system does and hands the command that reaches the service on to it. */
	private void deliver(Intent broadcast) {
		app.sendBroadcast(broadcast);
		idle();
		Intent command = shadowOf(app).getNextStartedService();
		service.onStartCommand(command, 0, 1);
		idle();
	}

	private static Intent key(int action, int code, long time) {
		return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(time, time, action, code, 0));
	}

	@Test
	public void mediaKeysReachTheService() {
		deliver(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 100000));
		app.sendBroadcast(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 100050));
		assertEquals("Two", service.getCurrentSong().getTitle());
		deliver(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 200000));
		app.sendBroadcast(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 200050));
		assertEquals(PlayerState.PAUSED, service.getPlayerState());
		deliver(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 200200));
		app.sendBroadcast(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 200250));
		assertEquals("Three", service.getCurrentSong().getTitle());
		assertEquals(PlayerState.STARTED, service.getPlayerState());
		deliver(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertEquals(PlayerState.PAUSED, service.getPlayerState());
	}
}
