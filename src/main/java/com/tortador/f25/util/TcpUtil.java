/*
 * Talks to the device over the Wi-Fi network: one shared TCP socket carries newline-terminated
 * JSON requests and their JSON replies, and a UDP socket receives a single datagram. All
 * connection state lives in static fields, so every instance and every static method share one
 * socket; isConnetSocket opens it on demand, and each sending method calls it first. The Context
 * stored by the constructor is needed to find the server address and to take a multicast lock, so
 * an instance must be built before any network call.
 */
package com.tortador.f25.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TcpUtil {
    private static DatagramSocket datagramSocket;
    /**
     * Port of the device's TCP command server.
     */
    protected static int TCP_PORT = 6868;
    /**
     * UDP_PORT is the local port bound to receive the datagram; UDP_SERVER_PORT and
     * UDP_SERVER_ADDRESS name the peer the UDP socket connects to, with the address taken from the
     * device.host system property.
     */
    protected static int UDP_PORT = 6565;
    protected static int UDP_SERVER_PORT = 6767;
    protected static String UDP_SERVER_ADDRESS = System.getProperty("device.host", "192.168.100.1");
    private static SocketAddress address;
    private static String socketServerAddress;
    private static WifiManager manager;
    private static Context context;
    /**
     * When true, the TCP server is a fixed test address instead of the DHCP server.
     */
    private static boolean isTest = false;
    private static final String TAG = TcpUtil.class.getSimpleName();
    private static TcpUtil tcpUtil;
    private static InetAddress udpServerAddress = null;

    /**
     * The single TCP connection shared by all instances and static methods.
     */
    private static Socket socket = null;
    private static
    WifiManager.MulticastLock lock;

    /**
     * Writes the static context, so the context of the most recently built instance is the one
     * every static method uses.
     */
    public TcpUtil(Context context) {
        this.context = context;
    }

    /**
     * Only the first call creates the instance; later calls ignore their context argument.
     */
    public static TcpUtil getInstance(Context context) {

        if (tcpUtil == null) {
            tcpUtil = new TcpUtil(context);
        }
        return tcpUtil;
    }

 /*
 *判断是不是TCP连接
        * */

    public static boolean isConnetSocket() {

        // A closed socket cannot be reconnected, so a closed or unconnected one is replaced with a
        // fresh Socket before connecting.
        if (null == socket || socket.isClosed() || !socket.isConnected()) {
            socket = new Socket();
        }
        Log.d(TAG, "isConnetSocket");

        if (!socket.isConnected()) {
            try {
                // Needs context from a constructor; the server address is looked up again on each
                // attempt.
                manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                // The server is the Wi-Fi network's DHCP server, whose int address intToIp turns
                // into dotted text.
                socketServerAddress = isTest ? "172.20.10.235" : intToIp(manager.getDhcpInfo().serverAddress);
                Log.d(TAG, "socketServerAddress:" + socketServerAddress);
                address = new InetSocketAddress(socketServerAddress, TCP_PORT);
                // Waits at most 3000 ms; a failure is only logged, and the method then returns
                // false.
                socket.connect(address, 3000);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "socket.isConnected()");
        return socket.isConnected();
    }

    /**
     * Closes only a connected socket; the closed socket stays in the static field until
     * isConnetSocket replaces it.
     */
    public void closeSocket() {
        //关闭socket
        if (socket != null) {
            try {
                if (socket.isConnected()) {
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将json字符串传送给B端并由B端传回结果
     */
    public boolean bConnetTCP(String socketData) {
        // Blocks until a whole reply arrives, the stream ends or a read fails; no read timeout is
        // set on the socket here.
        boolean isConnet = true;
        boolean isGetTCP = false;

        if (!isConnetSocket()) {
            return false;
        }
        Log.d(TAG, "B  Socket  ");
        try {
            Log.d(TAG, "BufferedWriter ");
            // This writer uses the platform default charset, while sConnetTCP writes UTF-8.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            // Newlines inside the data become spaces, so the request is exactly one line ending in
            // a newline.
            String content = socketData.replace("\n", " ") + "\n";
            Log.d(TAG, "content:" + content);
            writer.write(content);
            writer.flush();
        } catch (IOException e) {
            isConnet = false;
            Log.e(TAG, "connet fail:" + e.toString());
            e.printStackTrace();
        }
        if (isConnet) {
            // Reads in chunks of up to 128 chars until the reply is one whole JSON object, so none
            // of it is left for the next call. The end of the stream or a read error ends the wait
            // and closes the socket. The reply is only logged, and every path returns false.
            BufferedReader reader = null;
            StringBuffer sb = new StringBuffer();
            while (!isGetTCP) {
                Log.i(TAG, "isGetTCP");
                try {
                    Log.d(TAG, "ServerReceviedByTcp");
                    if (reader == null)
                        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    char[] chars = new char[128];
                    Log.d(TAG, "reader.read(chars)");
                    int len = -1;
                    if ((len = reader.read(chars)) != -1) {
                        sb.append(new String(chars, 0, len));
                        Log.d(TAG, " append: " + len + " " + sb.toString());
                    } else {
                        closeSocket();
                        break;
                    }

                    if (len > 0 && reader != null) {
                        String result = sb.toString();
                        Log.d(TAG, "result != null:" + result);
                    }
                    // An incomplete object keeps the loop reading into the same buffer.
                    isGetTCP = isWhole(sb);
                } catch (IOException e) {
                    e.printStackTrace();
                    closeSocket();
                    break;
                }
            }
        }
        Log.e(TAG, "end");
        return false;
    }


    /**
     * 将json字符串传送给S端并保存返回结果
     *
     * @return result 可能为null
     */
    public String sConnetTCP(String socketData) {
        // Returns the reply as one JSON object string, or null when no connection can be made, the
        // write fails, or the stream ends or fails before the reply is whole.
        String result = null;
        boolean isConnet = false;
        boolean isGetTCP = false;

        if (!isConnetSocket()) {
            return result;
        } else isConnet = true;

        Log.d(TAG, "S  Socket  ");
        try {
            Log.d(TAG, "connectServerWithTCPSocket");
            // The request is encoded as UTF-8, while the reply below is decoded with the platform
            // default charset.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8"));
            writer.write(socketData.replace("\n", " ") + "\n");
            Log.d(TAG, "content:" + socketData.replace("\n", " ") + "\n");
            writer.flush();
        } catch (IOException e) {
            isConnet = false;
            Log.e(TAG, "connet fail:" + e.toString());
            e.printStackTrace();
        }
        if (isConnet) {
            // Reads in chunks of up to 5120 chars until the reply is one whole JSON object, however
            // many reads it takes. The end of the stream or a read error ends the wait with no
            // result and closes the socket, so the next call connects again.
            Reader reader = null;
            StringBuffer sb = new StringBuffer();
            while (!isGetTCP) {
                Log.i(TAG, "isGetTCP");
                try {
                    Log.d(TAG, "ServerReceviedByTcp");
                    if (reader == null)
                        reader = new InputStreamReader(socket.getInputStream());
                    char[] chars = new char[5 * 1024];
                    Log.d(TAG, "reader.read(chars)");
                    int len = -1;
                    if ((len = reader.read(chars)) != -1) {
                        sb.append(new String(chars, 0, len));
                        Log.d(TAG, " append: " + len + " " + sb.toString());
                    } else {
                        closeSocket();
                        break;
                    }
                    // For example, a reply that arrives as {"Type":"A", and then "Result":1} is
                    // not whole after the first read and becomes the result after the second.
                    if (isWhole(sb)) {
                        // 读取结束
                        result = sb.toString();
                        isGetTCP = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    closeSocket();
                    break;
                }
            }
        }

        // 返回结果
        if (!isGetTCP) {
            result = null;
        }
        return result;


    }


    /** True when text is one whole JSON object, the form of a device reply. */
    public static boolean isWhole(CharSequence text) {
        try {
            new JSONObject(text.toString());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The DHCP int holds the first octet in its lowest byte: 0x0164A8C0 gives 192.168.100.1.
     */
    private static String intToIp(int i) {

        // Masking each shifted value with 0xFF drops sign-extended bits, so a top octet of 128 or
        // more still prints in the range 0 to 255.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }


    /**
     * Connects if needed, then blocks on one read of up to 1024 chars and returns true if any
     * arrive; the text itself is discarded, and a failed connect or read gives false.
     */
    public boolean createTCP() {
        boolean result = false;
        Log.d(TAG, "createTCP");
        if (!isConnetSocket()) {
            return result;
        }

        Log.i(TAG, "isGetTCP");
        try {
            Log.d(TAG, "ServerReceviedByTcp");
            Reader reader = new InputStreamReader(socket.getInputStream());
            char[] chars = new char[1024];
            Log.d(TAG, "reader.read(chars);:");
            StringBuffer sb = new StringBuffer();
            int len = -1;
            if ((len = reader.read(chars)) != -1) {
                sb.append(new String(chars, 0, len));
                Log.d(TAG, " append: " + len + " " +
                        sb.toString());
            }
            if (len > 0) {
                sb.toString();
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * Same result as createTCP.
     */
    public boolean createConnect() {


        return createTCP();
    }


    /**
     * Receives one datagram from the device and returns its buffer, or null if nothing arrives
     * within the timeout or a socket step fails.
     */
    public static byte[] imgConnetUDP() {

        Log.d(TAG, "imgConnetUDP");
        byte[] data = null;

        manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Held while receiving so the Wi-Fi stack does not filter out multicast packets; it is
        // released in finally.
        lock = manager.createMulticastLock("UDPwifi");
        lock.acquire();

        try {
            // Binds the fixed local UDP_PORT; if that port is already bound, the IOException is
            // caught and null is returned.
            datagramSocket = new DatagramSocket(UDP_PORT);
            datagramSocket.setBroadcast(true);
            udpServerAddress = InetAddress.getByName(UDP_SERVER_ADDRESS);
            // A connected datagram socket only receives packets from this address and port.
            datagramSocket.connect(udpServerAddress, UDP_SERVER_PORT);
            // receive below gives up after 2000 ms with a SocketTimeoutException, which is an
            // IOException, so data stays null.
            datagramSocket.setSoTimeout(2000);
            String strData = "hello";
            byte[] datas = strData.getBytes();
            Log.d(TAG, "DatagramPacket");
            DatagramPacket datagramPacket = new DatagramPacket(datas, datas.length,
                    udpServerAddress, UDP_PORT);
            // A datagram longer than 14400 bytes is cut to the size of this buffer.
            byte[] message = new byte[14400];
            DatagramPacket p = new DatagramPacket(message, message.length);
            Log.d(TAG, "准备接受");

            datagramSocket.receive(p);
            String ipAddress = p.getAddress().getHostAddress().toString();

            // getData returns the whole 14400-byte buffer, not just the received length, so the
            // bytes after the datagram are zeros; trim removes them only from the logged text.
            data = p.getData();
            String msg = new String(data).trim();


            Log.d(TAG,ipAddress + ":" + msg + data.length);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG,"lock.release()");
            if (datagramSocket != null) {
                datagramSocket.close();
            }
            // The socket is closed and the lock released whether or not a packet came, so each
            // call binds afresh.
            lock.release();
        }
        return data;

    }
}
