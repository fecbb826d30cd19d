package com.garmerex.offline.mp3.music.service;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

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
		service.setPlaylist(songs);
	}

	private void play(int index) {
		service.setCurrentSong(songs.get(index));
		service.playCurrent();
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
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("ACTION_PLAYER_CHANGE_STATE_ALM".equals(intent.getAction())) {
				broadcast.add((PlayerState) intent.getSerializableExtra("PLAYER_STATE_ALM"));
			}
		}
		assertEquals(Arrays.asList(PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
				PlayerState.PAUSED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED), broadcast);
	}

	@Test
	public void aMissingFileOnlyShowsAToast() {
		service.setCurrentSong(new Song(9, "Gone", "Ann", "A", "1000", "/nowhere/gone.mp3"));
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
		service.playNext();
		assertEquals("One", current());
		service.playPrevious();
		assertEquals("Three", current());
	}

	@Test
	public void shuffleAlwaysMovesToAnotherSong() {
		service.setShuffle(true);
		play(0);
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
	public void completionAdvancesAndStopsAfterTheLastSong() {
		play(1);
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
		ShadowLooper.idleMainLooper(10000, MILLISECONDS);
		assertEquals("One", current());
		assertEquals(PlayerState.STARTED, service.getPlayerState());
	}

	@Test
	public void anErroredSongDoesNotAdvance() {
		ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(10000, 0);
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
		AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(PlayerState.PAUSED, service.getPlayerState());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlayerState.STARTED, service.getPlayerState());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlayerState.PAUSED, service.getPlayerState());
	}

	@Test
	public void sleepTimerStopsPlaybackAtItsDeadline() {
		play(0);
		long deadline = SystemClock.elapsedRealtime() + 60000;
		service.setSleepTimer(deadline);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(deadline, alarm.getTriggerAtMs());
		alarms.fireAlarm(alarm);
		idle();
		assertEquals(PlayerState.RELEASE, service.getPlayerState());
		assertEquals(0, service.getSleepTimer());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void zeroCancelsTheSleepTimer() {
		service.setSleepTimer(SystemClock.elapsedRealtime() + 60000);
		service.setSleepTimer(0);
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
	}

	@Test
	public void lockScreenTakesThePlayStateAndTheSong() {
		play(1);
		service.updateRemoteState(PlayerState.STARTED);
		RemoteControlClient client = ReflectionHelpers.getField(service, "remoteControlClient");
		assertEquals(RemoteControlClient.PLAYSTATE_PLAYING, (int) ReflectionHelpers.getField(client, "mPlaybackState"));
		Bundle metadata = ReflectionHelpers.getField(client, "mMetadata");
		assertEquals("Two", metadata.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
		assertEquals("Bob", metadata.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_ARTIST)));
		assertEquals(10000, metadata.getLong(String.valueOf(MediaMetadataRetriever.METADATA_KEY_DURATION)));
		service.updateRemoteState(PlayerState.PAUSED);
		assertEquals(RemoteControlClient.PLAYSTATE_PAUSED, (int) ReflectionHelpers.getField(client, "mPlaybackState"));
	}
}
