/*
 * Decodes each song's embedded picture bytes into a bitmap in the background and stores it back on
 * the same Song objects. Callers read the results from their own list, not from the task's empty
 * return value.
 */
package com.garmerex.offline.mp3.music.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.freeaghani.topaghaniplayer.R;
import com.garmerex.offline.mp3.music.utils.BitmapUtils;
import com.garmerex.offline.mp3.music.models.Song;

import java.util.List;

public class ArtBitmapTask extends AsyncTask {
	private List<Song> songs;
	private Context context;
	
	public ArtBitmapTask(Context context, List<Song> songs) {
		this.context = context;
		this.songs = songs;
	}
	
	protected String decodeAlbumArt(String... paths) {
		for (int i =0; i< songs.size(); i++) {
			try {
				byte [] artwork = songs.get(i).getPicture();
				Bitmap bitmap = null;
				// Songs without picture bytes get a null bitmap. An exception for one song skips
				// only that song, and the loop goes on.
				if(artwork != null) {
					int size = (int)context.getResources().getDimension(R.dimen.dp_big_image_size);
					bitmap = BitmapUtils.decodeBitmap(artwork, size, size);
				}
				songs.get(i).setBitmap(bitmap);
			} catch(Exception e) { 
			}
		}
		return "";
	}	
	
	protected void notifyFinished(String result) {
	    super.onPostExecute(result);
	}

	@Override
    protected Object doInBackground(Object[] params) {
        return decodeAlbumArt((String[])params);
	}

	@Override
	protected void onPostExecute(Object result)	{
		notifyFinished((String)result);
	}
}
