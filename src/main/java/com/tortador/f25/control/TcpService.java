/*
 * Android service that owns one static TCP socket to the device and sends command messages over
 * it, plus a one-shot UDP receive. sendTCP connects on demand, writes one newline-terminated
 * message and blocks until a whole JSON reply arrives, then hands it to TachControl's
 * ClientController. onCreate must run first: it registers this service with TachControl and sets
 * the static context used by sendTCP, ReceiveThread and imgConnetUDP. Each I/O failure closes the
 * socket and clears isConnect, so the next sendTCP reconnects.
 */
package com.tortador.f25.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.tortador.f25.util.TcpUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TcpService extends Service {
	private static final String TAG = "TcpService";
	private String testIP = "172.20.11.197";
	protected static int TCP_PORT = 4646;
	protected static int UDP_PORT = 6565;
	protected static int UDP_SERVER_PORT = 6767;
	protected static String UDP_SERVER_ADDRESS = System.getProperty("device.host", "192.168.100.1");
	private static SocketAddress address;
	private static String socketServerAddress;
	private static Context context;
	/**
	 * One read buffer shared by sendTCP and ReceiveThread; each read fills at most 256 chars.
	 */
	char[] chars = new char[256];
	private TachControl tachControl;
	/**
	 * When true, sendTCP connects to testIP instead of the DHCP server address.
	 */
	private static boolean isTest = false;
	private boolean isConnect = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Static, so every instance and ReceiveThread use this one socket.
	 */
	private static Socket socket = null;

	

	@Override
	public void onCreate() {
		super.onCreate();
		tachControl = TachControl.getControl(this);
		tachControl.setTcpClient(this);
		context = this;
		Log.d(TAG, "onCreate");
		init();
	}

	public void init() {
		 if (socket == null) {
			// Only creates an unconnected socket; sendTCP makes the connection.
			socket = new Socket();
		}
	}

	public void close() {
		Log.d(TAG, "\tclose");
		if (socket != null) {
			try {
				socket.close();
				// Nulling it lets init and sendTCP create a new Socket, since a closed Socket
				// cannot be connected again.
				socket = null;
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "e" + e.toString());
			}
		}
	}

	private static WifiManager.MulticastLock lock;
	private static WifiManager manager;

	/**
	 * Connects if needed, writes data as one line, then reads the reply and passes it to the client
	 * controller, which must be set. Returns false on a connect, write or read error, or when the
	 * device closes the connection; each of these closes the socket.
	 */
	public boolean sendTCP(final String data) {
		if (!isConnect) {
			Log.d(TAG, "sendTCP sendTCP  ");
			try {
				
				if (socket == null) {
					socket = new Socket();
				}
				manager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
				// Uses the address of the DHCP server that leased the phone's Wi-Fi address,
				// converted by intToIp.
				socketServerAddress = isTest ? testIP : intToIp(manager.getDhcpInfo().serverAddress);
				Log.d(TAG, "socketServerAddress:" + socketServerAddress);
				address = new InetSocketAddress(socketServerAddress, TCP_PORT);
				// Gives up after 3000 ms with a SocketTimeoutException, an IOException, which the
				// catch below handles.
				socket.connect(address, 3000);
				isConnect = true;
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(TAG, "e:" + e.toString());
				close();
				isConnect = false;
				return isConnect;
			}
			Log.d(TAG, "sendTCP Socket  ");
		}
		try {
			Log.d(TAG, "BufferedWriter ");
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			// Newlines inside the message become spaces so the device receives exactly one line:
			// "{\n\"a\":1}" is sent as "{ \"a\":1}" plus a newline.
			String content = data.replace("\n", " ") + "\n";
			Log.d(TAG, "content:" + content);
			writer.write(content);
			// The writer buffers, so without flush the message might not leave the phone before
			// the blocking read below.
			writer.flush();
			
		} catch (IOException e) {
			Log.e(TAG, "connet fail:" + e.toString());
			close();
			isConnect = false;
			e.printStackTrace();
			return false;
		}
		try {
			Log.d(TAG, "ServerReceviedByTcp");
			BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			Log.d(TAG, "reader.read(chars)");
			StringBuffer sb = new StringBuffer();
			// Reads of at most 256 chars until the reply is one whole JSON object, however many
			// reads it takes; the end of the stream before that fails like a read error.
			int len;
			do {
				len = input.read(chars);
				if (len == -1)
					throw new EOFException("connection closed");
				sb.append(new String(chars, 0, len));
				Log.d(TAG, " append: " + len + " " + sb.toString());
			} while (!TcpUtil.isWhole(sb));
			if (len > 0 && input != null) {
				String result = sb.toString();
				// Throws NullPointerException, which the IOException catch does not handle, if no
				// ClientController has been set.
				tachControl.getClientController().upData(result);
			}			
		} catch (IOException e) {
			e.printStackTrace();
			close();
			isConnect = false;
			return false;
		} 
		return isConnect;
	}

	public boolean isConnect() {
		return isConnect;
	}
	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}
	/**
	 * Reads replies in a loop until setTag(true) or a read error or the end of the stream, which
	 * also closes the shared socket. A reply read in parts is passed on once it is one whole JSON
	 * object.
	 */
	class ReceiveThread extends Thread {
		private boolean isTag = false;

		public boolean isTag() {
			return isTag;
		}
		public void setTag(boolean isTag) {
			this.isTag = isTag;
		}
		@Override
		public void run() {
			BufferedReader input = null;
			StringBuffer sb = new StringBuffer();
			while (!isTag) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					if (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
						isTag = false;
					}
				} else {
					isTag = false;
				}
				try {
					if (input == null)
						input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					int len = input.read(chars);
					if (len == -1)
						throw new EOFException("connection closed");
					sb.append(new String(chars, 0, len));
					Log.d(TAG, " append: " + len + " " + sb.toString());
					if (len > 0 && TcpUtil.isWhole(sb)) {
						String result = sb.toString();
						// Clears the builder so the next reply starts empty instead of being
						// appended to this one.
						sb.setLength(0);
						tachControl.getClientController().upData(result);
					}			
				} catch (IOException e) {
					e.printStackTrace();
					isTag = true;
					// Closes the shared socket, so sendTCP must reconnect afterwards.
					TcpService.this.close();
				} 
			}
		}
	}
	private static String intToIp(int i) {
		return (i & 0xFF) + "." + (i >> 8 & 0xFF) + "." + (i >> 16 & 0xFF) + "." + (i >> 24 & 0xFF);
	}
	private static DatagramSocket datagramSocket;
	private static InetAddress udpServerAddress = null;
	private static ReceiveThread receiveThread;
	/**
	 * Waits up to 2 seconds for one UDP packet from the device host and returns its buffer, or
	 * null on any I/O error, including a timeout or the local port already being in use.
	 */
	public static byte[] imgConnetUDP() {
		Log.d(TAG, "imgConnetUDP");
		byte[] data = null;
		String message = "hello";
		int MESSAGE_LEN = 14400;
		manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		// While held, the multicast lock lets Wi-Fi deliver broadcast and multicast packets to the
		// app; the finally block releases it.
		lock =manager.createMulticastLock("UDPwifi");
		if(lock.isHeld()){
			lock.release();
		}
		lock.acquire();
		
		
		try {
			// Binds local port 6565; if another socket still holds it, the BindException is caught
			// and the method returns null.
			datagramSocket = new DatagramSocket(UDP_PORT);
			datagramSocket.setBroadcast(true);

			udpServerAddress = InetAddress.getByName(UDP_SERVER_ADDRESS);
			// Connecting the datagram socket limits receive to packets from the device host's port
			// 6767.
			datagramSocket.connect(udpServerAddress, UDP_SERVER_PORT);
			// After 2000 ms receive throws SocketTimeoutException, so the method returns null
			// instead of blocking.
			datagramSocket.setSoTimeout(2000);
			byte[] datas = message.getBytes();
			Log.d(TAG, "DatagramPacket");
			DatagramPacket dp = new DatagramPacket(datas, datas.length,udpServerAddress,UDP_PORT);
			byte[] buffer = new byte[MESSAGE_LEN];

			DatagramPacket packet = new DatagramPacket(buffer,buffer.length);
			Log.d(TAG, "\u05fc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
			datagramSocket.receive(packet);
			// Returns the whole 14400-byte buffer; bytes past the packet's length stay zero.
			data = packet.getData();
			String strMsg = new String(data).trim();
			Log.d(TAG,packet.getAddress().getHostAddress().toString() + ":" + strMsg+ data.length);
			Log.d(TAG, "data.length:" + data.length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Log.d(TAG, "lock.release()");
			// the socket is still unset when the constructor failed on the first call
			if (datagramSocket != null) {
				datagramSocket.close();
			}
			if(lock.isHeld()){
				lock.release();
			}
		}
		return data;
	}

	
}
