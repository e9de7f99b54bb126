/*
 * Drives a device over a Bluetooth RFCOMM socket behind the IToolkit interface. checkEquipment()
 * has to run before connect(), as it alone sets the adapter field. connect() then looks up the
 * device by mac, opens the socket and keeps its streams, and each failing step calls close() and
 * returns. All outgoing commands pass through the private send(), which can shift bytes by a key
 * and can reconnect after a failed write. read() always returns null.
 */
package com.leo.jg270.communicate;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.leo.jg270.Controler.common.MyLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class BTToolkit implements IToolkit{
	private Context context = null;
	/**
	 * Assigned before any step of connect() can fail, so send() can reconnect with it after a
	 * failed attempt.
	 */
	public DeviceInfo conParam = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private InputStream mmInStream = null;
	private OutputStream mmOutStream = null;
	private StringBuffer mOutStringBuffer;
	private BluetoothSocket socket = null;
	private BluetoothDevice device = null;

	/**
	 * Read only by send(): when true, a failed write calls reConnect().
	 */
	private boolean enableAutoCon = false;

	public BTToolkit(Activity act) {
		this.context = act;
	}

	public BTToolkit(Context context) {
		this.context = context;
	}

	@Override
	public void connect(DeviceInfo deviceInfo) {
		MyLog.i(getClass().getSimpleName(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
		socket = null;
		conParam = deviceInfo; 
		
		try {
			device = mBluetoothAdapter.getRemoteDevice(conParam.mac);
			// Insecure RFCOMM sockets exist from API 10 (GINGERBREAD_MR1), so older releases use
			// the secure variant.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
				socket = device.createRfcommSocketToServiceRecord(DeviceInfo.BT_UUID);
			} else {
				socket = device.createInsecureRfcommSocketToServiceRecord(DeviceInfo.BT_UUID);
			}
		} catch (Throwable e) {
			MyLog.i(getClass().getSimpleName(), "\ufffd\ucce3\ufffd\ufffd" + e.getMessage() + e.getStackTrace());
			close();
			return;
		}
 
		try { 
			socket.connect(); 
		} catch (Throwable e) { 
			MyLog.i(getClass().getSimpleName(), "\ufffd\ucce3\ufffd\ufffd" + e.getMessage() + e.getStackTrace());
			// close() releases and clears the socket, so isConnect() reports false after a failed
			// connect.
			close();
			return;
		}

		mBluetoothAdapter.cancelDiscovery();

		// Get the BluetoothSocket input and output streams
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (Throwable e) {
			MyLog.i(getClass().getSimpleName(), "\ufffd\ucce3\ufffd\ufffd" + e.getMessage() + e.getStackTrace());
			close();
			return;
		}

		mmInStream = tmpIn;
		mmOutStream = tmpOut;
		MyLog.i(getClass().getSimpleName(), "\ufffd\ufffd\ufffd\u04f3\u0279\ufffd\ufffd\ufffd");
		Toast.makeText(context, "Ready GO ^_^!", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void close() {   
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
		
		try {   
			// isConnect() only checks for a socket, so any socket that connect() created is closed
			// here.
			if (socket != null && isConnect()) {
				socket.close();
			}
			socket = null;		
		} catch (Throwable e) {
			MyLog.i(getClass().getSimpleName(), "\ufffd\ucce3\ufffd\ufffd" + e.getMessage() + e.getStackTrace());
		}
	}

	@Override
	public DeviceInfo getAddress() {
		return conParam;
	}

	@Override
	public boolean isConnect() { 
		// True once connect() has created a socket, even before socket.connect() returns.
		return socket != null;
	}

	@Override
	public String read() { 
		return null;
	}

	@Override
	public boolean checkEquipment() {
		boolean isOK=false;
		// check bluetooth if open and has support.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(context, "Bluetooth is not available", Toast.LENGTH_LONG)
			.show();
		} else if (!mBluetoothAdapter.isEnabled()) {
			Toast.makeText(context, "Bluetooth is not available", Toast.LENGTH_LONG)
			.show();
		} else {
			isOK=true;
		}	
		
		return isOK;		
	}

	@Override
	public void setContext(android.content.Context act) {
		this.context = act;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void reConnect(DeviceInfo deviceInfo) {
		close();
		connect(deviceInfo);
	}

	@Override
	public void enableAutoCon(boolean isEnable) {
		enableAutoCon = isEnable;		
	}

	@Override
	public String lock(String orgCMD,int key) {
		// Adds key to each byte and appends each sum as a decimal number, so "AB" with key 1 gives
		// "6667"; sums past 127 wrap and appear negative.
		String newCMD = "";
		
		byte[] bytes = orgCMD.getBytes();
		for (byte b : bytes) {
			b = (byte) (b + key);			
			newCMD += b;
		}
		
		return newCMD;		
	}

	@Override
	public String unlock(String lockCMD,int key) {		
		// Works like lock() with subtraction instead: "AB" with key 1 gives "6465".
		String cmd = "";
		
		byte[] bytes = lockCMD.getBytes();
		for (byte b : bytes) {
			b = (byte) (b - key);
			cmd += b;
		}
		
		return cmd;		
	}
	
	/**
	 * Both public senders pass false for isLock, so commands go out unshifted.
	 */
	private void send(String cmd,boolean isLock) {
		Log.i("BT_CMD", cmd);
		
		if(!this.isConnect())
			return;	
		
		String sendingCMD=cmd;
		try {
			//发送命令时加密，加密密钥为当前时间的分数 
			if(isLock){
				// The key is the current minute divided by ten, 0 to 5; minute 37 gives 3.
				int key = Calendar.getInstance().get(Calendar.MINUTE)/10;
				sendingCMD=lock(cmd, key);
			}
			mmOutStream.write(sendingCMD.getBytes());
		} catch (Throwable e) {
			// Reconnects only when parameters exist and auto-reconnect is on; the failed command
			// is not resent.
			if (conParam != null && enableAutoCon) {
				Toast.makeText(context, "Reconnecting...", Toast.LENGTH_LONG).show();
				reConnect(conParam);
			}

			MyLog.i(getClass().getSimpleName(), "\ufffd\ucce3\ufffd\ufffd" + e.getMessage() + e.getStackTrace());
			e.printStackTrace();
		}
	}
	
	@Override
	public void unLockSend(String cmd) {
		send(cmd, false);
	}

	@Override
	public void send(String cmd) {
		// Null, empty and odd-length commands are dropped.
		if(cmd==null||cmd.length()<=0||cmd.length()%2!=0)
			return;
		
		send(cmd, false);
	}

	@Override
	public void send(int[] cmd) {
	}
}
