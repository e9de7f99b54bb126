/*
 * Shows the camera car's live stream through the native SDL player on a full-screen SDLSurface,
 * with an FVPCarView laid over it as a translucent control layer. onCreate builds both views and
 * sizes the native player to the display. onResume publishes the surface to the static mSurface,
 * starts the native side, connects the remote control on a worker thread and feeds accelerometer
 * readings to the controls; onPause undoes this, closing a running recording first. Surface
 * callbacks and the worker thread reach the UI only through handler. Photo and video files get
 * time-stamped names under an FVP folder on whichever storage reports room.
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.leo.jg270.Controler.common.FVPCarView;
import com.leo.jg270.Controler.common.ImageButton;
import com.leo.jg270.Controler.jgremoter.R;
import com.tortador.f25.app.MediaActivity;
import com.tortador.f25.contants.Constants;
import com.tortador.f25.model.DevMountInfo;
import com.tortador.f25.sdl.SDLJoystickHandler;
import com.tortador.f25.sdl.SDLSurface;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The camera car screen: the car's live stream plays through the native player on an SDLSurface,
 * under the FVPCarView controls that drive the car. Photos and videos go to the "FVP" folder that
 * MediaActivity lists.
 */
public class SDLActivity extends Activity {

    /**
     * The what codes handler switches on. MSG_SHOW_TEXT carries a String in obj, MSG_SHOW_TIP a
     * string resource id in arg1, and MSG_SETPOWER_VALUE a reading String in obj that goes to
     * FVPCarView.setPower.
     */
    public static final int MSG_SHOW_TEXT = 1;
    public static final int MSG_SHOW_TIP = 2;
    public static final int MSG_SETPOWER_VALUE = 3;

    // The surface the native player reads its source from and reports to.
    protected static SDLSurface mSurface;
    /**
     * Static because handleJoystickMotionEvent is static, so every instance shares one handler.
     */
    protected static SDLJoystickHandler mJoystickHandler = new SDLJoystickHandler();

    /**
     * Kept per instance and copied into the static mSurface on each resume, so the static always
     * points at the surface of the activity that resumed last.
     */
    private SDLSurface streamSurface;
    private FVPCarView carView;
    /**
     * Both stay null until enableGSensor first runs; onPause and onDestroy test for null so they
     * still work if onResume never ran.
     */
    private SensorManager sensorMgr = null;
    private SensorEventListener sensorListener = null;

    static {
        // Loaded once, when the class initialises, so the native methods below are bound before
        // onCreate can call them; SDL2 is loaded before main.
        System.loadLibrary("SDL2");
        System.loadLibrary("main");
    }

    public static native void nativeInitMethod();

    public static native void nativeChangeSize(int left, int top, int width, int height, int rotation);

    /** Seconds. */
    public static native int nativeGetDuration();

    /** Milliseconds. */
    public static native int nativeGetCurrentPosition();

    public static native void nativeFileQuit();

    /** Saves the current frame as a JPEG; the result comes through SDLSurface.takePicture. */
    public static native void nativeTakePicture(String path);

    /** Returns 1 when recording of the stream into path has started. */
    public static native int nativeStartRecord(String path);

    /** Returns 1 when the recording was saved. */
    public static native int nativeStopRecord();

    public static void setmSurface(SDLSurface surface) {
        mSurface = surface;
    }

    public static boolean handleJoystickMotionEvent(MotionEvent event) {
        return mJoystickHandler.handleMotionEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The callbacks post to handler instead of showing toasts themselves, so every toast is
        // shown on the thread that created the handler.
        streamSurface = new SDLSurface(this) {
            @Override
            public void playOnline(int result) {
                // Only a result of 1 counts as connected and stays silent; any other value shows
                // the connection toast.
                if (result != 1) {
                    handler.obtainMessage(MSG_SHOW_TEXT, "Can't connect camera!").sendToTarget();
                }
            }

            // Local playback and stop results need no reaction on this screen, which only plays
            // the live stream.
            @Override
            public void playLocalFile(int result) {
            }

            @Override
            public void stopResult(int result) {
            }

            @Override
            public void takePicture(int result) {
                // The resource id travels in arg1, and arg2 is unused: 1 selects
                // take_picture_success and any other value take_picture_fail.
                handler.obtainMessage(MSG_SHOW_TIP, result == 1 ? R.string.take_picture_success
                        : R.string.take_picture_fail, 0).sendToTarget();
            }
        };
        streamSurface.setPlayType(Constants.RTSP_PLAY);
        streamSurface.setFilePath(Constants.H264_STREAM_URL);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The player is told to fill the whole display from the top-left corner at rotation 0,
        // using the pixel size that is already known before layout.
        nativeChangeSize(0, 0, dm.widthPixels, dm.heightPixels, 0);

        carView = new FVPCarView(this);
        carView.setContext(this);
        // Gives the view this activity's handler; its MSG_SETPOWER_VALUE case calls back into
        // carView.setPower.
        carView.contextHandler = handler;
        // The controls are drawn on a transparent surface above the video.
        carView.setZOrderMediaOverlay(true);
        carView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        // Both views fill the same RelativeLayout; carView is added last, so it is drawn above the
        // stream and gets touches first.
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(streamSurface, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(carView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, before nativeInitMethod, so the static points at this
        // activity's surface when the native side starts.
        setmSurface(streamSurface);
        nativeInitMethod();
        // The connection attempt runs off the UI thread and reports failure through handler.
        // resumeRemoteControl runs whether or not doConnectRc succeeded, while resumeChecing runs
        // only on success.
        new Thread() {
            @Override
            public void run() {
                if (carView.doConnectRc(null)) {
                    carView.resumeChecing();
                } else {
                    handler.obtainMessage(MSG_SHOW_TEXT, "Please connect your car at first!")
                            .sendToTarget();
                }
                carView.resumeRemoteControl();
            }
        }.start();
        // Registered on every resume and unregistered on every pause; each call makes a new
        // listener and overwrites both fields.
        enableGSensor();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorMgr != null) {
            sensorMgr.unregisterListener(sensorListener);
        }
        // A video button still pressed means a recording is running. Clearing the flag before
        // video() makes it take its stop branch and save the file.
        ImageButton videoBtn = carView.getButton("video");
        if (videoBtn != null && videoBtn.isPress) {
            // Ends and saves a running recording, as a tap on the button would.
            videoBtn.isPress = false;
            video();
        }
        // The player is quit only after video() has stopped any recording.
        nativeFileQuit();
        carView.pauseChecking();
        carView.pauseRemoteControl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        carView.recycleBitmap();
        carView.releaseRc();
        if (sensorMgr != null) {
            sensorMgr.unregisterListener(sensorListener);
        }
    }

    private void enableGSensor() {
        // The default accelerometer; its raw readings go unchanged to the controls.
        sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent e) {
                // DATA_X, DATA_Y and DATA_Z index values 0, 1 and 2, so this passes the x, y and z
                // acceleration at the SENSOR_DELAY_NORMAL rate.
                carView.controlByGSensor(e.values[SensorManager.DATA_X],
                        e.values[SensorManager.DATA_Y], e.values[SensorManager.DATA_Z]);
            }

            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        };
        sensorMgr.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /** Called by the photo button. */
    public void takePic() {
        // Nothing is captured when newFilePath returns null. The success or failure tip arrives
        // later through the surface's takePicture callback.
        String path = newFilePath(".jpg");
        if (path != null) {
            nativeTakePicture(path);
        }
    }

    /** Called by the video button, which has already toggled its pressed state. */
    public void video() {
        ImageButton btn = carView.getButton("video");
        // The button flips isPress before calling here, so true means start and false means stop.
        // If there is no path, or nativeStartRecord does not return 1, the flag is put back to
        // false so the next tap tries to start again.
        if (btn.isPress) {
            String path = newFilePath(".mp4");
            if (path == null || nativeStartRecord(path) != 1) {
                btn.isPress = false;
            }
        } else if (nativeStopRecord() == 1) {
            Toast.makeText(this, R.string.saved_recorded_file, Toast.LENGTH_SHORT).show();
        }
    }

    /** Called by the review button. */
    public void openFile() {
        startActivity(new Intent(this, MediaActivity.class));
    }

    /**
     * A new file name, by date, in the FVP folder of the storage with room for it; null (and a
     * message) when there is none.
     */
    private String newFilePath(String extension) {
        // Null means no storage has room; the toast then explains why no file is made.
        String root = DevMountInfo.getInstance(this).getMemoryAvailable(false);
        if (root == null) {
            Toast.makeText(this, R.string.no_memory_available_150, Toast.LENGTH_SHORT).show();
            return null;
        }
        File dir = new File(root + File.separator + "FVP");
        // The result of mkdirs is ignored: the path is returned whether the folder already
        // existed, was just made, or could not be made.
        dir.mkdirs();
        // The name has millisecond precision, so two captures in the same second still get
        // different files; two in the same millisecond would share a name.
        return dir + File.separator
                + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()) + extension;
    }

    /**
     * Created while the activity is constructed, so it exists before onCreate hands it to carView
     * and to the surface callbacks.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_TEXT:
                Toast.makeText(SDLActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            case MSG_SHOW_TIP:
                Toast.makeText(SDLActivity.this, msg.arg1, Toast.LENGTH_SHORT).show();
                break;
            case MSG_SETPOWER_VALUE:
                // The raw reading String is passed as is; parsing and clamping are left to
                // setPower.
                carView.setPower((String) msg.obj);
                break;
            }
        }
    };
}
