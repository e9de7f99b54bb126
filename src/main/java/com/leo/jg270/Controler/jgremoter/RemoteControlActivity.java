/*
 * Full-screen remote-control screen. It stores the screen size in Singleton and builds an
 * RCCarView only when the intent's "ModuleCode" extra is "tank". Each onResume starts a thread
 * that connects the view, resumes checking and control, and feeds accelerometer readings into it.
 * onPause quits that thread's looper, unregisters the sensor and pauses the view. The view reaches
 * back through handler messages: MSG_QUIT finishes the activity and MSG_SETPOWER_VALUE passes a
 * power string. onResume, onPause and the thread body all lock the activity, so a thread that is
 * already stale sees mThread changed and returns.
 */
package com.leo.jg270.Controler.jgremoter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.leo.jg270.Controler.common.MyLog;
import com.leo.jg270.Controler.common.RCBaseImageView;
import com.leo.jg270.Controler.common.RCCarView;
import com.leo.jg270.Singleton;
import com.leo.jg270.communicate.DeviceInfo;

public class RemoteControlActivity extends Activity {

	/**
	 * Stays null unless ModuleCode was "tank", which is why every use goes through getCurRCView()
	 * with a null check.
	 */
	private RCBaseImageView remoteControlView = null;

	private static final String TAG = "WIFI RC";
	private static final boolean D = true;
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_PREFERENCE = 2;

	// gravity property
	private SensorManager sensorMgr = null;
	private SensorEventListener sensorListener = null;
	private Sensor sensor = null;
	/**
	 * Last accelerometer reading, overwritten on each sensor event before it is passed to the
	 * view.
	 */
	private float x, y, z;
	private Context context;

	public static final int MSG_QUIT = 1;
	public static final int MSG_SHOW_DIALOG = 2;
	public static final int MSG_SETPOWER_VALUE = 3;

	/**
	 * Text for the dialog built in onCreateDialog; set by MSG_QUIT just before showDialog.
	 */
	private String message;

	// The connect thread of the latest onResume, null once paused, and its looper, quit on pause.
	private Thread mThread;
	private Looper mLooper;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored before the view is created, so the screen size is already in Singleton when
		// RCCarView is constructed.
		Singleton.screenH = dm.heightPixels;
		Singleton.screenW = dm.widthPixels;
		this.context = this;
		if (D)
			Log.e(TAG, "+++ ON CREATE +++");

		// Android only accepts window features requested before setContentView; calling this later
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		RelativeLayout layout = new RelativeLayout(this);

		// With no matching module the content view is never set, so the activity shows nothing but
		// still runs its lifecycle.
		if (createRCView()) {
			MyLog.i(this.getClass().getSimpleName(), "");
			layout.addView(remoteControlView);
			setContentView(layout);
		}
	}

	private boolean createRCView() {
		boolean isFinded = false;
		final String ModuleCode = getIntent().getStringExtra("ModuleCode");
		MyLog.i(this.getClass().getSimpleName(), "" + ModuleCode);
		if ("tank".equals(ModuleCode)) {
			isFinded = true;
			remoteControlView = new RCCarView(this);
			// Gives the view the main-thread handler so it can post MSG_QUIT or MSG_SETPOWER_VALUE
			// back here.
			remoteControlView.contextHandler = handler;
		} else {
			// other device info
			MyLog.i(this.getClass().getSimpleName(), "");
			isFinded = false;
		}
		return isFinded;
	}

	private RCBaseImageView getCurRCView() {
		return remoteControlView;
	}

	@Override
	public void onStart() {
		super.onStart();
		MyLog.i(this.getClass().getSimpleName(), "+++++++onStart++++++");
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		MyLog.i(this.getClass().getSimpleName(), "+++++++onResume++++++");
		// A fresh thread on every resume; mThread marks it as the current one, so a thread left
		// over from an earlier resume gives up at its identity check.
		mThread = new Thread(runnable);
		mThread.start();
		MyLog.i(this.getClass().getSimpleName(), "+++++++onResume end++++++");
	}

	@Override
	public synchronized void onPause() {
		super.onPause();
		MyLog.i(this.getClass().getSimpleName(), "+++++++on pause++++++");
		// Clearing this first makes a thread that has not yet taken the lock return without
		// connecting.
		mThread = null;
		if (mLooper != null) {
			// Ends Looper.loop in the connect thread so that thread can finish.
			mLooper.quit();
		}
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(sensorListener);
		}
		if (getCurRCView() != null) {
			getCurRCView().pauseChecking();
			getCurRCView().pauseRemoteControl();
		}
		MyLog.i(this.getClass().getSimpleName(), "+++++++on pause end++++++");
	}

	@Override
	public void onStop() {
		super.onStop();
		MyLog.i(this.getClass().getSimpleName(), "+++++++on Stop++++++");
	}

	@Override
	public void onDestroy() {
		MyLog.i(this.getClass().getSimpleName(), "+++++++on Destroy++++++");
		super.onDestroy();

		if (getCurRCView() != null) {
			getCurRCView().recycleBitmap();
			getCurRCView().releaseRc();
		}
		if (sensorMgr != null) {
			sensorMgr.unregisterListener(sensorListener);
		}
		MyLog.i(this.getClass().getSimpleName(), "+++++++on Destroy end++++++");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (D)
			Log.d(TAG, "onActivityResult " + resultCode);
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getExtras().getString(
						DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				DeviceInfo di = new DeviceInfo();
				di.mac = address;
				// The LED is switched on only when the connection to the chosen device succeeds.
				if (getCurRCView() != null && getCurRCView().doConnectRc(di)) {
					getCurRCView().connectLEDON();
				}
			}
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.scan:
			startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			return true;
		default:
			return false;
		}
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id yields the same OK dialog carrying the current message.
		return new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	/**
	 * Runs under the activity's lock, as onResume and onPause do, and only while the onResume that
	 * started it has not been followed by onPause; onPause then quits its looper.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			// The thread needs its own Looper before anything run under the lock can create
			// handlers or dialogs here.
			Looper.prepare();
			synchronized (RemoteControlActivity.this) {
				if (mThread != Thread.currentThread()) {
					return;
				}
				mLooper = Looper.myLooper();
				if (getCurRCView() != null) {
					if (getCurRCView().doConnectRc(null)) {
						getCurRCView().resumeChecing();
					} else {
						new CustomDialog(context).ShowOK("Prompt",
								"Please connect your toy at first!");
					}
					getCurRCView().resumeRemoteControl(); // start to control car
					enableGSensor();
				}
			}
			// Looping happens outside the synchronized block; looping inside it would keep onPause
			// waiting for the lock forever.
			Looper.loop();
		}
	};

	private void enableGSensor() {
		// Called on every resume; the new listener replaces the field, so onPause unregisters the
		// latest one.
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent e) {
				x = e.values[SensorManager.DATA_X];
				y = e.values[SensorManager.DATA_Y];
				z = e.values[SensorManager.DATA_Z];
				if (getCurRCView() != null) {
					getCurRCView().controlByGSensor(x, y, z);
				}
			}

			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};
		sensorMgr.registerListener(sensorListener, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back and Home both finish the activity and report the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_QUIT:
				message = (String) msg.obj;
				// A non-empty message is shown in a dialog, then the activity finishes either way.
				if (!message.equals(""))
					showDialog(1);
				finish();
				break;
			case MSG_SETPOWER_VALUE:
				Log.i("Release", "RS232 BACK:" + msg.obj);
				((RCCarView) remoteControlView).setPower((String) msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};

}
