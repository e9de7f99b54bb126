/*
 * Registers itself for its own surface callbacks, takes focus so it receives input, and stores the
 * source path and play type the caller sets. Only surface size changes are forwarded to the native
 * player; surfaceCreated and surfaceDestroyed do nothing here. Subclasses supply the four result
 * callbacks.
 */
package com.tortador.f25.sdl;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.libsdl.app.SDLActivity;

/**
 * The view the native player draws into. Before SDLActivity.nativeInitMethod() the caller sets the
 * source: a file path with play type 1 (Constants.LOCAL_PLAY), or a stream URL with another play
 * type (Constants.RTSP_PLAY). The native side reads both from the surface and reports back through
 * the abstract callbacks, where 1 means success.
 */
public abstract class SDLSurface extends SurfaceView implements SurfaceHolder.Callback {

    private String filePath;
    private int playType;

    public SDLSurface(Context context) {
        super(context);
        getHolder().addCallback(this);
        setFocusable(true);
        // Focusable in touch mode too, so input reaches this view without a prior key press.
        setFocusableInTouchMode(true);
        requestFocus();
        setOnGenericMotionListener(new SDLGenericMotionListener_API12());
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    /** Result of opening the stream URL. */
    public abstract void playOnline(int result);

    /** Result of opening the local file. */
    public abstract void playLocalFile(int result);

    /** Sent once playback has stopped after SDLActivity.nativeFileQuit(). */
    public abstract void stopResult(int result);

    /** Result of a snapshot of the current frame. */
    public abstract void takePicture(int result);

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Runs on every resize, not just the first, so the player's output follows each new width and
     * height.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The player scales its output to the surface.
        SDLActivity.nativeChangeSize(0, 0, width, height, 0);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
