/*
 * Tests how MjpegInputStream parses multipart JPEG streams built by SavedFiles. The data passes
 * through trickle, so every header and frame arrives split across many reads. Frames are
 * identified by their size. startVideo and stopVideo bracket the frames whose raw JPEG bytes go to
 * a file. A stream ending mid-frame, a boundary with no frame, and an unreachable URL all give
 * null.
 */
package com.leo.jg270.communicate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.leo.jg270.Controler.common.SavedFiles;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MjpegInputStreamTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Hands out at most 3 bytes a read, as a slow network does. */
	private static InputStream trickle(byte[] data) {
		return new FilterInputStream(new ByteArrayInputStream(data)) {
			public int read(byte[] b, int off, int len) throws IOException {
				// Only the array read is limited; the single-byte read passes through unchanged.
				return super.read(b, off, Math.min(len, 3));
			}
		};
	}

	@Test
	public void readsFramesSplitAcrossReadsAndRecordsThoseReadWhileStarted() throws Exception {
		byte[] a = SavedFiles.jpeg(40), b = SavedFiles.jpeg(48), c = SavedFiles.jpeg(56);
		MjpegInputStream in = new MjpegInputStream(trickle(SavedFiles.multipart(a, b, c)));
		File video = tmp.newFile("v.mjpg");

		assertEquals(40, in.readMjpegFrame().getWidth());
		in.startVideo(video.getPath());
		// The second frame is 48 px wide, so it is 36 px tall.
		assertEquals(36, in.readMjpegFrame().getHeight());
		in.stopVideo();
		assertEquals(56, in.readMjpegFrame().getWidth());
		assertNull(in.readMjpegFrame());
		// The file holds exactly the frame read between start and stop, with no multipart headers.
		assertArrayEquals(b, Files.readAllBytes(video.toPath()));
	}

	@Test
	public void streamEndingMidFrameOrWithoutFramesOrUnreachableGivesNull() throws Exception {
		byte[] a = SavedFiles.jpeg(40), b = SavedFiles.jpeg(48);
		byte[] cut = SavedFiles.multipart(a, b);
		// Cutting off half of the second frame's length keeps its headers but leaves its body
		// incomplete.
		cut = Arrays.copyOf(cut, cut.length - b.length / 2);
		MjpegInputStream in = new MjpegInputStream(trickle(cut));
		File video = tmp.newFile("v.mjpg");
		in.startVideo(video.getPath());
		assertEquals(40, in.readMjpegFrame().getWidth());
		assertNull(in.readMjpegFrame());
		in.stopVideo();
		// The incomplete frame adds nothing to the video file.
		assertArrayEquals(a, Files.readAllBytes(video.toPath()));

		assertNull(new MjpegInputStream(trickle("--frame\r\n\r\n".getBytes())).readMjpegFrame());

		// Binding to port 0 and then closing yields a port with nothing listening.
		ServerSocket s = new ServerSocket(0);
		s.close();
		assertNull(MjpegInputStream.read("http://" + System.getProperty("device.host") + ":" + s.getLocalPort()));
	}
}
