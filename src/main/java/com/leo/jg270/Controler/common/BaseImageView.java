/*
 * Keeps a list of bitmap buttons and a background, rescales their bitmaps whenever the view size
 * changes, and repaints them from a thread that starts and stops with the surface. A size change
 * runs doBeforeLoadImage, decodes and scales the bitmaps, then runs doAfterLoadImage. Touch events
 * map each pointer to the button under it and pass that button to the press, move and release
 * hooks. The hooks set isShow on a button, and isShow chooses which bitmap the next frame paints.
 * The optional 180-degree turn applies to both drawing and touch coordinates.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of bitmap buttons drawn on a SurfaceView. Subclasses add their buttons and background in
 * doBeforeLoadImage; the bitmaps are loaded for the view's size, and a drawing thread calls draw()
 * while the surface lives. Touches press, move and release the button under each finger.
 */
public class BaseImageView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Buttons are kept in the order they were added: draw() paints them first to last and
	 * getButton(x, y) searches last to first, so a later button is both on top and hit first.
	 */
	protected List<ImageButton> bmBtns = new ArrayList<ImageButton>();
	protected Bitmap backBmp = null;
	protected int backImageID = 0;
	protected Canvas canvas = null;
	protected SurfaceHolder sfh;
	protected Paint paint = new Paint();
	/**
	 * When true, draw() turns the whole picture 180 degrees about the centre, and getPoint mirrors
	 * touches to match.
	 */
	protected boolean isTurnRound = false;

	/**
	 * Written by the surface callbacks on the main thread and read by the drawing thread's loop;
	 * volatile makes the loop see false at its next check.
	 */
	private volatile boolean isDrawing = false;
	private Thread drawThread = null;
	// The button pressed by each pointer id.
	private SparseArray<ImageButton> pressedBtns = new SparseArray<ImageButton>();

	public BaseImageView(Context context) {
		super(context);
		init();
	}

	public BaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		sfh = getHolder();
		sfh.addCallback(this);
	}

	/**
	 * The base version empties bmBtns, so each size change starts from no buttons. backImageID and
	 * bmBtns must be set by the time this returns, because loadImage decodes them next.
	 */
	protected void doBeforeLoadImage(int width, int height) {
		bmBtns.clear();
	}

	/**
	 * Runs after every button has its bitmaps and rect for the new size.
	 */
	protected void doAfterLoadImage(int width, int height) {
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Scaling to a zero width or height would fail, so loading waits for a real size.
		if (w > 0 && h > 0) {
			loadImage(w, h);
		}
	}

	/**
	 * The background is stretched over the view. A button's bitmap is sized by its ScaleSizeF when
	 * it has one, otherwise it is scaled like the background, so the screen keeps its proportions.
	 */
	private void loadImage(int w, int h) {
		doBeforeLoadImage(w, h);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at the resource's own pixel size, not scaled for screen density, so rx and ry
		// are true view-to-image ratios.
		opts.inScaled = false;
		Bitmap back = BitmapFactory.decodeResource(getResources(), backImageID, opts);
		// Example: a 1280x720 background in a 1920x1080 view gives rx = ry = 1.5.
		float rx = w / (float) back.getWidth();
		float ry = h / (float) back.getHeight();
		backBmp = Bitmap.createScaledBitmap(back, w, h, true);
		for (ImageButton btn : bmBtns) {
			btn.downBmp = loadButtonBitmap(btn.downBmpId, btn.size, w, h, rx, ry, opts);
			if (btn.upBmpId != -1) {
				btn.upBmp = loadButtonBitmap(btn.upBmpId, btn.size, w, h, rx, ry, opts);
			}
			btn.setRect(w, h, btn.size);
			btn.setOrgRect(btn.rect);
		}
		doAfterLoadImage(w, h);
	}

	/**
	 * With a size, the bitmap takes a share of the view: sx 0.1 and sy 0.2 in 1920x1080 give
	 * 192x216. Without one, a 100x80 image with rx = ry = 1.5 gives 150x120.
	 */
	private Bitmap loadButtonBitmap(int id, ScaleSizeF size, int w, int h, float rx, float ry,
			BitmapFactory.Options opts) {
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id, opts);
		int bw, bh;
		if (size != null) {
			bw = Math.round(w * size.sx);
			bh = Math.round(h * size.sy);
		} else {
			bw = Math.round(bmp.getWidth() * rx);
			bh = Math.round(bmp.getHeight() * ry);
		}
		// createScaledBitmap rejects a zero width or height, which rounding a tiny share could
		// produce.
		return Bitmap.createScaledBitmap(bmp, Math.max(bw, 1), Math.max(bh, 1), true);
	}

	public ImageButton getButton(String cmd) {
		for (ImageButton btn : bmBtns) {
			if (btn.cmd.equals(cmd)) {
				return btn;
			}
		}
		return null;
	}

	/**
	 * The topmost (last added) button under the point; display-only buttons are skipped.
	 */
	public ImageButton getButton(float x, float y) {
		for (int i = bmBtns.size() - 1; i >= 0; i--) {
			ImageButton btn = bmBtns.get(i);
			if (!btn.isOnlyShow && btn.rect != null && btn.rect.contains(x, y)) {
				return btn;
			}
		}
		return null;
	}

	/**
	 * Called by the drawing thread about every 40 ms.
	 */
	public void draw() {
		canvas = sfh.lockCanvas();
		// lockCanvas gives null while the surface is not ready, and the frame is then skipped.
		if (canvas == null) {
			return;
		}
		try {
			if (isTurnRound) {
				canvas.rotate(180, canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
			// Black goes first so that areas the background doesn't cover show nothing from an
			// earlier frame.
			canvas.drawColor(Color.BLACK);
			if (backBmp != null) {
				canvas.drawBitmap(backBmp, 0, 0, paint);
			}
			for (ImageButton btn : bmBtns) {
				// Null bitmaps are skipped, so a released button with no upBmp is not drawn at
				// all.
				Bitmap bmp = btn.isShow ? btn.downBmp : btn.upBmp;
				if (bmp != null) {
					canvas.drawBitmap(bmp, btn.rect.left, btn.rect.top, paint);
				}
			}
		} finally {
			// Posted in finally so the surface is unlocked even if drawing throws.
			sfh.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * The default press and release only switch which bitmap draw() paints.
	 */
	protected void doPressButton(ImageButton btn, PointF curPos) {
		btn.isShow = true;
	}

	protected void doReleaseButton(ImageButton btn, PointF curPos) {
		btn.isShow = false;
	}

	/**
	 * Subclasses move their sliders here.
	 */
	protected void doMoveButton(ImageButton btn, PointF curPos) {
	}

	/**
	 * The touch point in drawing coordinates: turned 180 degrees while the drawing is.
	 */
	private PointF getPoint(MotionEvent event, int index) {
		float x = event.getX(index);
		float y = event.getY(index);
		// Example: in a 1920x1080 view a touch at (100, 50) maps to (1820, 1030).
		if (isTurnRound) {
			return new PointF(getWidth() - x, getHeight() - y);
		}
		return new PointF(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = event.getActionIndex();
		// A finger keeps its pointer id for the whole gesture while its index can shift, so
		// presses are keyed by id.
		int id = event.getPointerId(index);
		ImageButton btn;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			PointF pos = getPoint(event, index);
			btn = getButton(pos.x, pos.y);
			if (btn != null) {
				pressedBtns.put(id, btn);
				doPressButton(btn, pos);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// One MOVE event carries every active pointer, so each finger's button gets its own
			// position.
			for (int i = 0; i < event.getPointerCount(); i++) {
				btn = pressedBtns.get(event.getPointerId(i));
				if (btn != null) {
					doMoveButton(btn, getPoint(event, i));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Only the finger that lifted, found by the action index, is released; other fingers
			// keep their buttons.
			btn = pressedBtns.get(id);
			if (btn != null) {
				pressedBtns.remove(id);
				doReleaseButton(btn, getPoint(event, index));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture delivers no UP events, so every held button is released here.
			for (int i = 0; i < pressedBtns.size(); i++) {
				doReleaseButton(pressedBtns.valueAt(i), getPoint(event, 0));
			}
			pressedBtns.clear();
			break;
		}
		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}

	/**
	 * Recycled bitmaps are set to null so draw() skips them instead of painting recycled bitmaps.
	 */
	public void recycleBitmap() {
		if (backBmp != null) {
			backBmp.recycle();
			backBmp = null;
		}
		for (ImageButton btn : bmBtns) {
			if (btn.downBmp != null) {
				btn.downBmp.recycle();
				btn.downBmp = null;
			}
			if (btn.upBmp != null) {
				btn.upBmp.recycle();
				btn.upBmp = null;
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		isDrawing = true;
		drawThread = new Thread() {
			public void run() {
				while (isDrawing) {
					draw();
					try {
						// This gives about 25 frames per second at most, plus the time draw()
						// itself takes.
						Thread.sleep(40);
					} catch (InterruptedException e) {
						// An interrupt ends the loop at once.
						return;
					}
				}
			}
		};
		drawThread.start();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		isDrawing = false;
		if (drawThread != null) {
			try {
				// Waits for the last draw() to finish, because the surface may not be used after
				// this callback returns.
				drawThread.join();
			} catch (InterruptedException e) {
			}
			drawThread = null;
		}
	}
}
