/*
 * Copies the rectangle it is given, so later changes to that rectangle don't move the stored
 * place; only code in bmscale can build or read one.
 */
package com.tortador.f25.bmscale;

import android.graphics.RectF;

/**
 * Where a PhotoView's image is drawn, in screen coordinates; PhotoView animates its image from
 * and to such a rectangle.
 */
public class Info {
	final RectF mImgRect = new RectF();

	Info(RectF imgRect) {
		mImgRect.set(imgRect);
	}
}
