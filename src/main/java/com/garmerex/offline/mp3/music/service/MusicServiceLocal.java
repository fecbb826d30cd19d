/*
 * Runs playback as an Android service that owns one MusicPlayer, the playlist and the current
 * song, and is reached by activities through LocalBinder and by media keys, notification buttons
 * and the sleep alarm through intents and receivers. Play, next, previous and song completion all
 * end in playCurrent, which resets the player and prepares the current song's file. MusicPlayer
 * then calls back updateNotification, broadcastState and updateRemoteState as its state changes.
 * Audio focus is requested before playback, and focus losses pause it and may later resume it.
 */
package com.garmerex.offline.mp3.music.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.garmerex.offline.mp3.music.MainActivity;
import com.garmerex.offline.mp3.music.helpers.SongLoader;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.utils.BitmapUtils;
import com.freeaghani.topaghaniplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicServiceLocal extends Service {

	/**
	 * Used instead of remoteControlClient below Ice Cream Sandwich; setupMediaButtons creates only
	 * the one matching the running version.
	 */
	private LegacyRemoteControl legacyRemoteControl;
	private RemoteControlClient remoteControlClient;
	private ControlReceiver controlReceiver;

	private List<Song> playlist;
	private Song currentSong;
	private IBinder binder;
	private String searchQuery;
	/**
	 * Set once buildNotification has run, so later state updates reuse the same Notification;
	 * shutdown clears it so the next update builds a new one.
	 */
	private boolean notificationShown = false;

	// ============= Audio Focus State
	private boolean resumeOnFocus = false;
	/**
	 * Last focus change received; resume and playCurrent ask for focus again whenever this is not
	 * GAIN, including while it is still null after creation.
	 */
	private AudioFocusState focusState;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			// A permanent loss pauses without arranging a later resume.
			case AudioManager.AUDIOFOCUS_LOSS:
				focusState = AudioFocusState.AUDIOFOCUS_LOSS;
				if (isPlaying()) {
					pause();
				}
				break;
			// Gaining focus resumes only when a transient loss had paused playback, then clears
			// that flag.
			case AudioManager.AUDIOFOCUS_GAIN:
				if (resumeOnFocus) {
					resume();
				}
				resumeOnFocus = false;
				focusState = AudioFocusState.AUDIOFOCUS_GAIN;
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				focusState = AudioFocusState.AUDIOFOCUS_LOSS_TRANSIENT;
				if (isPlaying()) {
					resumeOnFocus = true;
					pause();
				}
				break;
			// Ducking is only recorded; playback continues unchanged.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				focusState = AudioFocusState.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
				break;
			default:
				break;
			}
		}
	};
	private boolean shuffle;
	private RepeatMode repeatMode;
	private MusicPlayer mediaPlayer;
	private AudioManager audioManager;
	private Random random;
	private Notification notification;

	// ============= sleep timer
	private long sleepTimerEnd;
	private AlarmManager alarmManager;
	private TimerReceiver timerReceiver;

	/**
	 * Returned from onBind so a client in the same process can call the service's public methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public MusicServiceLocal getService() {
			return MusicServiceLocal.this;
		}
	}

	/**
	 * Routes media button broadcasts to MediaButtonIntentReceiver and registers a remote control
	 * advertising play, pause, stop, next and previous, using RemoteControlClient from Ice Cream
	 * Sandwich on and LegacyRemoteControl before it. It also obtains audioManager, which the focus
	 * requests and onDestroy rely on.
	 */
	private void setupMediaButtons() {

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		ComponentName mediaButtonEventReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class
				.getName());
		audioManager.registerMediaButtonEventReceiver(mediaButtonEventReceiver);
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.setComponent(mediaButtonEventReceiver);
		PendingIntent pi = PendingIntent.getBroadcast(this /* context */, 0 /* requestCode */,
				mediaButtonIntent /* intent */, 0 /* flags */);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			remoteControlClient = new RemoteControlClient(pi);
			audioManager.registerRemoteControlClient(remoteControlClient);
			remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
					| RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
		} else {
			legacyRemoteControl = new LegacyRemoteControl(pi);
			legacyRemoteControl.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT
					| RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void updateRemoteControlState(PlayerState playerState) {
		switch (playerState) {
		case IDLE:
		case INITIALIZED:
		case PAUSED:
		case STOPPED:
		case COMPLETED:
			remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			break;
		case PREPARING:
		case STARTED:
			remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			// create metadata
			RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);

			// add all metadata to editor
			metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentSong.getTitle());
			metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentSong.getArtist());

			// apply metadata editor
			metadataEditor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, getDuration());
			metadataEditor.apply();
			break;
		case ERROR:
		case RELEASE:
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void updateLegacyRemoteState(PlayerState state) {
		switch (state) {
		case IDLE:
		case INITIALIZED:
		case PAUSED:
		case STOPPED:
		case COMPLETED:
			legacyRemoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
			break;
		case PREPARING:
		case STARTED:
			legacyRemoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			// create metadata
			LegacyRemoteControl.RemoteEditor metadataEditor = legacyRemoteControl.editMetadata(true);
			// add all metadata to editor
			metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentSong.getTitle());
			metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, currentSong.getArtist());
			// apply metadata editor
			metadataEditor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, getDuration());
			metadataEditor.apply();
			break;
		case ERROR:
		case RELEASE:
			break;

		default:
			break;
		}
	}

	/**
	 * Listens for the four notification button actions, which ControlReceiver handles.
	 */
	private void registerControlReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(NotificationAction.ACTION_CLOSE.action);
		filter.addAction(NotificationAction.ACTION_PLAY_PAUSE.action);
		filter.addAction(NotificationAction.ACTION_NEXT.action);
		filter.addAction(NotificationAction.ACTION_PREVIOUS.action);

		this.controlReceiver = new ControlReceiver(this);
		registerReceiver(controlReceiver, filter);
	}

	/**
	 * Builds the ongoing notification from the custom layout: each button sends its
	 * NotificationAction broadcast and tapping the body opens MainActivity. Any exception thrown
	 * while building is swallowed and leaves notification as it was.
	 */
	private void buildNotification() {
		if (this.getPlaylist() != null) {
			RemoteViews contentView = null;
			try {
				contentView = new RemoteViews(getPackageName(), R.layout.notification_remoteview);
				if (contentView != null) {

					contentView.setOnClickPendingIntent(R.id.notify_btn_play,
							PendingIntent.getBroadcast(MusicServiceLocal.this, 0,
									new Intent(NotificationAction.ACTION_PLAY_PAUSE.action),
									PendingIntent.FLAG_UPDATE_CURRENT));
					contentView.setOnClickPendingIntent(R.id.notify_btn_prev, PendingIntent.getBroadcast(
							MusicServiceLocal.this, 0, new Intent(NotificationAction.ACTION_PREVIOUS.action),
							PendingIntent.FLAG_UPDATE_CURRENT));
					contentView.setOnClickPendingIntent(R.id.notify_btn_next,
							PendingIntent.getBroadcast(MusicServiceLocal.this, 0,
									new Intent(NotificationAction.ACTION_NEXT.action),
									PendingIntent.FLAG_UPDATE_CURRENT));
					contentView.setOnClickPendingIntent(R.id.notif_btn_close_notif, PendingIntent.getBroadcast(
							MusicServiceLocal.this, 0, new Intent(NotificationAction.ACTION_CLOSE.action),
							PendingIntent.FLAG_UPDATE_CURRENT));

				} else {
					return;
				}
				// the entire notification will create an intent
				Intent intent = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead
				// of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 99, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
				if (builder != null) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						builder.setSmallIcon(R.mipmap.app_icon_small_transparent);
					else
						builder.setSmallIcon(R.mipmap.app_icon_small);
					builder.setContentIntent(pIntent).setTicker(currentSong.getTitle()).setOngoing(true)
							.setContent(contentView).setContentTitle(currentSong.getTitle()).setAutoCancel(false)
							.setContentText(currentSong.getArtist());
					notification = builder.build();
					if (notification != null) {
						if (currentSong != null)
							updateNotificationViews(currentSong, contentView);
					}
				}
			} catch (Exception ex) {
			}

		}
	}

	/**
	 * Matches on title, artist and path together rather than object identity and returns the first
	 * match. It returns -1 when songs has no match and 0 when song or songs is null. Example: a
	 * list whose third entry matches gives 2.
	 */
	public int indexOfSong(Song song, List<Song> songs) {
		int index = 0;
		if (song != null) {
			if (songs != null) {
				for (int i = 0; i < songs.size(); i++) {
					Song tempSong = songs.get(i);
					if (song.getTitle().equals(tempSong.getTitle())) {
						if (song.getArtist().equals(tempSong.getArtist())) {
							if (song.getPath().equals(tempSong.getPath())) {
								index = i;
								return index;
							}
						}
					}
				}
				index = -1;
			}
		}
		return index;
	}

	/**
	 * Loads every song through SongLoader with an empty query on first use, falling back to an
	 * empty list so callers never receive null.
	 */
	public List<Song> getPlaylist() {
		if (this.playlist == null) {
			this.playlist = SongLoader.loadSongs(this.getApplicationContext(), "");
			if (this.playlist == null)
				this.playlist = new ArrayList<Song>();
		}
		return playlist;
	}

	public void setPlaylistPosition(int playlistPosition) {
		this.playlistPosition = playlistPosition;
	}

	/**
	 * The deadline is in elapsed realtime, matching the alarm type; 0 cancels instead. The
	 * receiver is registered once and reused, and the same action with request code 0 yields an
	 * equal PendingIntent, so setting again replaces the earlier alarm.
	 */
	public void setSleepTimer(long timeInMillis) {
		sleepTimerEnd = timeInMillis;
		if (sleepTimerEnd == 0) {
			cancelSleepTimer();
		} else {
			if (timerReceiver == null)
			{
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("ACTION_SET_TIMER_ALM");
				timerReceiver = new TimerReceiver();
				timerReceiver.setService(this);
				registerReceiver(timerReceiver, intentFilter);
			}

			Intent sleepTimerIntent = new Intent("ACTION_SET_TIMER_ALM");
			PendingIntent pSleepTimerIntent = PendingIntent.getBroadcast(this, 0, sleepTimerIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			alarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, sleepTimerEnd, pSleepTimerIntent);
		}
	}

	public void setCurrentSong(Song currentSong) {
		this.currentSong = currentSong;
	}

	/**
	 * Builds the notification on the first call, then only swaps the play or pause icon, or for
	 * IDLE and INITIALIZED refreshes the song art and text. Each update re-posts it through
	 * startForeground with id 1111 so the service stays in the foreground. RELEASE changes
	 * nothing.
	 */
	public void updateNotification(PlayerState playerState) {
		if (playerState != PlayerState.RELEASE) {
			if (!this.notificationShown) {
				try {
					this.buildNotification();
					this.notificationShown = true;
				} catch (Exception ex) {
				}
			}
			if (this.notification != null) {
				RemoteViews contentView = this.notification.contentView;
				switch (playerState) {
				case IDLE:
				case INITIALIZED:
					updateNotificationViews(currentSong, contentView);
					break;
				case PREPARING:
					// Preparing still shows the play icon; the pause icon appears once STARTED
					// arrives.
					contentView.setImageViewResource(R.id.notify_btn_play, R.drawable.ic_play_min);
					break;
				case STARTED:
					contentView.setImageViewResource(R.id.notify_btn_play, R.drawable.ic_pause_min);
					break;
				case STOPPED:
				case PAUSED:
				case COMPLETED:
					contentView.setImageViewResource(R.id.notify_btn_play, R.drawable.ic_play_min);
					break;
				default:
					break;
				}
				startForeground(1111, this.notification);
			}
		}
	}

	/**
	 * Decodes embedded album art at the thumbnail size, falling back to the default song image
	 * when there is no art or decoding returns null.
	 */
	private void updateNotificationViews(Song song, RemoteViews contentView) {
		if (song != null && contentView != null) {
			byte[] albumImageBits = song.getPicture();
			if (albumImageBits != null) {
				int length = (int) getResources().getDimension(R.dimen.dp_thumbnail_image_size);
				Bitmap albumBitmap = BitmapUtils.decodeBitmap(albumImageBits, length, length);
				if (albumBitmap != null) {
					contentView.setImageViewBitmap(R.id.app_icon, albumBitmap);
				} else {
					contentView.setImageViewResource(R.id.app_icon, R.drawable.ic_img_song_default);
				}
			} else {
				contentView.setImageViewResource(R.id.app_icon, R.drawable.ic_img_song_default);
			}
			contentView.setTextViewText(R.id.notify_song_name, song.getTitle());
			contentView.setTextViewText(R.id.notify_artist, song.getArtist());
		}
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public void setSearchQuery(String searchQuery) {
		this.searchQuery = searchQuery;
	}

	/**
	 * A null argument reloads all songs as getPlaylist does, so the field is non-null after this
	 * call.
	 */
	public void setPlaylist(List<Song> playlist) {
		if (playlist != null) {
			this.playlist = playlist;
		} else {
			this.playlist = SongLoader.loadSongs(this.getApplicationContext(), "");
			if (this.playlist == null)
				this.playlist = new ArrayList<Song>();
		}
	}

	public void setShuffle(boolean shuffle) {
		this.shuffle = shuffle;
	}

	public Song getCurrentSong() {
		return currentSong;
	}

	public void seekTo(int position) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(position);
		}
	}

	/**
	 * Sent on each MusicPlayer state change so other components can follow playback; the state
	 * travels as a serializable extra.
	 */
	public void broadcastState(PlayerState state) {
		Intent i = new Intent("ACTION_PLAYER_CHANGE_STATE_ALM");
		i.putExtra("PLAYER_STATE_ALM", state);
		sendBroadcast(i);
	}

	public String getSearchQuery() {
		return searchQuery;
	}

	/**
	 * Uses the same version test as setupMediaButtons, because only the control matching that test
	 * was created.
	 */
	public void updateRemoteState(PlayerState playerState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			updateRemoteControlState(playerState);
		} else {
			updateLegacyRemoteState(playerState);
		}
	}

	private int playlistPosition;

	public int getPlaylistPosition() {
		return playlistPosition;
	}

	/**
	 * Drops the reference without releasing the player; the next playCurrent or onBind creates a
	 * new one.
	 */
	public void clearMediaPlayer() {
		mediaPlayer = null;
	}

	public int getCurrentPosition() {
		if (mediaPlayer != null)
			return mediaPlayer.getCurrentPosition();
		else
			return 0;
	}

	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}

	/**
	 * Returns 0 in states where MediaPlayer has no duration yet or no longer has one, such as
	 * while preparing or after release.
	 */
	public int getDuration() {
		PlayerState state = this.getPlayerState();
		switch (state) {
		case IDLE:
		case INITIALIZED:
		case PREPARING:
		case ERROR:
		case RELEASE:
			return 0;

		default:
			return mediaPlayer.getDuration();
		}
	}

	/**
	 * A null player reports RELEASE, matching shutdown and onDestroy, which release the player and
	 * then null it.
	 */
	public PlayerState getPlayerState() {
		if (mediaPlayer == null) {
			return PlayerState.RELEASE;
		} else {
			return mediaPlayer.getState();
		}
	}

	public boolean isPlaying() {
		if (mediaPlayer != null) {
			return mediaPlayer.isPlaying();
		} else {
			return false;
		}
	}

	public boolean isShuffle() {
		return shuffle;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	/**
	 * Continues the existing player from where it stopped, or starts the current song afresh when
	 * shutdown has dropped the player.
	 */
	public void resume() {
		if (focusState != AudioFocusState.AUDIOFOCUS_GAIN) {
			// Gain audio focus from the OS before allowing playback.
			audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}

		// If the media player is not instantiated, we have to play a new song.
		if (mediaPlayer == null) {
			this.playCurrent();
		} else {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (mediaPlayer != null) {
			// MediaPlayer.pause throws IllegalStateException outside the started and paused
			// states, so the call is made only while playing.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	/**
	 * Recreates the player for a client binding after shutdown has dropped it.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if (mediaPlayer == null) {
			mediaPlayer = new MusicPlayer(this);
		}
		return binder;
	}

	@Override
	public void onCreate() {
		// The binder and player must exist before any client binds, and the control receiver
		// before the notification buttons can work.
		super.onCreate();
		binder = new LocalBinder();
		mediaPlayer = new MusicPlayer(this);
		registerControlReceiver();
		random = new Random();
		this.setupMediaButtons();
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (this.controlReceiver != null) {
			unregisterReceiver(controlReceiver);
		}
		cancelSleepTimer();
		stopForeground(true);
		// Gives up focus and the remote control so other apps can take the media keys.
		audioManager.abandonAudioFocus(audioFocusListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			audioManager.unregisterRemoteControlClient(remoteControlClient);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action;
		if (this.playlist != null) {
			if (intent != null) {
				action = intent.getAction();
				if (action != null) {
					if ("ACTION_MEDIA_KEY_EVENT_ALM".equals(action)) {
						ServiceCommand command = (ServiceCommand) intent
								.getSerializableExtra("MEDIA_KEY_EVENT_ALM");
						switch (command) {
						case CMDNEXT:
							try {
								playNext();
							} catch (Exception ee) {
							}
							break;
						case CMDPAUSE:
							this.pause();
							break;
						case CMDPLAY:
							this.playCurrent();
							break;
						case CMDPREVIOUS:
							this.playPrevious();
							break;
						case CMDSTOP:
							this.stop();
							break;
						case CMDTOGGLEPAUSE:
							this.togglePlayPause();
							break;
						default:
							break;
						}
					}
				}
			}
		}
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	/**
	 * Resets the player, or creates one if shutdown dropped it, then loads and synchronously
	 * prepares the current song's file. Requires currentSong to be set; exceptions are printed and
	 * leave the player without a song.
	 */
	public void playCurrent() {

		if (focusState != AudioFocusState.AUDIOFOCUS_GAIN) {
			// Gain audio focus from the OS before allowing playback.
			audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
		}
		if (mediaPlayer == null) {
			mediaPlayer = new MusicPlayer(this);

		} else {
			mediaPlayer.reset();

		}
		try {
			String currentPath = currentSong.getPath();
			// Checked first so a deleted file shows a message instead of failing inside
			// setDataSource.
			if (new File(currentPath).exists()) {
				mediaPlayer.setDataSource(currentPath);
				mediaPlayer.prepare();
			} else {
				Toast songNotExistToast = Toast.makeText(MusicServiceLocal.this, R.string.msg_song_not_exist,
						Toast.LENGTH_SHORT);
				songNotExistToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				songNotExistToast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With shuffle, random indices are drawn until one differs from the current; with a single
	 * song the index stays and that song plays again. In order, the following index is used,
	 * wrapping to the first only under REPEAT_ALL. Example: index 4 of 5 songs without repeat
	 * shows the last-song toast, and a current song not found gives -1, so index 0 plays.
	 */
	public void playNext() {
		if (this.playlist != null) {
			int songIndex = indexOfSong(currentSong, playlist);
			// Randomize the next song if shuffle is enabled, otherwise simply
			// get the next song in the playlist.
			if (shuffle) {
				int oldSongIndex = songIndex;
				if (playlist.size() > 1) {
					while (songIndex == oldSongIndex) {
						songIndex = random.nextInt(playlist.size());
					}
				}
				if (playlist.size() > songIndex && songIndex >= 0) {
					currentSong = playlist.get(songIndex);
					this.playCurrent();
				}
			} else {
				if (songIndex < playlist.size() - 1) {
					try {
						currentSong = playlist.get(songIndex + 1);
						this.playCurrent();
					} catch (Exception ex) {
					}
				} else if (repeatMode == RepeatMode.REPEAT_ALL) {
					currentSong = playlist.get(0);
					this.playCurrent();
				} else {
					Toast lastSongToast = Toast.makeText(getApplicationContext(), R.string.msg_last_song,
							Toast.LENGTH_SHORT);
					lastSongToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
					lastSongToast.show();
				}
			}
		}
	}

	/**
	 * Mirrors playNext: at index 0 it wraps to the last song under REPEAT_ALL, otherwise shows the
	 * first-song toast. A current song missing from the list gives -1, which takes the same
	 * wrap-or-toast branch.
	 */
	public void playPrevious() {
		if (this.playlist != null) {
			int songIndex = indexOfSong(currentSong, playlist);
			// Randomize the next song if shuffle is enabled, otherwise simply
			// get the previous song in the playlist.
			if (shuffle) {
				int oldSongIndex = songIndex;
				if (playlist.size() > 1) {
					while (songIndex == oldSongIndex) {
						songIndex = random.nextInt(playlist.size());
					}
				}
				if (playlist.size() > songIndex && songIndex >= 0) {
					currentSong = playlist.get(songIndex);
					this.playCurrent();
				}
			} else if (songIndex > 0) {
				currentSong = playlist.get(songIndex - 1);
				this.playCurrent();
			} else if (repeatMode == RepeatMode.REPEAT_ALL) {
				currentSong = playlist.get(playlist.size() - 1);
				this.playCurrent();
			} else {
				Toast firstSongToast = Toast.makeText(getApplicationContext(), R.string.msg_first_song,
						Toast.LENGTH_SHORT);
				firstSongToast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
				firstSongToast.show();
			}
		}
	}

	// Called when the current song finishes; picks the next one by shuffle and
	// repeat mode.
	public void onSongCompleted() {
		if (playlist != null) {
			int songIndex = indexOfSong(currentSong, playlist);
			// A repeat mode never set is stored as REPEAT_NONE, because a switch on a null enum
			// would throw.
			if (repeatMode == null) {
				repeatMode = RepeatMode.REPEAT_NONE;
			}
			if (shuffle) {
				// REPEAT_CURRENT takes precedence over shuffle and replays the same song.
				if (repeatMode == RepeatMode.REPEAT_CURRENT) {
					playCurrent();
				} else {
					int oldSongIndex = songIndex;
					if (playlist.size() > 1) {
						while (songIndex == oldSongIndex) {
							songIndex = random.nextInt(playlist.size());
						}
					}
					if (playlist.size() > songIndex && songIndex >= 0) {
						currentSong = playlist.get(songIndex);
						playCurrent();
					}
				}
			} else {
				switch (repeatMode) {
				case REPEAT_ALL:
					// Before the last song REPEAT_ALL advances through playNext; on the last song
					// it wraps to index 0 here.
					if (songIndex < playlist.size() - 1) {
						try {
							playNext();
						} catch (Exception ex) {
						}
					} else {
						currentSong = playlist.get(0);
						playCurrent();
					}
					break;
				case REPEAT_CURRENT:
					playCurrent();
					break;
				case REPEAT_NONE:
					// Stops after the last song without the toast that playNext would show.
					if (songIndex < playlist.size() - 1) {
						try {
							playNext();
						} catch (Exception ex) {
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}

	// Shuts down the MusicService and the MusicPlayer.
	public void shutdown() {
		// Unlike onDestroy, receivers, focus and the remote control stay registered, so playback
		// can start again with a new player.
		cancelSleepTimer();
		stopForeground(true);
		this.notificationShown = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Acts only where one action is clear: STARTED pauses, PAUSED and COMPLETED resume,
	 * INITIALIZED and STOPPED start the current song again; transitional, prepared, error and
	 * released states ignore the toggle.
	 */
	public void togglePlayPause() {
		PlayerState currentState = this.getPlayerState();
		switch (currentState) {
		case INITIALIZED:
		case STOPPED:
			playCurrent();
			break;
		case STARTED:
			pause();
			break;
		case PAUSED:
		case COMPLETED:
			resume();
			break;
		case IDLE:
		case PREPARED:
		case PREPARING:
		case RELEASE:
		case ERROR:
		default:
			break;

		}
	}

	public void sendNextPrevBroadcast() {
		sendBroadcast(new Intent("ACTION_NEXT_PREV_FROM_SERVICE_ALM"));
	}

	/**
	 * Returns the elapsed-realtime deadline, or 0 when no timer is set.
	 */
	public long getSleepTimer() {
		return sleepTimerEnd;
	}

	/**
	 * FLAG_NO_CREATE only looks up the alarm's existing PendingIntent and returns null if there is
	 * none, so cancelling never creates one. The receiver is unregistered and nulled so the next
	 * setSleepTimer registers a fresh one.
	 */
	public void cancelSleepTimer() {
		sleepTimerEnd = 0;
		if (timerReceiver != null) {
			Intent cancelIntent = new Intent();
			cancelIntent.setAction("ACTION_SET_TIMER_ALM");
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_NO_CREATE);
			if (pi != null) {
				pi.cancel();
				alarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
				alarmManager.cancel(pi);
			}
			unregisterReceiver(timerReceiver);
			timerReceiver = null;
		}
	}
}
