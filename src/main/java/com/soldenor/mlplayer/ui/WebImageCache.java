/*
 * Decodes a file at a power-of-two sample size that is found from the image's bounds alone.
 */
package com.soldenor.mlplayer.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Images read from files, scaled down to at most 1024 pixels a side.
 */
public class WebImageCache {

	private static final int MAX_SIDE = 1024;

	public static Bitmap getBitmapFromFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles until both sides fit, e.g. 3000 x 2000 needs 4, giving 750 x 500; a failed
		// bounds read leaves the sample at 1.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
