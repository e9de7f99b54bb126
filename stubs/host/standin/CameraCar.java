// Stand-in for the camera car's firmware: command port 6666 (like the toy car's), JSON command ports
// 4646 (TcpService) and 6868 (TcpUtil), image datagrams from UDP 6767 to the phone's 6565, the RTSP
// port 7070 (accepts only) and the web form POST /boafrm/formSysCmd on port 80.
package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraCar extends Device {
	private static final Pattern TYPE = Pattern.compile("\"Type\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\")");
	private static final Pattern CMD = Pattern.compile("\"Cmd\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|-?\\d+)");

	private final List<String> json4646 = Collections.synchronizedList(new ArrayList<>());
	private final List<String> json6868 = Collections.synchronizedList(new ArrayList<>());
	private final List<String> http = Collections.synchronizedList(new ArrayList<>());
	/** The Wi-Fi name as a JSON string: set by Wifi_Name, reported by Init. */
	private volatile String wifiName = "\"CameraCar\"";

	CameraCar(String host) {
		// 616 is half on FVPCarView's battery bar
		super(host, "616");
	}

	public static CameraCar start(String host) throws IOException {
		CameraCar c = new CameraCar(host);
		try {
			c.listen(6666, c::commands);
			c.listen(4646, s -> c.json(s, c.json4646));
			c.listen(6868, s -> {
				// TcpUtil.createTCP waits for the device to speak first
				c.reply(s.getOutputStream(), "\"Init\"", c.wifiName);
				c.json(s, c.json6868);
			});
			c.listen(7070, s -> s.getInputStream().readAllBytes());
			c.udp();
			c.http();
		} catch (IOException e) {
			c.close();
			throw e;
		}
		return c;
	}

	/** The JSON lines that came in on port 4646 or 6868, in order. */
	public List<String> jsonReceived(int port) {
		return new ArrayList<>(port == 4646 ? json4646 : json6868);
	}

	/** The bodies POSTed to /boafrm/formSysCmd, in order. */
	public List<String> httpBodies() {
		return new ArrayList<>(http);
	}

	/** One JSON object a line in, one {"Type":..,"Result":..} out for each (a string result for Wifi_Name and Init, an int otherwise). */
	void json(Socket s, List<String> log) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
		OutputStream out = s.getOutputStream();
		String line;
		while ((line = r.readLine()) != null) {
			log.add(line);
			String type = find(TYPE, line), cmd = find(CMD, line);
			if (type == null)
				continue;
			String result = cmd != null && cmd.matches("-?\\d+") ? cmd : "0";
			if (type.equals("\"Wifi_Name\"") && cmd != null)
				result = wifiName = cmd.startsWith("\"") ? cmd : "\"" + cmd + "\"";
			else if (type.equals("\"Init\""))
				result = wifiName;
			reply(out, type, result);
		}
	}

	private static String find(Pattern p, String text) {
		Matcher m = p.matcher(text);
		return m.find() ? m.group(1) : null;
	}

	void reply(OutputStream out, String type, String result) throws IOException {
		out.write(("{\"Type\":" + type + ",\"Result\":" + result + "}").getBytes("UTF-8"));
		out.flush();
	}

	/** Sends a small JPEG from port 6767 to the phone's 6565 five times a second, and to anyone who sends it a datagram. */
	void udp() throws IOException {
		DatagramSocket u = new DatagramSocket(null);
		u.setReuseAddress(true);
		u.bind(new InetSocketAddress(host, 6767));
		keep(u);
		u.setSoTimeout(200);
		SocketAddress phone = new InetSocketAddress(host, 6565);
		thread(() -> {
			for (int n = 0; !closed; n++) {
				DatagramPacket p = new DatagramPacket(new byte[1500], 1500);
				SocketAddress to = phone;
				try {
					u.receive(p);
					to = p.getSocketAddress();
				} catch (SocketTimeoutException e) {
				}
				byte[] img = frame(n, 80, 60);
				try {
					u.send(new DatagramPacket(img, img.length, to));
				} catch (IOException e) {
					// nobody listening
				}
			}
		});
	}

	void http() throws IOException {
		HttpServer h = HttpServer.create();
		h.bind(new InetSocketAddress(host, 80), 0);
		h.createContext("/boafrm/formSysCmd", x -> {
			http.add(new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] ok = "OK".getBytes();
			x.sendResponseHeaders(200, ok.length);
			x.getResponseBody().write(ok);
			x.close();
		});
		h.start();
		keep(() -> h.stop(0));
	}
}
