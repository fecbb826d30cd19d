/*
 * Test helpers. Each song gets an empty file under the app's external files directory, and its
 * duration is registered with ShadowMediaPlayer so that playback of that path reports and reaches
 * that length. The helpers also build matching media store rows and PNG bytes.
 */
package com.garmerex.offline.mp3.music;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore.Audio.Media;

import com.garmerex.offline.mp3.music.models.Song;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/** Song files on disk whose durations Robolectric's MediaPlayer knows. */
public class TestSongs {
	public static Song song(int id, String title, String artist, String album, int duration) throws IOException {
		// The file name is the title plus .mp3, so two songs with the same title share one file.
		File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), title + ".mp3");
		file.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo(duration, 0));
		// The duration goes into the Song as its decimal string; 10000 becomes "10000".
		return new Song(id, title, artist, album, String.valueOf(duration), file.getPath());
	}

	/** A PNG picture of the given size. */
	public static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The media store row of a song, as the media-store stand-in holds it. */
	public static ContentValues row(Song song, boolean music) {
		ContentValues values = new ContentValues();
		values.put(Media.DATA, song.getPath());
		values.put(Media.TITLE, song.getTitle());
		values.put(Media.ARTIST, song.getArtist());
		values.put(Media.ALBUM, song.getAlbum());
		values.put(Media.DURATION, song.getDuration());
		// Stored as a boolean; MainActivity keeps only the rows whose IS_MUSIC is not 0.
		values.put(Media.IS_MUSIC, music);
		return values;
	}
}
