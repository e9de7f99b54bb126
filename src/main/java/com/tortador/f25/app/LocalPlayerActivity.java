/*
 * Plays one fixed MP4 from external storage through a native SDL player, drawn in an SDLSurface
 * added to mainLayout. start builds the surface, sizes the native output to the display, holds a
 * screen-bright wake lock and adds the surface. The surface's native callbacks post messages to
 * PlayHandler. On success the handler sets the seek bar range to the duration and starts a thread
 * that polls the position every 500 ms. stopDialog asks the native side to quit. Its stopResult
 * callback then removes the surface and either closes the activity, restarts when the result is 1,
 * or leaves the player idle.
 */
package com.tortador.f25.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortador.f25.TachApplication;
import com.tortador.f25.contants.Constants;
import com.tortador.f25.sdl.SDLSurface;
import com.tortador.f25.util.AnimUtil;
import com.leo.jg270.Controler.jgremoter.R;

import java.io.File;
import java.text.SimpleDateFormat;

import org.libsdl.app.SDLActivity;

public class LocalPlayerActivity extends Activity {

    /**
     * Message codes for PlayHandler, sent by the native callbacks and the polling thread so that
     * UI work runs on the main thread.
     */
    protected static final int MSG_PRPGRESS_CHANGED = 0;
    protected static final int MSG_PLAY_FAIL = 1;
    protected static final int MSG_PLAY_SUCEESS = 2;
    protected static final int MSG_STOP_RESULT = 3;
    protected static final int MSG_PLAY_STOP = 4;
    protected static final int MSG_CURRENT_TIME = 5;
    protected static final int MSG_SET_CURRENT_TEXT = 6;
    protected static final int MSG_PLAY_MAX = 7;

    private final String TAG = "PlayActivity";
    private PowerManager.WakeLock mWakeLock;
    private FrameLayout mainLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout holderLayout;
    private TachApplication tachApp;
    private boolean isHide = false;
    /**
     * True from a successful start until the media ends or the player stops.
     */
    private boolean isReady;
    private boolean isPlaying;
    /**
     * Set only by the back button, so the stop path closes the activity instead of restarting.
     */
    private boolean isOnBack = false;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ImageView playImg;
    private ImageView backImg, preImg, nextImg;
    private TextView startTv;
    private TextView endTv;
    private SeekBar seekBar;
    private PlayHandler playHandler;
    private ProgressDialog progressDialog;
    private AnimUtil animUtil;
    /**
     * Keeps the polling loop running: set true when a play succeeds, cleared when the media ends
     * or MSG_PLAY_STOP arrives.
     */
    private boolean isSeeking;
    // The polling thread of the latest play; an older one ends when it sees it replaced.
    private Thread pollThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        animUtil = AnimUtil.getInstance(this);
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        tachApp = TachApplication.getInstance();

        // SCREEN_BRIGHT keeps the screen on and bright while the lock is held, and
        // ON_AFTER_RELEASE resets the screen timeout when it is released. start acquires it, and
        // the teardown releases it.
        mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, TAG);

        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
        menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        holderLayout = (RelativeLayout) findViewById(R.id.holder_layout);
        seekBar = (SeekBar) findViewById(R.id.progress_bar);
        playImg = (ImageView) findViewById(R.id.play_img);
        playImg.setOnClickListener(mOnClickListener);
        backImg = (ImageView) findViewById(R.id.back_img);
        backImg.setOnClickListener(mOnClickListener);
        preImg = (ImageView) findViewById(R.id.pre_img);
        nextImg = (ImageView) findViewById(R.id.next_img);
        startTv = (TextView) findViewById(R.id.start_tv);
        endTv = (TextView) findViewById(R.id.end_tv);
        playHandler = new PlayHandler();

        // Stays up until the native player reports success or failure, and it can't be cancelled,
        // so the user can't dismiss it during startup.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("\ufffd\ufffd\u02be");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("\ufffd\ufffd\ufffd\ufffd\u016c\ufffd\ufffd\u05fc\ufffd\ufffd\ufffd\ufffd...");
        progressDialog.show();
        start();
    }

    @Override
    public void onBackPressed() {
        // While a surface is up, back stops the player first, as the back button does.
        if (mainLayout.getChildCount() > 1) {
            backImg.performClick();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "onTouch");
                    // The flag flips only when the finger lifts, and returning true consumes the
                    // whole gesture.
                    isHide = !isHide;
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Takes seconds, the unit of the seek bar, and gives "MM:SS", e.g. 7 gives "00:07" and 125
     * gives "02:05".
     */
    public String timeFormat(int time) {
        String s = "";
        // Minutes are never turned into hours, so 3725 gives 3725 % 60 = 5, which is ":05", and
        // 3720 / 60 = 62, so the result is "62:05".
        if (time < 60) {
            if (time >= 10) {
                s = "00:" + time;
            } else {
                s = "00:0" + time;
            }
        } else {
            if (time >= 60) {
                int ss = time % 60;
                String s1 = "";
                if (ss >= 10) {
                    s1 = ":" + ss;
                } else {
                    s1 = ":0" + ss;
                }
                int mm = (time - ss) / 60;
                if (mm < 10) {
                    s = "0" + mm;
                } else {
                    s = "" + mm;
                }
                s = s + "" + s1;
            }
        }
        return s;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_img:
                    // A surface already up is stopped first; MSG_PLAY_STOP then starts again.
                    if (mainLayout.getChildCount() > 1) {
                        stopDialog(true);
                    } else {
                        start();
                    }
                    break;
                case R.id.back_img:
                    // Set before stopDialog, so that the later MSG_PLAY_STOP, or stopDialog itself
                    // when no surface is up, closes the activity.
                    isOnBack = true;
                    stopDialog(false);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A child count above one means a surface sits beside holderLayout. isRestart only picks the
     * dialog message; whether playback starts again depends on the native result carried by
     * MSG_PLAY_STOP.
     */
    public void stopDialog(boolean isRestart) {
        if (mainLayout.getChildCount() > 1) {
            Log.d(TAG, "PAUSE");
            // The native side answers through the surface's stopResult callback, which posts
            // MSG_PLAY_STOP, and that message dismisses this dialog.
            SDLActivity.nativeFileQuit();
            progressDialog.setTitle("\ufffd\ufffd\u02be");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(isRestart ? "\ufffd\ufffd\ufffd\ufffd\u05fc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"
                    : "\ufffd\ufffd\ufffd\ufffd\u0363\u05b9\ufffd\ufffd\ufffd\ufffd");
            progressDialog.show();
        } else if (isOnBack) {
            // Nothing to stop, so no MSG_PLAY_STOP will come to close the activity.
            onBackPressed();
        }
    }

    /**
     * Does the same view and wake-lock teardown as MSG_PLAY_STOP, but without asking the native
     * player to quit or clearing the state flags.
     */
    protected void stop() {
        Log.d(TAG, "stopPlay");
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Index 0 is where start leaves the surface, after it moves holderLayout to the end.
        mainLayout.removeViewAt(0);
        holderLayout.getBackground().setAlpha(0xff);
        Log.e(TAG, "mPlayImg.setVisibility(View.VISIBLE);");
    }

    protected void start() {
        Log.d(TAG, "start");
        // Every call plays this same file name at the root of external storage.
        String path = Environment.getExternalStorageDirectory()
                + File.separator + "9S_SAVE.mp4";
        // Forwards the native player's results as PlayHandler messages, so that the changes they
        // cause run on the main thread.
        SDLSurface surface = new SDLSurface(getApplicationContext()) {

            @Override
            public void playOnline(int result) {
                Log.d(TAG, "playOnline:" + result);
            }

            @Override
            public void playLocalFile(int result) {
                // 1 means the file opened. MSG_PRPGRESS_CHANGED is queued ahead of
                // MSG_PLAY_SUCEESS, so the seek bar is set up before the dialog closes. Any other
                // value counts as failure.
                if (result == 1) {
                    playHandler.sendEmptyMessage(MSG_PRPGRESS_CHANGED);
                    playHandler.sendEmptyMessage(MSG_PLAY_SUCEESS);
                } else {
                    playHandler.sendEmptyMessage(MSG_PLAY_FAIL);
                }
            }

            @Override
            public void stopResult(int result) {
                Log.d(TAG, "stopResult:");
                Message msg = new Message();
                // arg1 carries the native result. MSG_PLAY_STOP restarts playback only when this
                // is 1 and back was not pressed.
                msg.arg1 = result;
                msg.what = MSG_PLAY_STOP;
                playHandler.sendMessage(msg);
            }

            @Override
            public void takePicture(int index) {

            }

        };
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        surface.setFilePath(path);

        ViewGroup.LayoutParams surfaceParams = mainLayout.getLayoutParams();
        // The display's full width and height go into mainLayout's params and, with a zero origin,
        // into nativeChangeSize.
        surfaceParams.height = getWindowManager().getDefaultDisplay().getHeight();
        surfaceParams.width = getWindowManager().getDefaultDisplay()
                .getWidth();
        SDLActivity.nativeChangeSize(0, 0, surfaceParams.width,
                surfaceParams.height, 0);

        Log.d(TAG, "width:" + surfaceParams.width + " height:"
                + surfaceParams.height);

        // Released in MSG_PLAY_STOP or stop. Both check isHeld first, because a wake lock is
        // reference-counted by default and releasing one that is not held throws.
        mWakeLock.acquire();

        surface.setPlayType(Constants.LOCAL_PLAY);
        SDLActivity.setmSurface(surface);
        SDLActivity.nativeInitMethod();
        mainLayout.addView(surface);
        // Moving holderLayout after the new surface draws the controls over the video. The surface
        // then comes before it, at the index 0 that MSG_PLAY_STOP removes.
        mainLayout.bringChildToFront(holderLayout);
        // Makes the holder's background see-through so the video shows. The teardown sets it back
        // to 0xff, fully opaque.
        holderLayout.getBackground().setAlpha(0);
    }

    protected boolean prepare() {
        Log.d(TAG, "prepare");
        return true;
    }

    /**
     * Created in onCreate, so it is bound to the main thread's looper. Every case here runs on the
     * UI thread, including the messages the polling thread sends.
     */
    class PlayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PRPGRESS_CHANGED:
                    isReady = true;
                    // The native duration becomes the seek bar's max, in the same unit as the
                    // progress that the polling loop derives by dividing the position by 1000. The
                    // end check compares these two values.
                    seekBar.setMax(SDLActivity.nativeGetDuration());
                    endTv.setText(timeFormat(SDLActivity.nativeGetDuration()));
                    // Must be true before MSG_CURRENT_TIME is handled, or the new poll thread ends
                    // at once.
                    isSeeking = true;
                    playImg.setImageResource(R.drawable.pause_src);
                    sendEmptyMessage(MSG_CURRENT_TIME);
                    break;
                case MSG_PLAY_FAIL:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(LocalPlayerActivity.this, "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_PLAY_SUCEESS:
                    progressDialog.dismiss();
                    break;
                case MSG_PLAY_STOP:
                    // Skips the teardown when no surface is up, so a repeated stop message does
                    // not remove holderLayout.
                    if (mainLayout.getChildCount() > 1) {
                        if (mWakeLock.isHeld()) {
                            mWakeLock.release();
                        }
                        Log.e(TAG, "removeViewAt");
                        mainLayout.removeViewAt(0);
                        holderLayout.getBackground().setAlpha(0xff);
                        progressDialog.dismiss();
                        Log.e(TAG, "mPlayImg.setVisibility(View.VISIBLE);");
                        isReady = false;
                        isPlaying = false;
                        // Clearing this ends the polling thread at its next check.
                        isSeeking = false;
                    }
                    Log.d(TAG, "isOnBack:" + isOnBack + " " + msg.what);
                    if (isOnBack) {
                        // The surface is gone by now, so onBackPressed falls through to the
                        // default handling and finishes the activity.
                        onBackPressed();
                    } else if (msg.arg1 == 1) {
                        // Any result other than 1 leaves the player idle until play_img is
                        // clicked.
                        start();
                    }


                    break;
                case MSG_CURRENT_TIME:

                    // Polls the playback position until the end is reached or the play stops
                    (pollThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Polls every 500 ms; when progress equals max, the loop ends and
                                // MSG_PLAY_MAX restores the play icon. A stop or a newer play's
                                // thread ends it too.
                                while (isSeeking && pollThread == this) {

                                    // ProgressBar accepts progress updates from other threads. The
                                    // time text goes through MSG_SET_CURRENT_TEXT, because
                                    // TextView must be changed on the main thread. For example, a
                                    // position of 125000 gives progress 125, shown as "02:05".
                                    seekBar.setProgress(SDLActivity.nativeGetCurrentPosition() / 1000);
                                    playHandler.sendEmptyMessage(MSG_SET_CURRENT_TEXT);
                                    // The seek bar clamps progress to max, so with max 125 a
                                    // position of 126400 still gives 125 and ends the loop.
                                    if (seekBar.getProgress() == seekBar.getMax()) {
                                        isSeeking = false;
                                        isReady = false;
                                        playHandler.sendEmptyMessage(MSG_PLAY_MAX);
                                    }
                                    // Sleeping at the end of each pass means the first poll runs
                                    // as soon as the thread starts.
                                    sleep(500);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    break;
                case MSG_SET_CURRENT_TEXT:
                    // Reads the progress when the message is handled, which may already be newer
                    // than the poll that sent it.
                    startTv.setText(timeFormat(seekBar.getProgress()));
                    break;
                case MSG_PLAY_MAX:
                    // Only the icon changes here. The surface and wake lock stay until the user
                    // stops or restarts.
                    playImg.setImageResource(R.drawable.play_src);
                    break;
                default:
                    break;
            }
        }
    }
}
