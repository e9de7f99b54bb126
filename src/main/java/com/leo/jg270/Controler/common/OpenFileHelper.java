/*
 * Builds an ACTION_VIEW intent for a local file, with a type worked out from the file's path, and
 * starts whichever activity the system picks for it.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.leo.jg270.Controler.jgremoter.ReviewActivity;

import java.io.File;

/**
 * Opens a file in whatever app handles its type.
 */
public class OpenFileHelper {
	public static void openFile(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Only the path string goes to ReviewActivity.getFileUriString, so the file's name, not
		// its contents, decides the type the receiving app is chosen by.
		intent.setDataAndType(Uri.fromFile(file), ReviewActivity.getFileUriString(file.getPath()));
		context.startActivity(intent);
	}
}
