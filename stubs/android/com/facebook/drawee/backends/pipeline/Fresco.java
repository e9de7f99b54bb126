/*
 * Stand-in for Fresco.initialize of Facebook's Fresco image library (com.facebook.fresco),
 * which no registry serves as a plain jar. Written from the app's calls only: initialize sets up
 * the memory cache of decoded pictures that SimpleDraweeView draws from.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class Fresco {
	private static LruCache<String, Bitmap> sCache;

	/**
	 * Must run before a SimpleDraweeView is given a picture; later calls keep the first cache.
	 */
	public static void initialize(Context context) {
		// Only a memory cache here; Fresco also sets up its image pipeline and disk cache.
		if (sCache == null) {
			// an eighth of the heap, counted in bytes
			sCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
	}

	public static LruCache<String, Bitmap> getCache() {
		return sCache;
	}
}
