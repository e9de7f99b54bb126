/*
 * Builds MJPEG test data and drives RCCarView to write a photo and a video as the control screen
 * does. jpeg makes a solid-colour frame whose width identifies it. multipart wraps frames in the
 * boundary and headers that MjpegInputStream reads. photoAndVideo feeds such a stream into a view
 * and presses its buttons, and tests later read frame widths back to tell which frames were saved.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.leo.jg270.Controler.jgremoter.R;
import com.leo.jg270.communicate.MjpegInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** Files saved as the control screen saves them, from a camera stream of frames 40, 48, 56... px wide. */
public class SavedFiles {
	public static byte[] jpeg(int w) {
		// Height is three quarters of the width by integer division, so a 48 px frame is 36 px
		// tall; the red channel follows the width, so each frame's colour differs as well.
		Bitmap b = Bitmap.createBitmap(w, w * 3 / 4, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(w, 100, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static byte[] multipart(byte[]... jpegs) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] j : jpegs) {
			// Each part is a --frame boundary line, then the type and exact byte-length headers, a
			// blank line, the JPEG bytes and a closing CRLF.
			out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + j.length + "\r\n\r\n").getBytes());
			out.write(j);
			out.write("\r\n".getBytes());
		}
		return out.toByteArray();
	}

	/** The photo button on the first frame, then the video button pressed, the other frames read, pressed again. */
	public static void photoAndVideo(Context ctx, int frames) throws IOException {
		byte[][] jpegs = new byte[frames][];
		for (int i = 0; i < frames; i++)
			jpegs[i] = jpeg(40 + 8 * i);
		RCCarView view = new RCCarView(ctx);
		view.mIn = new MjpegInputStream(new ByteArrayInputStream(multipart(jpegs)));
		// The first frame is read before any button is pressed, so the photo taken next holds the
		// 40 px frame.
		view.curBm2 = view.mIn.readMjpegFrame();
		view.doReleaseButton(new ImageButton(R.drawable.photo_down, R.drawable.photo_up, "photo", "photo", new PointF(), true), null);
		ImageButton video = new ImageButton(R.drawable.video_down, R.drawable.video_up, "video", "video", new PointF(), true, 1);
		view.doReleaseButton(video, null);
		// Every frame read while recording is on goes to the video; the loop ends when the stream
		// runs out and readMjpegFrame returns null.
		while (view.mIn.readMjpegFrame() != null) {
		}
		view.doReleaseButton(video, null);
	}
}
