/*
 * Stand-in for SimpleDraweeView of Facebook's Fresco image library (com.facebook.fresco), which
 * no registry serves as a plain jar. Written from the app's calls only: an ImageView that shows
 * the picture file a file:// URI names, decoded scaled down and kept in Fresco's cache.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;

public class SimpleDraweeView extends ImageView {
	// Longest side of a decoded picture, in pixels.
	private static final int MAX_SIDE = 512;

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the file; a file that is no picture leaves the view empty. Needs Fresco.initialize.
	 */
	@Override
	public void setImageURI(Uri uri) {
		String path = uri.getPath();
		// a file written anew under the same name is decoded again
		String key = path + "@" + new File(path).lastModified();
		// Decodes at once on the calling thread from the URI's path alone, so a network URI shows
		// nothing; Fresco's SimpleDraweeView loads in the background and fetches network URIs too.
		Bitmap bitmap = Fresco.getCache().get(key);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null) {
				Fresco.getCache().put(key, bitmap);
			}
		}
		setImageBitmap(bitmap);
	}
}
