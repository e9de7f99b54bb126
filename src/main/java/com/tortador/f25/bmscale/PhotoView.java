/*
 * Keeps one extra Matrix, mZoom, which onDraw applies around ImageView's own drawing, so zoom and
 * animation never touch the scale type or the image matrix. Once enable() has made a detector, a
 * pinch updates mZoom within limits. getInfo, animaFrom and animaTo convert between screen
 * rectangles and the zoom-free base rectangle, and animate mZoom so that the base maps onto a
 * moving target. Every animation ends by resetting mZoom, so the view is left unzoomed.
 */
package com.tortador.f25.bmscale;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image can be zoomed with two fingers (after enable()) and moved with an
 * animation from and to the place an Info describes. The zoom is a matrix drawn on top of the
 * placement the scale type gives.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final int ANIMA_DURATION = 300;

	private final Matrix mZoom = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	// Set once a pinch changed the zoom during the current gesture, so that it is no click.
	private boolean mScaled;
	private ValueAnimator mAnimator;

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Turns on pinch zoom, between the fitted size and MAX_SCALE times it.
	 */
	public void enable() {
		mScaleDetector = new ScaleGestureDetector(getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Clamped to 1..MAX_SCALE: at scale 2 a factor of 3 asks for 6, which is
						// cut to 4, so postScale applies 2 about the fingers' focus.
						float scale = zoomScale();
						float to = Math.max(1f, Math.min(MAX_SCALE, scale
								* detector.getScaleFactor()));
						// At 1 the matrix is reset rather than scaled, which also drops any
						// offset, so the image snaps back to its fitted place.
						if (to == 1f) {
							mZoom.reset();
						} else {
							mZoom.postScale(to / scale, to / scale,
									detector.getFocusX(), detector.getFocusY());
						}
						mScaled = true;
						invalidate();
						return true;
					}
				});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mScaleDetector == null) {
			return super.onTouchEvent(event);
		}
		// A new gesture starts out as a possible click.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mScaled = false;
		}
		mScaleDetector.onTouchEvent(event);
		if (mScaled) {
			// Once a pinch has happened, ImageView gets a cancelled copy so its pending press or
			// click is dropped, and the event is consumed.
			MotionEvent cancel = MotionEvent.obtain(event);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// The zoom applies on top of everything ImageView draws, the image matrix included.
		canvas.concat(mZoom);
		super.onDraw(canvas);
		canvas.restore();
	}

	/**
	 * Where the image is drawn now, zoom included.
	 */
	public Info getInfo() {
		// View to screen: the zoom is applied first, then the view's screen position.
		RectF rect = baseRect();
		mZoom.mapRect(rect);
		int[] location = new int[2];
		getLocationOnScreen(location);
		rect.offset(location[0], location[1]);
		return new Info(rect);
	}

	/**
	 * Shows the image at the place of info, then moves it to where the scale type puts it.
	 */
	public void animaFrom(Info info) {
		// The target is the unzoomed base, so any pinch zoom is dropped first.
		mZoom.reset();
		anima(toView(info), baseRect(), null);
	}

	/**
	 * Moves the image from where it is to the place of info; endAction runs at the end, after
	 * which the zoom is back to none.
	 */
	public void animaTo(Info info, Runnable endAction) {
		RectF from = baseRect();
		mZoom.mapRect(from);
		anima(from, toView(info), endAction);
	}

	private void anima(final RectF from, final RectF to, final Runnable endAction) {
		// Cancelling also fires onAnimationEnd, so an earlier endAction still runs and the zoom
		// resets before the new animation starts.
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		final RectF base = baseRect();
		// With no drawable or a zero-sized base, the division below would be by zero, so the end
		// runs at once.
		if (base.isEmpty()) {
			end(endAction);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(ANIMA_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				float left = from.left + (to.left - from.left) * t;
				float top = from.top + (to.top - from.top) * t;
				float sx = (from.width() + (to.width() - from.width()) * t)
						/ base.width();
				float sy = (from.height() + (to.height() - from.height()) * t)
						/ base.height();
				// Scale, then shift, so the base's corner lands on the interpolated corner: a base
				// at left 100 and width 200, with a target left of 0 and width 400, gives sx 2 and
				// an x shift of 0 - 200 = -200, which maps 100 to 0.
				mZoom.setScale(sx, sy);
				mZoom.postTranslate(left - base.left * sx, top - base.top * sy);
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				end(endAction);
			}
		});
		mAnimator.start();
	}

	/**
	 * endAction runs before the reset, while the image still sits at the target; the reset then
	 * returns it to its base place.
	 */
	private void end(Runnable endAction) {
		if (endAction != null) {
			endAction.run();
		}
		mZoom.reset();
		invalidate();
	}

	/**
	 * The image's rectangle in view coordinates as the scale type places it, without zoom.
	 */
	private RectF baseRect() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			// Drawable bounds mapped through the image matrix give the placement the scale type
			// chose; padding is added because the image matrix works inside it.
			rect.set(d.getBounds());
			getImageMatrix().mapRect(rect);
			rect.offset(getPaddingLeft(), getPaddingTop());
		}
		return rect;
	}

	private RectF toView(Info info) {
		RectF rect = new RectF(info.mImgRect);
		int[] location = new int[2];
		getLocationOnScreen(location);
		// Undoes the screen offset that getInfo adds.
		rect.offset(-location[0], -location[1]);
		return rect;
	}

	private float zoomScale() {
		float[] values = new float[9];
		mZoom.getValues(values);
		// Only the x scale is read; a pinch scales both axes alike, so it stands for the zoom.
		return values[Matrix.MSCALE_X];
	}
}
