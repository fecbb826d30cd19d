package com.garmerex.offline.mp3.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Helpers for decoding images to a bounded size.
 */
public class BitmapUtils {
	/**
	 * Decodes image bytes sampled down by the largest power of two that keeps the result at least
	 * width x height. Returns null when the bytes are no image.
	 */
	public static Bitmap decodeBitmap(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// Bytes that are not an image leave the size at zero or below.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// For 1700x900 and 200x200: halving to 850x450 and 425x225 still fits, but 212x112 does
		// not, so the sample size is 4 and the result is 425x225.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
