/*
 * Base view for the device link. It keeps an IToolkit connection in rc, an AsynSendCMD thread
 * bound to rc, and an MJPEG stream that ReadDataThread reads. doConnectRc builds and connects rc,
 * and resumeChecing then starts the thread on that rc. The pause and resume methods close or
 * reopen rc, and releaseRc tears down all three. isPlay is the flag shared with the reading
 * thread; clearing it ends the frame loop.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.leo.jg270.Controler.jgremoter.AsynSendCMD;
import com.leo.jg270.communicate.DeviceInfo;
import com.leo.jg270.communicate.FVPSockToolkit;
import com.leo.jg270.communicate.IToolkit;
import com.leo.jg270.communicate.MjpegInputStream;

import org.libsdl.app.SDLActivity;

import java.io.IOException;

public class FVPBaseImageView extends BaseImageView {
	protected static final float SensitivityValue = 3;
	protected float ix;
	protected float iy;
	protected float iz;
	protected ReadDataThread readThread;
	protected IToolkit rc = null;
	// 定时线程检测连接
	private AsynSendCMD checkLiveThread = null;
	/**
	 * Fallback target for doConnectRc and the only target resumeRemoteControl uses; the host is
	 * read from the device.host property when the view is built.
	 */
	protected DeviceInfo devRc = new DeviceInfo(System.getProperty("device.host", "192.168.100.1"), "6666",
			"8196", "7070");
	protected boolean isEnabelGsensor = false;
	protected boolean isEnableControl = false;
	/**
	 * Volatile because ReadDataThread polls it while the pause and release methods clear it from
	 * another thread.
	 */
	protected volatile boolean isPlay = true;
	public Handler contextHandler = null;
	protected MjpegInputStream mIn = null;
	Bitmap curBm = null;
	/**
	 * curBm is the frame just decoded and curBm2 is set from Bitmap.createBitmap of it; a null
	 * frame ends the loop and leaves curBm2 at the last good frame.
	 */
	Bitmap curBm2 = null;

	private Context parent;
	public FVPBaseImageView(Context context) {
		super(context);
	}

	public FVPBaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parent = context;
	}

	/**
	 * Does nothing unless the phone's address starts with 10.10.1. The stream is opened on a
	 * separate thread. contextHandler must already be set, because a failed open posts
	 * SDLActivity.MSG_SHOW_TEXT to it.
	 */
	protected void initVideo() {
	 if (CommonHelper.isConnectDevice(getContext())) {
			new Thread(new Runnable() {
			 public void run() {
			 String URL = "http://" + System.getProperty("device.host", "10.10.1.1") + ":8196";

			 mIn = MjpegInputStream.read(URL);
		        
			 if (mIn != null) {
				readThread = new ReadDataThread();
				readThread.start();
			 } else
			 	contextHandler.sendMessage(contextHandler.obtainMessage(SDLActivity.MSG_SHOW_TEXT,"Can't connect camara!"));
			}
		  }).start();
		}
	}
	/**
	 * Reads frames until isPlay is cleared, the stream ends (a null frame) or a read fails.
	 */
	protected class ReadDataThread extends Thread {
		public void run() {
			while (isPlay) {
				try {
					curBm = mIn.readMjpegFrame();
					if (curBm != null)
						curBm2 = Bitmap.createBitmap(curBm);
					else
						return;

				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}
	
	public void controlByGSensor(float ix, float iy, float iz)
	{
		
	}
	public void connectLEDON() {
		
	}
	

	public void connectLEDOFF() {
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	
	}

	/**
	 * A connected toolkit is closed before the new one replaces it; the result is true whenever
	 * construction returns.
	 */
	private boolean doCreateRc() {
		if (rc != null && rc.isConnect()) {
			Log.i("rc. onResume doCreateRc", "rc.close");
			rc.close();
			rc = null;
		}

		 rc = new FVPSockToolkit(this.getContext());

		return rc != null;
	}

	private boolean runCheck() {

		if (checkLiveThread != null && checkLiveThread.isRun()) {
			checkLiveThread.destroy();
			checkLiveThread = null;
		}
		// The new thread is bound to the current rc, so run this after doConnectRc. Priority 7 is
		// above Java's default of 5.
		checkLiveThread = new AsynSendCMD(rc, 1000);
		   //设置线程的优先级
	    checkLiveThread.setPriority(7);    
		checkLiveThread.start();

		return checkLiveThread.isRun();
	}

	public boolean doConnectRc(DeviceInfo deviceInfo) {
		doCreateRc();

		if (deviceInfo == null)
			deviceInfo = devRc;

		if (rc != null && deviceInfo != null) {
			Log.i("rc. onResume ", "rc.connect");
			rc.connect(deviceInfo);
		}
		return rc.isConnect();
	}

	/**
	 * Stops the thread but keeps the reference; resumeChecing discards it and starts a fresh one.
	 */
	public boolean pauseChecking() {
		if (checkLiveThread != null && checkLiveThread.isRun()) {
			checkLiveThread.destroy();
		}
		return true;
	}

	public boolean resumeChecing() {

		return runCheck();
	}

	public boolean pauseRemoteControl() {
		isPlay = false;
		if (rc != null) {
			if (rc.isConnect()) {
				Log.i("rc. onPause ", "rc.close");
				rc.close();
			}
			rc = null;
		}

		return true;
	}

	/**
	 * Reconnects to devRc, not to any device passed earlier to doConnectRc. Setting isPlay again
	 * does not restart a ReadDataThread that has already returned.
	 */
	public boolean resumeRemoteControl() {
		if (rc == null)
			doCreateRc();
		if (!rc.isConnect()) {
			rc.connect(devRc);
		}
		isPlay = true;
		return rc.isConnect();
	}

	/**
	 * Closes the link, stops the keep-alive thread and closes the video stream before clearing
	 * isPlay and dropping the references.
	 */
	public void releaseRc() {
		if (rc != null) {
			Log.i("rc. releaseRc", "rc.close");
			rc.close();
		}

		if (checkLiveThread != null && checkLiveThread.isRun()) {
			checkLiveThread.destroy();
		}
		isPlay = false;
		if (mIn != null) {
			try {
				mIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		rc = null;
		checkLiveThread = null;
		readThread=null;
		System.gc();
	}

	public void sendCMD(String cmd) {
		if (rc != null)
			rc.send(cmd);
	}

	/**
	 * Dropped without notice unless there are four values with cmd[1] >= 0 and cmd[2], cmd[3] > 0.
	 * For example, {0, 0, 0x10, 1} is sent and {0, 0, 0, 1} is not.
	 */
	public void sendCMD(int[] cmd) {
		if (rc != null) {
			if (cmd != null && (cmd.length == 4) && (cmd[1]>=0)
					&& (cmd[2] > 0) && (cmd[3] > 0)) {
				Log.i("HCMD", String.format("HCMD:%d %d %x %d", cmd[0], cmd[1],
						cmd[2], cmd[3]));
				rc.send(cmd);
			}
		}
	}

}
