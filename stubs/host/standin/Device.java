// Stand-in for a device the app talks to over Wi-Fi (the RC toy car and the camera car): the plumbing
// both share: listening sockets, one thread per connection, the two-char command port, the JPEG frames.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

public abstract class Device implements Closeable {
	interface Task { void run() throws Exception; }
	interface Conn { void serve(Socket s) throws Exception; }

	final String host;
	volatile boolean closed;
	private volatile String battery;
	private final StringBuffer received = new StringBuffer();
	private final List<Closeable> open = new ArrayList<>();
	private final List<Thread> threads = new ArrayList<>();

	Device(String host, String battery) {
		this.host = host;
		this.battery = battery;
	}

	/** Everything that came in on the command port, in order, one char per byte. */
	public String received() {
		return received.toString();
	}

	/** The reading sent back for each "GB": the number the app's setPower parses. */
	public void setBattery(String value) {
		battery = value;
	}

	synchronized void keep(Closeable c) throws IOException {
		if (closed)
			c.close();
		else
			open.add(c);
	}

	synchronized void thread(Task task) {
		Thread t = new Thread(() -> {
			try {
				task.run();
			} catch (Exception e) {
				// a closed socket ends the thread
			}
		}, getClass().getSimpleName());
		t.setDaemon(true);
		threads.add(t);
		t.start();
	}

	void listen(int port, Conn conn) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(host, port));
		keep(ss);
		thread(() -> {
			while (!closed) {
				Socket s = ss.accept();
				keep(s);
				thread(() -> {
					try (s) {
						conn.serve(s);
					}
				});
			}
		});
	}

	/** The command port: commands are runs of two-char pairs; a "GB" pair is answered with the battery reading. */
	void commands(Socket s) throws IOException {
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		String pair = "";
		int c;
		while ((c = in.read()) != -1) {
			received.append((char) c);
			pair += (char) c;
			if (pair.length() == 2) {
				if (pair.equals("GB")) {
					out.write(battery.getBytes());
					out.flush();
				}
				pair = "";
			}
		}
	}

	/** A JPEG of w x h: a ball that moves with n and the frame number. */
	static byte[] frame(int n, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(30, 60, 90));
		g.fillRect(0, 0, w, h);
		int d = h / 3;
		g.setColor(Color.ORANGE);
		g.fillOval(n * 8 % (w - d), (h - d) / 2, d, d);
		g.setColor(Color.WHITE);
		g.drawString("frame " + n, 4, h - 6);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", b);
		return b.toByteArray();
	}

	/** Closes every socket and server and waits for the threads to end. */
	@Override
	public void close() {
		List<Thread> ts;
		synchronized (this) {
			closed = true;
			for (Closeable c : open) {
				try {
					c.close();
				} catch (IOException e) {
				}
			}
			open.clear();
			ts = new ArrayList<>(threads);
		}
		for (Thread t : ts) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
