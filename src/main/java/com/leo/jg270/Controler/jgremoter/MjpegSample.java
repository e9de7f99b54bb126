/*
 * Reads the path from the launching intent and titles the screen with the file name. It then
 * either starts a background thread that decodes MJPEG frames one by one, or decodes the whole
 * file as one bitmap on the main thread. The thread hands each frame to the main thread and paces
 * itself. onDestroy clears isPlay, so the loop ends at its next check.
 */
package com.leo.jg270.Controler.jgremoter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.leo.jg270.communicate.MjpegInputStream;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Shows a saved file from the "file" extra: a .mjpg video is played frame by frame and stops on
 * its last frame; any other file is shown as a photo.
 */
public class MjpegSample extends Activity {
	private ImageView imageView;
	private volatile boolean isPlay = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		setContentView(imageView);

		final String path = getIntent().getStringExtra("file");
		setTitle(path.substring(path.lastIndexOf('/') + 1));
		// Lower-cased so that .MJPG matches too.
		if (path.toLowerCase().endsWith(".mjpg")) {
			new Thread() {
				public void run() {
					play(path);
				}
			}.start();
		} else {
			imageView.setImageBitmap(BitmapFactory.decodeFile(path));
		}
	}

	private void play(String path) {
		try {
			MjpegInputStream in = new MjpegInputStream(new FileInputStream(path));
			try {
				Bitmap bmp;
				while (isPlay && (bmp = in.readMjpegFrame()) != null) {
					final Bitmap frame = bmp;
					// Views may only be changed on the main thread; frame is a fresh final
					// variable in each pass, so each runnable keeps its own bitmap.
					runOnUiThread(new Runnable() {
						public void run() {
							imageView.setImageBitmap(frame);
						}
					});
					// This gives about 15 frames per second.
					Thread.sleep(66);
				}
			} finally {
				// Closed in finally, so the file is released whether the loop ends, is stopped or
				// throws.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
	}

	@Override
	protected void onDestroy() {
		isPlay = false;
		super.onDestroy();
	}
}
