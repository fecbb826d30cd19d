/*
 * Drives a real MusicServiceLocal on Robolectric with three ten-second songs whose files exist and
 * whose lengths ShadowMediaPlayer knows. Each test takes the service along one path and checks its
 * player state, current song, toasts or broadcasts. The paths cover play and seek, next and
 * previous at the list ends, repeat and shuffle, completion and errors, audio focus, the sleep
 * timer, lock-screen state, notification buttons and media keys. Idling the main looper runs
 * posted player callbacks, and idling by ten seconds plays a song to its end.
 */
package com.garmerex.offline.mp3.music.service;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceLocalTest {
	private Application app;
	private MusicServiceLocal service;
	private List<Song> songs;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		songs = new ArrayList<Song>(Arrays.asList(TestSongs.song(1, "One", "Ann", "A", 10000),
				TestSongs.song(2, "Two", "Bob", "B", 10000), TestSongs.song(3, "Three", "Cy", "C", 10000)));
		service = Robolectric.buildService(MusicServiceLocal.class).create().get();
		// Every test shares this playlist, in which indexes 0 to 2 are One, Two and Three.
		service.setPlaylist(songs);
	}

	private void play(int index) {
		service.setCurrentSong(songs.get(index));
		service.playCurrent();
		// Runs the posted player callbacks, which the tests need before they read STARTED.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String current() {
		return service.getCurrentSong().getTitle();
	}

	private void assertToast(int message) {
		assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Filters everything the app has broadcast so far by action, keeping the send order.
	 */
	private List<Intent> broadcasts(String action) {
		List<Intent> sent = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				sent.add(intent);
			}
		}
		return sent;
	}

	@Test
	public void playsPausesResumesSeeksAndStopsBroadcastingEachState() {
		play(0);
		assertEquals(PlayerState.STARTED, service.getPlayerState());
		assertEquals(10000, service.getDuration());
		service.seekTo(4000);
		idle();
		assertEquals(4000, service.getCurrentPosition());
		service.togglePlayPause();
		assertEquals(PlayerState.PAUSED, service.getPlayerState());
		service.resume();
		assertEquals(PlayerState.STARTED, service.getPlayerState());
		service.pause();
		service.stop();
		List<PlayerState> broadcast = new ArrayList<PlayerState>();
		for (Intent intent : broadcasts("ACTION_PLAYER_CHANGE_STATE_ALM")) {
			broadcast.add((PlayerState) intent.getSerializableExtra("PLAYER_STATE_ALM"));
		}
		// PREPARING and the seek send nothing here; each of the two starts and two pauses is sent,
		// then STOPPED.
		assertEquals(Arrays.asList(PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
				PlayerState.PAUSED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED), broadcast);
	}

	@Test
	public void aMissingFileOnlyShowsAToast() {
		service.setCurrentSong(new Song(9, "Gone", "Ann", "A", "1000", "/nowhere/gone.mp3"));
		// No idle is needed: both the toast and the unchanged IDLE state come straight from
		// playCurrent.
		service.playCurrent();
		assertToast(R.string.msg_song_not_exist);
		assertEquals(PlayerState.IDLE, service.getPlayerState());
	}

	@Test
	public void nextAndPreviousFollowThePlaylistAndToastAtTheEnds() {
		play(1);
		service.playNext();
		assertEquals("Three", current());
		service.playNext();
		// At the last song with no repeat mode set, next shows a toast and keeps the same song.
		assertToast(R.string.msg_last_song);
		assertEquals("Three", current());
		service.playPrevious();
		service.playPrevious();
		assertEquals("One", current());
		service.playPrevious();
		assertToast(R.string.msg_first_song);
		assertEquals("One", current());
	}

	@Test
	public void repeatAllWrapsAtBothEnds() {
		service.setRepeatMode(RepeatMode.REPEAT_ALL);
		play(2);
		// Under repeat all, next from the last song wraps to the first, and previous from the
		// first wraps back to the last.
		service.playNext();
		assertEquals("One", current());
		service.playPrevious();
		assertEquals("Three", current());
	}

	@Test
	public void shuffleAlwaysMovesToAnotherSong() {
		service.setShuffle(true);
		play(0);
		// Five nexts and five previouses alternate, and each one must land on a song other than
		// the one before it.
		for (int i = 0; i < 10; i++) {
			String before = current();
			if (i % 2 == 0) {
				service.playNext();
			} else {
				service.playPrevious();
			}
			assertNotEquals(before, current());
		}
	}

	@Test
	public void shuffleWithACurrentSongMissingFromAOneSongListPlaysNothingNew() {
		service.setShuffle(true);
		play(0);
		// The new one-song playlist no longer holds One, which is still the song playing.
		service.setPlaylist(new ArrayList<Song>(Arrays.asList(songs.get(1))));
		service.playPrevious();
		assertEquals("One", current());
		// Ten seconds play One to its end; completion starts nothing new and leaves the state at
		// COMPLETED.
		ShadowLooper.idleMainLooper(10000, MILLISECONDS);
		assertEquals("One", current());
		assertEquals(PlayerState.COMPLETED, service.getPlayerState());
	}

	@Test
	public void completionAdvancesAndStopsAfterTheLastSong() {
		play(1);
		// Two ends after its ten seconds and Three starts. When Three ends there is no next song,
		// so Three stays current with state COMPLETED.
		ShadowLooper.idleMainLooper(10000, MILLISECONDS);
		assertEquals("Three", current());
		assertEquals(PlayerState.STARTED, service.getPlayerState());
		ShadowLooper.idleMainLooper(10000, MILLISECONDS);
		assertEquals("Three", current());
		assertEquals(PlayerState.COMPLETED, service.getPlayerState());
	}

	@Test
	public void completionWrapsUnderRepeatAllAndReplaysUnderRepeatCurrent() {
		service.setRepeatMode(RepeatMode.REPEAT_ALL);
		play(2);
		ShadowLooper.idleMainLooper(10000, MILLISECONDS);
		assertEquals("One", current());
		service.setRepeatMode(RepeatMode.REPEAT_CURRENT);
		// Under repeat current, One ends and starts again instead of moving on to Two.
		ShadowLooper.idleMainLooper(10000, MILLISECONDS);
		assertEquals("One", current());
		assertEquals(PlayerState.STARTED, service.getPlayerState());
	}

	@Test
	public void anErroredSongDoesNotAdvance() {
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(10000, 0);
		// Raises a player error 1000 ms into the first song. Two seconds later that song is still
		// current and the state is COMPLETED, so the error ends playback without advancing.
		broken.scheduleErrorAtOffset(1000, 1, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songs.get(0).getPath()), broken);
		play(0);
		ShadowLooper.idleMainLooper(2000, MILLISECONDS);
		assertEquals("One", current());
		assertEquals(PlayerState.COMPLETED, service.getPlayerState());
	}

	@Test
	public void focusLossPausesAndTransientLossResumesOnGain() {
		play(0);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The service's own focus listener, taken from its last audio focus request.
		AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(PlayerState.PAUSED, service.getPlayerState());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlayerState.STARTED, service.getPlayerState());
		// After a permanent loss, a later gain must not resume playback.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlayerState.PAUSED, service.getPlayerState());
	}

	@Test
	public void sleepTimerStopsPlaybackAtItsDeadline() {
		play(0);
		// The deadline is 60 s ahead on the elapsed-realtime clock, the same value the alarm must
		// be scheduled for.
		long deadline = SystemClock.elapsedRealtime() + 60000;
		service.setSleepTimer(deadline);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(deadline, alarm.getTriggerAtMs());
		// Firing the alarm must shut the service down to RELEASE, reset the timer to 0 and leave
		// no alarm pending.
		alarms.fireAlarm(alarm);
		idle();
		assertEquals(PlayerState.RELEASE, service.getPlayerState());
		assertEquals(0, service.getSleepTimer());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void zeroCancelsTheSleepTimer() {
		service.setSleepTimer(SystemClock.elapsedRealtime() + 60000);
		// Passing 0 cancels the alarm set just before.
		service.setSleepTimer(0);
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	@Test
	public void lockScreenTakesThePlayStateAndTheSong() {
		play(1);
		service.updateRemoteState(PlayerState.STARTED);
		// Reads private fields of the platform RemoteControlClient, where the play state is an int
		// and the metadata is a Bundle keyed by each metadata key written as a string.
		RemoteControlClient client = ReflectionHelpers.getField(service, "remoteControlClient");
		assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(client, "mPlaybackState"));
		Bundle metadata = ReflectionHelpers.getField(client, "mMetadata");
		assertEquals("Two", metadata.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
		assertEquals("Bob", metadata.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_ARTIST)));
		// 10000 is the duration registered for Two in setUp.
		assertEquals(10000, metadata.getLong(String.valueOf(MediaMetadataRetriever.METADATA_KEY_DURATION)));
		service.updateRemoteState(PlayerState.PAUSED);
		assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, (int) ReflectionHelpers.getField(client, "mPlaybackState"));
	}

	private View shown() {
		// Inflates the RemoteViews of the service's latest foreground notification.
		return shadowOf(service).getLastForegroundNotification().contentView.apply(app, null);
	}

	/** Clicks a button of the notification that the service shows now. */
	private void click(int button) {
		// Idling after the click lets the button's broadcast reach the service before anything is
		// checked.
		shown().findViewById(button).performClick();
		idle();
	}

	private static int image(View shown) {
		// Gives the resource id the play button's drawable was made from, which shows which icon
		// is up.
		return shadowOf(((ImageView) shown.findViewById(R.id.notify_btn_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void notificationButtonsControlPlayback() {
		play(0);
		click(R.id.notify_btn_next);
		// After next, the play button shows the pause icon, and one next/previous broadcast has
		// gone out, sent by ControlReceiver after playNext.
		assertEquals(R.drawable.ic_pause_min, image(shown()));
		assertEquals("Two", current());
		assertEquals(1, broadcasts("ACTION_NEXT_PREV_FROM_SERVICE_ALM").size());
		click(R.id.notify_btn_prev);
		assertEquals("One", current());
		assertEquals(2, broadcasts("ACTION_NEXT_PREV_FROM_SERVICE_ALM").size());
		click(R.id.notify_btn_play);
		assertEquals(R.drawable.ic_play_min, image(shown()));
		assertEquals(PlayerState.PAUSED, service.getPlayerState());
		click(R.id.notif_btn_close_notif);
		assertEquals(PlayerState.RELEASE, service.getPlayerState());
		// Close shuts the service down and also removes its foreground notification.
		assertNull(shadowOf(service).getLastForegroundNotification());
	}

	/** Sends a broadcast as the system does and hands the command that reaches the service on to it. */
	private void deliver(Intent broadcast) {
		app.sendBroadcast(broadcast);
		idle();
		// The system would start the service with this command, but Robolectric only records it,
		// so the test fetches the intent and calls onStartCommand itself.
		Intent command = shadowOf(app).getNextStartedService();
		service.onStartCommand(command, 0, 1);
		idle();
	}

	private static Intent key(int action, int code, long time) {
		// Builds a KeyEvent whose down time and event time are both set to time, with no repeat;
		// these times decide which presses count as close together.
		return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(time, time, action, code, 0));
	}

	@Test
	public void mediaKeysReachTheService() {
		play(0);
		deliver(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 100000));
		// Key-up goes out as a plain broadcast, and no service command is read for it.
		app.sendBroadcast(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 100050));
		assertEquals("Two", current());
		// This first hook press comes 100 s after the previous key, so it toggles playback into
		// PAUSED.
		deliver(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 200000));
		app.sendBroadcast(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 200050));
		assertEquals(PlayerState.PAUSED, service.getPlayerState());
		// A second hook press 200 ms after the first moves on to the next song, Three, and plays
		// it.
		deliver(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 200200));
		app.sendBroadcast(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 200250));
		assertEquals("Three", current());
		assertEquals(PlayerState.STARTED, service.getPlayerState());
		// The audio-becoming-noisy broadcast, as when headphones are unplugged, pauses playback.
		deliver(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertEquals(PlayerState.PAUSED, service.getPlayerState());
	}

	@Test
	public void aRefusedServiceStartAndAStopAfterShutdownCrashNothing() {
		// A context whose startService throws, as a refused background start does; the test passes
		// only if the receiver lets no exception escape.
		Context refusing = new ContextWrapper(app) {
			@Override
			public ComponentName startService(Intent service) {
				throw new IllegalStateException("background start not allowed");
			}
		};
		MediaButtonIntentReceiver receiver = new MediaButtonIntentReceiver();
		receiver.onReceive(refusing, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 900000));
		receiver.onReceive(refusing, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 900050));
		receiver.onReceive(refusing, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 900100));
		receiver.onReceive(refusing, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 900150));
		play(0);
		service.shutdown();
		// A stop key sent after shutdown still reaches onStartCommand, and the state stays at
		// RELEASE without throwing.
		deliver(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP, 950000));
		app.sendBroadcast(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP, 950050));
		assertEquals(PlayerState.RELEASE, service.getPlayerState());
	}
}
