/*
 * Fills each list row from a Song: title, artist and a thumbnail. The thumbnail is decoded from
 * the song's picture bytes with the thumbnail dimension used as both width and height. When there
 * are no bytes, or they do not decode, the row shows the default song image. A row may be a reused
 * view, so both branches set the image and nothing from an earlier song stays visible.
 */
package com.garmerex.offline.mp3.music.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.freeaghani.topaghaniplayer.R;
import com.garmerex.offline.mp3.music.models.Song;
import com.garmerex.offline.mp3.music.utils.BitmapUtils;

import java.util.List;

/**
 * The song list's rows: title, artist and the song's picture, else the default image.
 */
public class SongAdapter extends ArrayAdapter<Song> {

	public SongAdapter(Context context, List<Song> songs) {
		super(context, R.layout.item_song, songs);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.item_song, parent, false);
		Song song = getItem(position);
		((TextView) row.findViewById(R.id.song_title)).setText(song.getTitle());
		((TextView) row.findViewById(R.id.song_artist)).setText(song.getArtist());
		ImageView art = (ImageView) row.findViewById(R.id.song_art);
		Bitmap bitmap = null;
		if (song.getPicture() != null) {
			// Decoding happens on every getView call, and no decoded bitmap is kept between calls.
			int size = (int) getContext().getResources().getDimension(R.dimen.dp_thumbnail_image_size);
			bitmap = BitmapUtils.decodeBitmap(song.getPicture(), size, size);
		}
		if (bitmap != null) {
			art.setImageBitmap(bitmap);
		} else {
			art.setImageResource(R.drawable.ic_img_song_default);
		}
		return row;
	}
}
