/*
 * Links to a device over a TCP command socket. connect() opens the socket to conParam.ip and
 * conParam.port, then starts a reader thread that hands every reply to a RemoteControlActivity's
 * handler, so the context given must be that activity. The reader and callers both end the link
 * through the synchronized close(), coordinated by isReading. connect() reports failures through
 * errorMessage rather than exceptions.
 */
package com.leo.jg270.communicate;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.leo.jg270.Controler.common.CommonHelper;
import com.leo.jg270.Controler.jgremoter.RemoteControlActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;

public class SockToolkit implements IToolkit{
	public DeviceInfo conParam = null;

	Socket cmdSocket = null;
	Socket videoSocket = null;

	BufferedReader in = null;
	DataOutputStream out = null;

	BufferedReader vin = null;
	DataOutputStream vout = null;	

	boolean isEnableAutoCon = false;	
	
	/**
	 * Emptied when a connect() attempt begins, then set to the exception or device-check message
	 * if that attempt fails.
	 */
	public String errorMessage = "";	
	
	private Context context = null;
	private boolean isReading=false;
		
	public SockToolkit(Context context){
		this.context = context;
	}

	@Override
	public void connect(DeviceInfo device) {
		// An open link is kept as is, whatever device is passed; use reConnect() to change it.
		if(isConnect())
			return;

		try {			  
			Log.i("WIFI","connect");
			errorMessage = "";

			// The device check runs only when a context was given.
			if(context!=null&&!CommonHelper.isConnectDevice(this.context)) {
				errorMessage = "Please connect the device  at first!";
				return;
			}

			this.conParam = device;
			// Integer.parseInt throws NumberFormatException on a non-numeric port, which is caught
			// below like the socket errors.
			cmdSocket = new Socket(conParam.ip,Integer.parseInt(conParam.port));

			in = new BufferedReader(new InputStreamReader(cmdSocket.getInputStream()));
			out = new DataOutputStream(cmdSocket.getOutputStream());

			isReading=true;
			// Forwards each reply from the device to the activity's handler, and closes the link
			// when the device ends it or a read fails
			new Thread(){
				@Override
				public void run() {
					while(isReading){
						char[] buf=new char[100];
						
						try {
							// Up to 100 chars per read. Only the first iLen chars are posted as
							// MSG_SETPOWER_VALUE.
							int iLen=in.read(buf);
							if(iLen<0)
								close();
							else if(iLen>0){
								if(iLen<buf.length)
									buf[iLen]=0x0;
								((RemoteControlActivity)context).handler.obtainMessage(RemoteControlActivity.MSG_SETPOWER_VALUE,String.valueOf(buf, 0, iLen)).sendToTarget();		
							}
						} catch (IOException e) {
							e.printStackTrace();
							// isReading is already false when close() made the read fail
							if(isReading)
								close();
						}
					}
				}
			}.start();			
		} catch (NumberFormatException e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
		} catch (UnknownHostException e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
		} catch (IOException e) {
			errorMessage = e.getMessage();
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized, as the reader thread closes the link too when the device ends it.
	 */
	@Override
	public synchronized void close() {   
		if (isConnect()) {
			try {
				Log.i("WIFI","close");

				// Stopped first, so when closing the socket breaks the reader's blocked read, the
				// loop ends rather than closing again.
				isReading=false;	
				
				cmdSocket.close();
				// isConnect() depends on this null, since a closed Socket still answers
				// isConnected() with true.
				cmdSocket = null;

				if(in != null)
					in.close();

				if(out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public DeviceInfo getAddress() {
		return conParam;
	}

	@Override
	public boolean isConnect() {
		return cmdSocket != null && cmdSocket.isConnected();
	}

	@Override
	public void send(int[] cmd) {
		try {
			if(!this.isConnect())
				return;

			if(cmd==null||cmd.length!=4)
				return;

			// Sends exactly four bytes, each the low 8 bits of its int: {1, 2, 256, 511} goes out
			// as 01 02 00 FF.
			for(int i=0;i<4;i++)
				out.writeByte(cmd[i]);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void send(String cmd) {
		try {
			if(!this.isConnect())
				return;
		
			// Null, empty and odd-length strings are dropped silently; others are written as their
			// default-charset bytes.
			if(cmd==null||cmd.length()<=0||cmd.length()%2!=0)
				return;

			out.write(cmd.getBytes());		
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String read() {
		return null;
	}

	@Override
	public boolean checkEquipment() {   
		return false;
	}

	/**
	 * Does nothing; only the Activity overload below stores the context, and it is chosen when the
	 * argument's static type is Activity.
	 */
	@Override
	public void setContext(android.content.Context act) {
	}
	
	public void setContext(Activity act) {
		context = act;
	}

	/**
	 * Throws ClassCastException unless the stored context is an Activity.
	 */
	@Override
	public Activity getContext() {
		return (Activity)context;
	}

	@Override
	public void reConnect(DeviceInfo deviceInfo) {
		close();
		connect(deviceInfo);
	}

	@Override
	public void enableAutoCon(boolean isEnable) {
		isEnableAutoCon = isEnable;
	}

	@Override
	public String lock(String orgCMD , int key) {
		return null;
	}

	@Override
	public String unlock(String lockCMD, int key) {
		return null;
	}

	@Override
	public void unLockSend(String cmd) {
	}
}
