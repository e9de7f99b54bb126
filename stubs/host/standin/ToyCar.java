// Stand-in for the RC toy car's firmware: command port 8150 (two-char commands, "GB" answered with a
// battery reading) and its camera, MJPEG over HTTP on 8196 with frames made here.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class ToyCar extends Device {
	ToyCar(String host) {
		// 417 is about half on RCCarView's battery bar
		super(host, "417");
	}

	public static ToyCar start(String host) throws IOException {
		ToyCar t = new ToyCar(host);
		try {
			t.listen(8150, t::commands);
			t.listen(8196, t::mjpeg);
		} catch (IOException e) {
			t.close();
			throw e;
		}
		return t;
	}

	/** One HTTP request, answered with an endless multipart/x-mixed-replace stream of JPEGs, five a second. */
	void mjpeg(Socket s) throws Exception {
		BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		String line;
		while ((line = r.readLine()) != null && !line.isEmpty()) {
		}
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n"
				+ "Cache-Control: no-cache\r\nConnection: close\r\n\r\n").getBytes());
		for (int n = 0; !closed; n++) {
			byte[] jpg = frame(n, 320, 240);
			out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpg.length + "\r\n\r\n").getBytes());
			out.write(jpg);
			out.write("\r\n".getBytes());
			out.flush();
			Thread.sleep(200);
		}
	}
}
