/*
 * A full-screen video player that plays files from the application's shared video path list on a
 * SurfaceView through MediaPlayer, with play/pause, previous/next that wrap around the list, a
 * seek bar, and a side popup list opened by a leftward fling on the right-hand strip. play()
 * resets and prepares the player asynchronously. When preparation finishes, it starts playback,
 * sets the seek bar maximum in whole seconds and starts a thread that feeds the position into the
 * seek bar and, through PlayHandler, into the elapsed-time label. The seek bar counts seconds
 * while MediaPlayer counts milliseconds, so every seek converts through the duration divided by
 * the maximum. The player is paused when the screen is left, released when it returns and stopped
 * on destroy; the wake lock is acquired when preparation succeeds and released when the player is
 * stopped or dropped.
 */
package com.tortador.f25.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortador.f25.TachApplication;
import com.tortador.f25.adapter.PopListAdapter;
import com.tortador.f25.util.StringUtil;
import com.tortador.f25.util.TimeUtil;
import com.tortador.f25.util.ToastUtil;
import com.leo.jg270.Controler.jgremoter.R;

import java.io.File;

public class MainPlayActivity extends Activity implements
		GestureDetector.OnGestureListener {
	private final String TAG = MainPlayActivity.class.getSimpleName();
	/**
	 * The finger must travel more than 50 px leftward (start x minus end x); any nonzero
	 * horizontal velocity then qualifies.
	 */
	private static final float FLING_MIN_DISTANCE = 50;
	private static final float FLING_MIN_VELOCITY = 0;
	/**
	 * Message code for PlayHandler; arg1 carries the elapsed time in whole seconds.
	 */
	protected static final int MSG_CURRENT_POSITION = 0;
	private SurfaceView surfaceView;
	private MediaPlayer mediaPlayer;
	private ImageView playImg;
	private ImageView backImg;
	private ImageView preImg;
	private ImageView nextImg;
	private TextView startTv;
	private TextView endTv;
	private TextView titleTv;
	private SeekBar seekBar;
	private LinearLayout bottomLayout;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private View holderLayout;
	private PopupWindow pop;
	private View mPopView;
	private ListView popListView;
	private String filePath;
	private PopListAdapter popListAdapter;
	private TachApplication tachApp;
	/**
	 * Position in ms saved when the surface is destroyed and set to 0 on completion; a seek with
	 * no player restarts playback only while it is above 0.
	 */
	private int currentPosition = 0;
	/**
	 * -1 means no pause position has been recorded, and a tap on play then starts at 0.
	 */
	private int lastPosition = -1;
	/**
	 * Duration in ms from the last successful prepare, -1 before any; lets the seek bar convert
	 * progress when no player exists.
	 */
	private int duration = -1;
	private PlayHandler playHandler;
	/**
	 * Index of filePath in the video path list; indexOf yields -1 when the path is absent.
	 */
	private int playPosition = 0;
	/**
	 * Read by the polling thread each pass; clearing it ends that thread's loop.
	 */
	private boolean isPlaying;
	private static int MOVE_X = 20;
	private GestureDetector mGestureDetector;
	private PowerManager.WakeLock mWakeLock;
	// The polling thread of the latest prepare; older ones end when they see it replaced.
	private Thread poller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		tachApp = TachApplication.getInstance();
		PowerManager pm = (PowerManager) getSystemService(
				Context.POWER_SERVICE);
		// SCREEN_BRIGHT keeps the screen on at full brightness while held; ON_AFTER_RELEASE keeps
		// it lit briefly after release.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, TAG);
		// Each prepare acquires it and stop() releases it once, so it is held or not, not counted.
		mWakeLock.setReferenceCounted(false);
		playHandler = new PlayHandler();
		filePath = tachApp.getFilePath();
		Log.d(TAG, "filePath:" + filePath);
		playPosition = tachApp.getVideoPath().indexOf(filePath);
		// This activity is the listener, so only onFling among its gesture callbacks acts.
		mGestureDetector = new GestureDetector(this);
		initView();
	}

	private void initView() {

		holderLayout = findViewById(R.id.holder_layout);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		leftLayout = (LinearLayout) findViewById(R.id.left_layout);
		rightLayout = (LinearLayout) findViewById(R.id.right_layout);
		// onDown returns false, so the listener returns false on the down event; being
		// long-clickable makes the view's own handling claim the gesture so the later move and up
		// events still reach the detector.
		rightLayout.setOnTouchListener(onTouchListener);
		rightLayout.setLongClickable(true);

		seekBar = (SeekBar) findViewById(R.id.progress_bar);
		playImg = (ImageView) findViewById(R.id.play_img);
		playImg.setOnClickListener(mOnClickListener);
		backImg = (ImageView) findViewById(R.id.back_img);
		backImg.setOnClickListener(mOnClickListener);
		preImg = (ImageView) findViewById(R.id.pre_img);
		preImg.setOnClickListener(mOnClickListener);
		nextImg = (ImageView) findViewById(R.id.next_img);
		nextImg.setOnClickListener(mOnClickListener);
		startTv = (TextView) findViewById(R.id.start_tv);
		endTv = (TextView) findViewById(R.id.end_tv);
		titleTv = (TextView) findViewById(R.id.title_tv);
		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		surfaceView.getHolder().addCallback(callback);
		seekBar.setOnSeekBarChangeListener(change);
		titleTv.setText(StringUtil.getName(filePath));
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		if (mediaPlayer != null) {
			mediaPlayer.pause();
			// A maximum of 0 means no prepare has set it yet, and dividing by it would fail.
			if (seekBar.getMax() != 0) {
				// Turns seconds-based progress back into ms, e.g. progress 30 of max 120 on a
				// 120000 ms clip gives 30*120000/120 = 30000 (in long, as a long clip overflows
				// int). It is kept so a tap on play after onResume has dropped the player restarts
				// there.
				lastPosition = (int) ((long) seekBar.getProgress()
						* mediaPlayer.getDuration() / seekBar.getMax());
			} else {
				lastPosition = 0;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			// The paused player is released on return, with its wake lock, so the next tap on
			// play builds a new one and seeks to lastPosition.
			mediaPlayer.release();
			mediaPlayer = null;
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			// Restores the placeholder background that play() cleared.
			holderLayout.setBackgroundResource(R.drawable.plbg);
			playImg.setImageResource(R.drawable.play_src);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		stop();
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pre_img:
				// prePosition also stores the new index in playPosition, so repeated taps step one
				// item at a time.
				filePath = tachApp.getVideoPath().get(prePosition(playPosition));
				titleTv.setText(StringUtil.getName(filePath));
				play(0);
				break;
			case R.id.next_img:
				filePath = tachApp.getVideoPath().get(
						nextPosition(playPosition));
				titleTv.setText(StringUtil.getName(filePath));
				play(0);
				break;
			case R.id.back_img:
				onBackPressed();
				break;
			case R.id.play_img:
				if (mediaPlayer == null) {
					Log.d(TAG, "mediaPlayer == null");
					// The player is null after onResume, stop() or an error, so a new one is built
					// from the saved point.
					play(lastPosition == -1 ? 0 : lastPosition);
				} else {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						playImg.setImageResource(R.drawable.play_src);
					} else {
						resumePlay();
					}
				}
				break;
			}
		}
	};

	private SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "SurfaceHolder \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			if (mediaPlayer != null) {
				currentPosition = mediaPlayer.getCurrentPosition();
				Log.i(TAG, "stop \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				mediaPlayer.stop();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "SurfaceHolder \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + currentPosition);
			// On re-creation after a saved position, the player is held paused rather than
			// started.
			if (currentPosition > 0) {
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}

			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i(TAG, "SurfaceHolder \ufffd\ufffd\u0421\ufffd\ufffd\ufffd\u0131\ufffd");
		}

	};

	private SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Converts seconds to ms, e.g. progress 45 of max 90 on a 90500 ms clip gives
			// 45*90500/90 = 45250, then seeks and plays.
			if (mediaPlayer != null && seekBar.getMax() != 0) {
				int value = (int) ((long) seekBar.getProgress() * mediaPlayer.getDuration()
						/ seekBar.getMax());
				mediaPlayer.seekTo(value);
				mediaPlayer.start();
				playImg.setImageResource(R.drawable.pause_src);
			} else {
				// With no player, playback restarts from the converted point only when a position
				// was saved and a duration is known.
				if (currentPosition > 0 && duration > 0) {
					int value = (int) ((long) seekBar.getProgress() * duration
							/ seekBar.getMax());
					play(value);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	/**
	 * Wraps from the last item to the first, e.g. position 4 in a list of 5 gives 0, and stores
	 * the result in playPosition.
	 */
	private int nextPosition(int position) {
		int pos = 0;
		if (position + 1 == tachApp.getVideoPath().size()) {
			pos = 0;
		} else {
			pos = position + 1;
		}
		playPosition = pos;
		return pos;
	}

	/**
	 * Wraps from the first item to the last, e.g. position 0 in a list of 5 gives 4, and stores
	 * the result in playPosition.
	 */
	private int prePosition(int position) {
		int pos = 0;
		if (position - 1 == -1) {
			pos = tachApp.getVideoPath().size() - 1;
		} else {
			pos = position - 1;
		}
		playPosition = pos;
		return pos;
	}

	/**
	 * Starts the paused player from where it stands and shows the pause icon; nothing happens
	 * while the seek bar maximum is still 0.
	 */
	public void resumePlay() {
		if (seekBar.getMax() != 0) {
			int value = (int) ((long) seekBar.getProgress() * mediaPlayer.getDuration()
					/ seekBar.getMax());
			if (mediaPlayer != null) {
				Log.d(TAG, "resumePlay" + value);
				mediaPlayer.start();
				playImg.setImageResource(R.drawable.pause_src);
			}
		}
	}

	/**
	 * Releasing the player and clearing isPlaying also ends the polling loop, and mediaPlayer
	 * becomes null so the next tap on play builds a new player.
	 */
	protected void stop() {
		Log.d(TAG, "stop");
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			Log.d(TAG, " mediaPlayer stop");
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			isPlaying = false;
		}
	}

	protected void play(final int msec) {
		Log.d(TAG, "play  " + msec);
		try {
			// A missing file shows a toast and leaves the player and UI as they were.
			File file = new File(filePath);
			if (!file.exists()) {
				ToastUtil.makeText(this, R.string.no_file,
						1500).show();
			} else {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
				// reset() returns a reused player to idle, which setDataSource requires.
				mediaPlayer.reset();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.setDisplay(surfaceView.getHolder());
				Log.i(TAG, "\ufffd\ufffd\u02bc\u05f0\ufffd\ufffd");
				// Returns at once; the listeners set below are registered within the same
				// main-thread pass, before any preparation result can be delivered there.
				mediaPlayer.prepareAsync();
				// Clears the placeholder image so the video surface shows through.
				holderLayout.setBackgroundDrawable(null);
				mediaPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mWakeLock.acquire();
								Log.i(TAG, "\u05f0\ufffd\ufffd\ufffd\ufffd\ufffd");
								mediaPlayer.start();
								// msec is in ms; playback is started first and then moved to the
								// requested point.
								mediaPlayer.seekTo(msec);
								// Seconds, e.g. 125400 ms gives a maximum of 125, matching the
								// seconds the polling thread passes to setProgress.
								seekBar.setMax(mediaPlayer.getDuration() / 1000);
								duration = mediaPlayer.getDuration();
								Log.i(TAG,
										"setMax" + mediaPlayer.getDuration());
								// The end label is formatted from whole seconds, like the start
								// label.
								endTv.setText(TimeUtil
										.timeFormat(mediaPlayer.getDuration() / 1000));
								// Polls the playback position every 500 ms while playing
								(poller = new Thread() {
									@Override
									@SuppressLint("NewApi")
									public void run() {
										try {
											isPlaying = true;
											// Loops until stop() or onError clears isPlaying, or a
											// later prepare starts another thread; each pass hands
											// the position in seconds to playHandler, which runs on
											// the main thread because it was created in onCreate.
											while (isPlaying && poller == this) {
												int current = mediaPlayer
														.getCurrentPosition() / 1000;
												// The text label is only updated through the handler
												// because views other than the progress bar must be
												// changed on the main thread.
												seekBar.setProgress(current);
												Message msg = new Message();
												msg.arg1 = current;
												msg.what = MSG_CURRENT_POSITION;
												playHandler.sendMessage(msg);
												sleep(500);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).start();
								playImg.setImageResource(R.drawable.pause_src);
							}
						});
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Clearing currentPosition stops a later seek without a player
								// from restarting the finished clip.
								playImg.setImageResource(R.drawable.play_src);
								currentPosition = 0;
							}

						});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Log.i(TAG, " onError:" + mediaPlayer.getDuration());
						// Drops the failed player instead of reopening the same file, which would
						// fail again; a tap on play builds a new one. Released, it calls no
						// completion listener, so the play icon is set here.
						stop();
						playImg.setImageResource(R.drawable.play_src);
						isPlaying = false;
						return false;
					}

				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A positive start-minus-end x difference means the finger moved leftward.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			openPopWindow();
		}
		return false;
	}

	/**
	 * Builds the popup once and reuses it; each call then refreshes the highlighted item and
	 * scrolls to it.
	 */
	public void openPopWindow() {
		if (pop == null) {
			mPopView = this.getLayoutInflater().inflate(R.layout.popup_list,
					null);
			popListView = (ListView) mPopView.findViewById(R.id.list_view);
			popListAdapter = new PopListAdapter(getLayoutInflater());
			popListAdapter.setArrayList(tachApp.getVideoPath());
			popListView.setAdapter(popListAdapter);
			Display display = getWindowManager().getDefaultDisplay();
			// Width is 28.1% of the screen, e.g. (int)(1280*0.281) = 359 px, at full screen
			// height.
			pop = new PopupWindow(mPopView, (int) (display.getWidth() * 0.281),
					display.getHeight());
		}
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// A non-null background is what lets a focusable, outside-touchable PopupWindow close on
		// outside taps and back.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.showAtLocation(mPopView, Gravity.RIGHT, 0, 0);
		popListAdapter.setSelectedItem(playPosition);
		popListAdapter.notifyDataSetChanged();
		// A picked item becomes the current index, plays from 0 and closes the popup.
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				playPosition = position;
				filePath = tachApp.getVideoPath().get(playPosition);
				titleTv.setText(StringUtil.getName(filePath));
				play(0);
				closePopWindow();
			}
		});
		popListView.smoothScrollToPosition(playPosition);
	}

	/**
	 * Returns true only when an open popup was dismissed.
	 */
	public boolean closePopWindow() {
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			return true;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Created in onCreate, so its messages are handled on the main thread, where the
	 * elapsed-seconds label can be changed.
	 */
	class PlayHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CURRENT_POSITION:
				startTv.setText(TimeUtil.timeFormat(msg.arg1));
				break;

			default:
				break;
			}
		}

	}
}
