/*
 * Builds the song list screen from the device's media store, keeping only rows flagged as music
 * and sorting them by title, and stores that list in DataCache. SongAdapter shows the list, and
 * EmbeddedArtTask is started on the same list object. MusicServiceLocal is both started and bound.
 * A tapped row hands the whole list and the tapped song to the service and plays it, which works
 * only once the binding has delivered the service.
 */
package com.garmerex.offline.mp3.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garmerex.offline.mp3.music.adapters.SongAdapter;
import com.garmerex.offline.mp3.music.helpers.DataCache;
import com.garmerex.offline.mp3.music.helpers.EmbeddedArtTask;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.service.MusicServiceLocal;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's music and plays a tapped song through MusicServiceLocal.
 */
public class MainActivity extends Activity {
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect; taps that arrive
	 * while it is null do nothing.
	 */
	private MusicServiceLocal service;
	private List<Song> songs;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((MusicServiceLocal.LocalBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		songs = loadDeviceSongs();
		// Cache key 0 holds the full list, key 3 the list of search mode 0, key 1 the mode.
		DataCache dataCache = DataCache.getInstance();
		dataCache.put(0, songs);
		dataCache.put(3, songs);
		dataCache.put(1, 0);

		SongAdapter adapter = new SongAdapter(this, songs);
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (service != null) {
					// The playlist is the very list the rows show, so the clicked position indexes
					// both.
					service.setPlaylist(songs);
					service.setCurrentSong(songs.get(position));
					service.playCurrent();
				}
			}
		});
		setContentView(list);
		// It gets the adapter along with the list, so the rows can be refreshed once the embedded
		// pictures have been read.
		new EmbeddedArtTask(adapter, songs).execute(new String[0]);

		Intent intent = new Intent(this, MusicServiceLocal.class);
		// Because the service is started as well as bound, it keeps running after onDestroy
		// unbinds it.
		startService(intent);
		bindService(intent, connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}

	private List<Song> loadDeviceSongs() {
		List<Song> result = new ArrayList<Song>();
		// The projection order fixes the column indexes read below, from 0 for the id to 6 for the
		// album id.
		Cursor c = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.TITLE, Media.ARTIST, Media.ALBUM, Media.DURATION, Media.DATA,
						Media.ALBUM_ID },
				Media.IS_MUSIC + " != 0", null, Media.TITLE);
		// A null cursor gives an empty list rather than an error.
		if (c != null) {
			while (c.moveToNext()) {
				// Column 4, the duration, is read as a string because that is how Song's
				// constructor takes it.
				Song song = new Song(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
						c.getString(5));
				song.setAlbumId(c.getLong(6));
				result.add(song);
			}
			c.close();
		}
		return result;
	}
}
