// Start of the device stand-ins: the RC toy car and the camera car on one host (127.0.0.1 or args[0]).
package standin;

public class Devices {
	public static void main(String[] args) throws Exception {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		ToyCar.start(host);
		CameraCar.start(host);
		System.out.println("devices running on " + host);
		Thread.currentThread().join();
	}
}
