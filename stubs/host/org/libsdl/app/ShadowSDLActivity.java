package org.libsdl.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.tortador.f25.contants.Constants;
import com.tortador.f25.sdl.SDLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Stand-in for the native player engine behind SDLActivity's native methods (the SDL/RTSP player
 * library that renders a stream or an MP4 file into an SDLSurface), as a Robolectric shadow. It
 * decodes and draws nothing; it does what the callers see of a player:
 * - local file (play type Constants.LOCAL_PLAY): it opens when it is an MP4 whose movie header
 *   (moov/mvhd) can be read; the duration is that header's; the position runs with real time from
 *   the start, up to the duration;
 * - stream URL (other play types): it plays when the URL's host:port answers a TCP connect;
 * - snapshot: a black JPEG of the size given by nativeChangeSize; recording: an MP4 header file
 *   (writeMp4) with the recorded length, so the gallery lists it and a local play gets its length.
 * Results reach the surface's callbacks through the main looper, as from a player thread.
 */
@Implements(SDLActivity.class)
public class ShadowSDLActivity extends ShadowActivity {

    private static final int MOOV = 0x6d6f6f76;
    private static final int MVHD = 0x6d766864;

    // The surface of the play under way, null when none is.
    private static volatile SDLSurface playing;
    // Counts starts and stops, so a connect that ends after a stop starts nothing.
    private static volatile int generation;
    private static volatile long startNanos;
    // Length of the local file in ms; -1 for a stream.
    private static volatile long durationMs = -1;
    private static int width = 640;
    private static int height = 480;
    private static String recordPath;
    private static long recordStartNanos;

    @Resetter
    public static void reset() {
        playing = null;
        durationMs = -1;
        width = 640;
        height = 480;
        recordPath = null;
    }

    @Implementation
    protected static void nativeInitMethod() {
        final SDLSurface surface = currentSurface();
        final int gen = ++generation;
        playing = null;
        durationMs = -1;
        if (surface.getPlayType() == Constants.LOCAL_PLAY) {
            final long ms = mp4DurationMs(surface.getFilePath());
            if (ms >= 0) {
                begin(surface, ms);
            }
            post(new Runnable() {
                public void run() {
                    surface.playLocalFile(ms >= 0 ? 1 : 0);
                }
            });
        } else {
            new Thread() {
                public void run() {
                    final boolean ok = answers(surface.getFilePath());
                    if (ok && gen == generation) {
                        begin(surface, -1);
                    }
                    post(new Runnable() {
                        public void run() {
                            surface.playOnline(ok ? 1 : 0);
                        }
                    });
                }
            }.start();
        }
    }

    @Implementation
    protected static void nativeChangeSize(int left, int top, int w, int h, int rotation) {
        if (w > 0 && h > 0) {
            width = w;
            height = h;
        }
    }

    @Implementation
    protected static int nativeGetDuration() {
        return durationMs > 0 ? (int) (durationMs / 1000) : 0;
    }

    @Implementation
    protected static int nativeGetCurrentPosition() {
        if (playing == null) {
            return 0;
        }
        long ms = (System.nanoTime() - startNanos) / 1000000;
        return (int) (durationMs >= 0 ? Math.min(ms, durationMs) : ms);
    }

    @Implementation
    protected static void nativeFileQuit() {
        if (recordPath != null) {
            nativeStopRecord();
        }
        generation++;
        playing = null;
        final SDLSurface surface = currentSurface();
        post(new Runnable() {
            public void run() {
                surface.stopResult(1);
            }
        });
    }

    @Implementation
    protected static void nativeTakePicture(String path) {
        boolean ok = false;
        if (playing != null) {
            Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLACK);
            try (FileOutputStream out = new FileOutputStream(path)) {
                ok = frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                ok = false;
            }
        }
        final int result = ok ? 1 : 0;
        final SDLSurface surface = currentSurface();
        post(new Runnable() {
            public void run() {
                surface.takePicture(result);
            }
        });
    }

    @Implementation
    protected static int nativeStartRecord(String path) {
        if (playing == null || recordPath != null) {
            return 0;
        }
        recordPath = path;
        recordStartNanos = System.nanoTime();
        return 1;
    }

    @Implementation
    protected static int nativeStopRecord() {
        String path = recordPath;
        if (path == null) {
            return 0;
        }
        recordPath = null;
        try {
            writeMp4(new File(path), (System.nanoTime() - recordStartNanos) / 1000000);
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Writes a minimal MP4: an ftyp box and a moov box holding only the movie header, with a time
     * scale of 1000 and the given length.
     */
    public static void writeMp4(File file, long durationMs) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0x200);
            out.writeInt(8 + 108);
            out.writeBytes("moov");
            out.writeInt(108);
            out.writeBytes("mvhd");
            out.writeInt(0); // version 0, no flags
            out.writeInt(0); // creation time
            out.writeInt(0); // modification time
            out.writeInt(1000); // time scale
            out.writeInt((int) durationMs);
            out.writeInt(0x00010000); // rate 1.0
            out.writeShort(0x0100); // volume 1.0
            out.write(new byte[10]); // reserved
            int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
            for (int m : matrix) {
                out.writeInt(m);
            }
            out.write(new byte[24]); // pre-defined
            out.writeInt(1); // next track id
        }
    }

    /**
     * The length in ms from the moov/mvhd box of an MP4 file; -1 when the file can't be read or
     * has no movie header.
     */
    static long mp4DurationMs(String path) {
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            long pos = 0;
            long end = in.length();
            while (pos + 8 <= end) {
                in.seek(pos);
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                int header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                if (size < header) {
                    return -1;
                }
                if (type == MOOV) {
                    end = pos + size;
                    pos += header;
                } else if (type == MVHD) {
                    int version = in.read();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long scale = in.readInt() & 0xffffffffL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return scale > 0 ? duration * 1000 / scale : -1;
                } else {
                    pos += size;
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return -1;
    }

    private static boolean answers(String url) {
        try (Socket socket = new Socket()) {
            URI uri = URI.create(url);
            socket.connect(new InetSocketAddress(uri.getHost(),
                    uri.getPort() == -1 ? 554 : uri.getPort()), 2000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static void begin(SDLSurface surface, long ms) {
        durationMs = ms;
        startNanos = System.nanoTime();
        playing = surface;
    }

    private static SDLSurface currentSurface() {
        return ReflectionHelpers.getStaticField(SDLActivity.class, "mSurface");
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
