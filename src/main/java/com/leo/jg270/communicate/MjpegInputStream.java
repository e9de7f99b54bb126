/*
 * Wraps a byte stream in a buffer and pulls out one JPEG at a time by scanning for marker pairs,
 * so headers or boundary text between frames are skipped. Each frame's bytes go to the recording
 * file, if one is open, before the frame is decoded. startVideo and stopVideo may run on a
 * different thread from the reader; they share the recording stream under the object's lock.
 */
package com.leo.jg270.communicate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads JPEG frames from an MJPEG stream (an HTTP multipart stream, or a .mjpg file of JPEGs one
 * after another). Each frame runs from the JPEG start marker FFD8 to the end marker FFD9. While
 * a video is started the frames read are also written to a .mjpg file.
 */
public class MjpegInputStream extends DataInputStream {
	/**
	 * The recording target, null while not recording; guarded by this object's lock.
	 */
	private OutputStream video = null;

	/**
	 * Opens the stream at the HTTP url; null when it can't connect.
	 */
	public static MjpegInputStream read(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Fails after 5 s when the host can't be reached, and the IOException then gives null.
			conn.setConnectTimeout(5000);
			return new MjpegInputStream(conn.getInputStream());
		} catch (IOException e) {
			return null;
		}
	}

	public MjpegInputStream(InputStream in) {
		// Buffered because frames are read one byte at a time.
		super(new BufferedInputStream(in));
	}

	/**
	 * The next frame, or null at the end of the stream.
	 */
	public Bitmap readMjpegFrame() throws IOException {
		// prev holds the byte before cur, so a marker pair is found wherever it falls in the
		// stream.
		int prev = 0, cur;
		do {
			cur = read();
			if (cur < 0) {
				return null;
			}
			if (prev == 0xFF && cur == 0xD8) {
				break;
			}
			prev = cur;
		} while (true);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		// The scan consumed the start marker, so it is written back to make a complete JPEG.
		frame.write(0xFF);
		frame.write(0xD8);
		// Reset so the start marker's FF can't pair with a D9 that comes right after it.
		prev = 0;
		do {
			cur = read();
			if (cur < 0) {
				// A stream that ends inside a frame drops the partial frame and reports the end.
				return null;
			}
			frame.write(cur);
			// The byte is written before the check, so data always ends with FF D9.
			if (prev == 0xFF && cur == 0xD9) {
				break;
			}
			prev = cur;
		} while (true);
		byte[] data = frame.toByteArray();
		// Locked so a concurrent stopVideo can't close the file in the middle of a write.
		synchronized (this) {
			if (video != null) {
				video.write(data);
			}
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public synchronized void startVideo(String path) throws IOException {
		// Any earlier recording is closed first; FileOutputStream then starts the new file empty.
		stopVideo();
		video = new FileOutputStream(path);
	}

	public synchronized void stopVideo() {
		if (video != null) {
			try {
				video.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			video = null;
		}
	}
}
