/*
 * Builds and shows an AlertDialog on the main thread, right away when already there and by a post
 * otherwise. The OK button has no listener, so it only closes the box.
 */
package com.leo.jg270.Controler.jgremoter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A message box with an OK button. Callers on other threads get it shown on the main thread.
 */
public class CustomDialog {
	private Context context;

	public CustomDialog(Context context) {
		this.context = context;
	}

	public void ShowOK(final String title, final String msg) {
		Runnable show = new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		};
		// Views may only be created on the main thread, which is why other threads post.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}
}
