package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.leo.jg270.Controler.common.BaseImageView;
import com.leo.jg270.Controler.jgremoter.SelectTonPage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The app's start under Robolectric, the Android host here (README: "Start the app"). Starts the
 * devices stand-in, then each launcher, SelectTonPage and SDLActivity, and saves a picture of each
 * screen as target/screen-*.png. Robolectric gives a SurfaceView no real surface (lockCanvas
 * returns null), so this host part gives each drawing view one backed by a bitmap and lets it
 * draw a frame there. Real pixels need Robolectric's native graphics (Linux x86_64).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		ToyCar toy = ToyCar.start(System.getProperty("device.host", "127.0.0.1"));
		CameraCar car = CameraCar.start(System.getProperty("device.host", "127.0.0.1"));
		try {
			picture(Robolectric.buildActivity(SelectTonPage.class).setup().get(), "select-page");
			onWifi("192.168.100.2"); // the phone on the camera car's Wi-Fi
			picture(Robolectric.buildActivity(SDLActivity.class).setup().get(), "camera-car");
		} finally {
			toy.close();
			car.close();
		}
	}

	private static void onWifi(String phoneAddress) throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(phoneAddress));
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setConnectionInfo(info);
	}

	private static void picture(Activity activity, String name) throws Exception {
		Thread.sleep(2500); // lets the screen connect to its device and get a battery reading
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(Color.BLACK);
		drawSurfaces(root, canvas);
		File out = new File("target/screen-" + name + ".png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("saved " + out.getAbsolutePath());
	}

	/** Lets each BaseImageView draw one frame on a bitmap surface, placed where the view is. */
	private static void drawSurfaces(View v, Canvas screen) throws Exception {
		if (v instanceof BaseImageView) {
			Bitmap surface = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			Field sfh = BaseImageView.class.getDeclaredField("sfh");
			sfh.setAccessible(true);
			sfh.set(v, new BitmapHolder(surface));
			((BaseImageView) v).draw();
			int[] at = new int[2];
			v.getLocationInWindow(at);
			screen.drawBitmap(surface, at[0], at[1], null);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				drawSurfaces(((ViewGroup) v).getChildAt(i), screen);
			}
		}
	}

	/** A surface holder whose canvas draws into a bitmap. */
	private static class BitmapHolder implements SurfaceHolder {
		private final Bitmap bitmap;

		BitmapHolder(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/**
		 * Always hands back a fresh canvas, unlike a real holder, which returns null while no
		 * surface is valid.
		 */
		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		/**
		 * Does nothing here, unlike Android, which posts the frame; the drawing already lands in
		 * the bitmap.
		 */
		public void unlockCanvasAndPost(Canvas canvas) {
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		/**
		 * Callbacks are dropped, so surfaceCreated and the others never fire, unlike a real
		 * SurfaceHolder.
		 */
		public void addCallback(Callback callback) {
		}

		public void removeCallback(Callback callback) {
		}

		public boolean isCreating() {
			return false;
		}

		public void setType(int type) {
		}

		public void setFixedSize(int width, int height) {
		}

		public void setSizeFromLayout() {
		}

		public void setFormat(int format) {
		}

		public void setKeepScreenOn(boolean screenOn) {
		}

		/**
		 * Null here, unlike Android, where the holder returns its Surface.
		 */
		public Surface getSurface() {
			return null;
		}
	}
}
