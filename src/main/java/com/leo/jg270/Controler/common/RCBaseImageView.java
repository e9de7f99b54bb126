/*
 * Base view for a remote-controlled device that drives a command link, a periodic checker thread
 * and an MJPEG video feed. resumeRemoteControl creates and connects an IToolkit, then initVideo
 * opens the stream on a background thread and starts ReadDataThread, which keeps overwriting the
 * latest frame fields. The volatile isPlay flag is shared between the calling thread and the
 * reader, and clearing it ends the reader loop. pauseRemoteControl and releaseRc close the stream
 * and link; releaseRc also stops the checker and drops every reference. The sendCMD overloads
 * forward only while rc is non-null.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.leo.jg270.Controler.jgremoter.AsynSendCMD;
import com.leo.jg270.Controler.jgremoter.RemoteControlActivity;
import com.leo.jg270.communicate.DeviceInfo;
import com.leo.jg270.communicate.IToolkit;
import com.leo.jg270.communicate.MjpegInputStream;
import com.leo.jg270.communicate.SockToolkit;

import java.io.IOException;

public class RCBaseImageView extends BaseImageView{
	protected IToolkit rc = null;
	private AsynSendCMD checkLiveThread = null;
	
	protected static final float SensitivityValue = 3.0f;
	protected float ix;
	protected float iy;
	protected float iz;
	/**
	 * Default target, built from the device.host property; used when doConnectRc gets null and by
	 * resumeRemoteControl.
	 */
	protected DeviceInfo devRc = new DeviceInfo(System.getProperty("device.host", "10.10.1.1"), "8150", "8196","7070");
	
	protected boolean isEnabelGsensor=false;
	protected boolean isEnableControl=false;
	protected volatile boolean isPlay=true;
	public Handler contextHandler=null;
	protected MjpegInputStream mIn=null;
	public RCBaseImageView(Context context) {
		super(context);
	}
	protected ReadDataThread  readThread;
	/**
	 * Reads frames until isPlay is false, the stream ends (a null frame) or a read fails.
	 */
	protected class ReadDataThread extends Thread{
		@Override
		public void run() {
			if (isPlay==false) {
				return ;
			}
			while (isPlay) {
				try {
					// Each frame overwrites curBm, and curBm2 gets a bitmap created from it, so
					// only the newest frame is held.
					curBm=mIn.readMjpegFrame();
					if (curBm!=null) {
						curBm2=Bitmap.createBitmap(curBm);
					} else {
						return;
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}

	}
	Bitmap curBm=null;
	Bitmap  curBm2=null;
	  //*******************Video related********************************************  
	protected void initVideo(){
		// Without a device connection, no stream is opened and no reader thread starts.
		if (CommonHelper.isConnectDevice(getContext())==false) {
			return ;
		}
		new Thread(new Runnable() {
			public void run() {				 
				// Uses the same host property as devRc, with the port equal to devRc's third
				// value.
				String URL="http://" + System.getProperty("device.host", "10.10.1.1") + ":8196";
				mIn=MjpegInputStream.read(URL);
		    	if (mIn==null) {
		    		// contextHandler must be set before initVideo runs. The MSG_QUIT message carries
		    		// the error text.
		    		contextHandler.sendMessage(contextHandler.obtainMessage(RemoteControlActivity.MSG_QUIT, "Can't connect camara!"));	
				}else {
					readThread=new ReadDataThread();
					readThread.start();
				}
			}
		}).start();	
	  }
	  
	  public void controlByGSensor(float x,float y,float z){
			
		}
	  
	  public void connectLEDON(){
		  	
		}
	  
	  public void connectLEDOFF(){
		  	
		}
	  @Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			super.surfaceDestroyed(holder);
		}
		
	  /**
	   * A connected toolkit is closed before being replaced; an unconnected one is simply
	   * replaced. The result is always true because the constructor never yields null.
	   */
	  private boolean doCreateRc(){
		if(rc!=null && rc.isConnect()){
			rc.close();
			rc = null;
		}
		
		rc = new SockToolkit(getContext());
		return rc != null;
	  }
	  
	  /**
	   * Stops a running checker before creating a new one, so this method never leaves two
	   * running. Returns the state right after start.
	   */
	  private boolean runCheck(){
		if (checkLiveThread!=null && checkLiveThread.isRun()) {
			checkLiveThread.stop();
			checkLiveThread = null;
		}
		checkLiveThread = new AsynSendCMD(rc,1000);	
		checkLiveThread.setPriority(Thread.NORM_PRIORITY + 2);
		checkLiveThread.start();
		return checkLiveThread.isRun();
	  }
	 
	  /**
	   * Always builds a fresh toolkit first, so any previous link is dropped even when the same
	   * device is reconnected.
	   */
	  public boolean doConnectRc(DeviceInfo deviceInfo){
		  doCreateRc();
		  if (deviceInfo == null ){
			  deviceInfo = devRc;
		  }
	    	 if(rc != null && deviceInfo != null){
	    		 rc.connect(deviceInfo);
	    	 }
	    	 return  rc.isConnect();
	  }
	  
	  /**
	   * Always returns true. resumeChecing does not restart the old thread but creates a new one
	   * through runCheck.
	   */
	  public boolean pauseChecking(){
		  if (checkLiveThread!=null && checkLiveThread.isRun()) {
			  checkLiveThread.destroy();
		  }
		  return true;
	  }
	  
	  public boolean resumeChecing(){
		  return runCheck();
	  }
	  
	  public boolean pauseRemoteControl(){
		// Clearing isPlay ends the ReadDataThread loop; closing the stream ends a read that is
		// waiting. resumeRemoteControl opens a new one.
		isPlay=false;	  
		closeVideo();
		if(rc != null)
	    {		 
	    	if(rc.isConnect()){
	    		rc.close();
	    	}
	    	rc = null;
	    }
		return true;
	  }
	  
	  private void closeVideo(){
		if (mIn!=null) {
			try {
				mIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	  }
	  
	  /**
	   * Reuses rc if it is still connected. isPlay must be set before initVideo, because
	   * ReadDataThread exits at once when it is false.
	   */
	  public boolean resumeRemoteControl(){
		if (rc==null) {
			doCreateRc();
		}
		if (rc.isConnect() == false) {
			rc.connect(devRc);
		}
		isPlay=true;
		initVideo();
		 return  rc.isConnect();
	  }
	  
	  public void releaseRc(){
		    
		  if (rc != null){
			rc.close();
		  }
		  
		  if (checkLiveThread!=null && checkLiveThread.isRun()) {
			  checkLiveThread.destroy();
		  }
		isPlay=false;
		closeVideo();
	    rc = null;
	    checkLiveThread = null;
	    readThread=null;
		System.gc();
	  }
	  
	  
	  
	    public void sendCMD(final String cmd)
	    {
	    	if(rc != null)
	    	{
	    		rc.send(cmd);
	    	}	    	
	    }
	    
	    /**
	     * Accepts exactly four values with cmd[1] >= 0 and cmd[2], cmd[3] > 0; others are dropped
	     * silently. Example: {1, 0, 16, 5} is logged as "HCMD:1 0 10 5", with the third value
	     * printed in hex.
	     */
	    public void sendCMD(final int[] cmd)
	    {
	    	if(rc != null)
	    	{
	    		if(cmd != null && cmd.length == 4 && cmd[1]>=0 && cmd[2]>0 && cmd[3]>0) {
	    			Log.i("HCMD", String.format("HCMD:%d %d %x %d",  cmd[0],cmd[1],cmd[2],cmd[3]));
	    			rc.send(cmd);
	    		}
	    	}	    	
	    }
}
