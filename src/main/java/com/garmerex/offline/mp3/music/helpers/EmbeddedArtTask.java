/*
 * Reads the embedded cover picture from each song's file in the background and stores the bytes on
 * the Song. Then, on the UI thread, it refreshes the adapter and calls the optional listener. One
 * retriever is reused for all songs and released at the end.
 */
package com.garmerex.offline.mp3.music.helpers;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import com.garmerex.offline.mp3.music.adapters.SongAdapter;
import com.garmerex.offline.mp3.music.models.Song;

import java.util.HashMap;
import java.util.List;

public class EmbeddedArtTask extends AsyncTask {
	private SongAdapter adapter;
	private ArtCallback listener;
	private List<Song> songs;
	
	public EmbeddedArtTask(SongAdapter adapter, List<Song> songs) {
		this.adapter = adapter;
		this.songs = songs;
	}
	
	public interface ArtCallback {
		void onFinished();
	}	
	
	/**
	 * Returns this, so the listener can be set in the same expression that creates the task.
	 */
	public EmbeddedArtTask setListener(ArtCallback callback) {
		this.listener = callback;
		return this;
	}
	
	protected String extractEmbeddedArt(String... paths) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		
		for (int i =0; i< songs.size(); i++) {
			Song song= songs.get(i);	
		    try {  
		    	retriever.setDataSource(song.getPath());
		    } catch(Exception e) {
		    	// If the plain path fails, a second attempt passes an empty header map; if that
		    	// also fails, the song is skipped.
		    	try {
		    	    retriever.setDataSource(song.getPath(), new HashMap<String, String>());
		    	} catch(Exception e2) {
		    		continue;
		    	}
		    }
		    
			try {	
			    byte[] data = retriever.getEmbeddedPicture();
			    // Songs with no embedded data, or empty data, keep whatever picture they already
			    // had.
			    if(data != null && data.length > 0) {
			    	song.setPicture(data);
			    }
			} catch(Exception e) { }
		}
		try {
			retriever.release();
		} catch(Exception e) { }
		return "";
	}	
	
	protected void notifyFinished(String result) {
	    super.onPostExecute(result);
	    adapter.notifyDataSetChanged();
	    if(listener != null) {
	    	listener.onFinished();
	    }
	}

	@Override
    protected Object doInBackground(Object[] params) {
        return extractEmbeddedArt((String[])params);
	}

	@Override
	protected void onPostExecute(Object result)	{
		notifyFinished((String)result);
	}
}
