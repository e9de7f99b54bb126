/*
 * Lists every file found below Singleton.SAVE_ROOT_PATH and opens the one tapped. displayFileList
 * walks the tree on a background thread with gerAllFileBy, turns each file into a map with "name"
 * and "path", and posts a MyAdapter to the handler, which installs it on the UI thread. A long
 * press offers delete, which removes the file and its row. Refresh first connects the
 * MediaScannerConnection; onMediaScannerConnected clicks Refresh again, and the second pass asks
 * the scanner to scan each .jpeg file from the last listing.
 */
package com.leo.jg270.Controler.jgremoter;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.leo.jg270.Controler.common.OpenFileHelper;
import com.leo.jg270.Singleton;
import com.zh_weir.videoplayer.VideoPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ReviewActivity extends Activity {

	/**
	 * Starting directory for every listing.
	 */
	public String root = Singleton.SAVE_ROOT_PATH;
	ListView fileView;
	/**
	 * Replaced in one assignment by the listing thread after it is filled; Refresh reads whatever
	 * list is current.
	 */
	private ArrayList<File> filesArrayList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Media File List");

		LinearLayout mainView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.review_filelist, null);
		Button btnRefresh = (Button) mainView.findViewById(R.id.refresh);
		fileView = (ListView) mainView.findViewById(R.id.listView1);
		setContentView(mainView);

		fileView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each row is a map built in displayFileList; its "path" entry is what gets
				// opened.
				MyAdapter ma = (MyAdapter) parent.getAdapter();
				@SuppressWarnings("unchecked")
				String fileNameString = (String) ((HashMap<String, Object>) ma
						.getItem((int) id)).get("path");
				openPath(fileNameString);

			}
		});
		fileView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("Edit");
				menu.add(getString(R.string.main_list_menu_option_del));
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Files can only be scanned once the scanner has connected: onMediaScannerConnected
				// clicks Refresh again then.
				if (!mediaScanner.isConnected()) {
					mediaScanner.connect();
					return;
				}
				// Nothing to scan before the first listing completes or when the tree held no
				// files.
				if (filesArrayList == null || filesArrayList.size() < 1)
					return;
				for (File f : filesArrayList) {
					// Matching is case-insensitive and exact, so "IMG.JPEG" is scanned but
					// "img.jpg" is not.
					if (f.getAbsolutePath().toLowerCase().endsWith(".jpeg")) {
						mediaScanner.scanFile(f.getAbsolutePath(),
								"image/jpeg");
					}
				}
			}
		});

		displayFileList(root);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The delete item was added without an id, so it is recognised by its title text.
		if (item.toString().equals(
				getString(R.string.main_list_menu_option_del))) {
			MyAdapter ma = (MyAdapter) fileView.getAdapter();
			HashMap<String, Object> fileItem = (HashMap<String, Object>) ma
					.getItem(itemInfo.position);
			String fileNameString = (String) fileItem.get("path");

			File fileItemFile = new File(fileNameString);
			// The row is removed from the adapter right after the file, with the same map object
			// used as the key.
			fileItemFile.delete();
			((MyAdapter) fileView.getAdapter()).removeItem(fileItem);
		}
		return super.onContextItemSelected(item);
	}

	public static final int MSG_UPDATE = 1;
	public static final int MSG_INSERT = 6;
	public static final int MSG_DELETE = 8;

	public void openPath(String fileNameString) {
		File subFile = new File(fileNameString);
		if (subFile.isDirectory()) {
			displayFileList(subFile.getAbsolutePath());
		} else {
			openFileWithSelectOpener(fileNameString);
		}
	}

	protected void displayFileList(final String pathString) {
		new Thread() {
			public void run() {
				// The walk always starts at root.
				File nowFile = new File(root);
				// The list is filled before it is handed on, as Refresh may read it at any time.
				ArrayList<File> found = new ArrayList<File>();
				// If the walk throws, the list keeps whatever files were collected before the
				// failure.
				try {
					gerAllFileBy(found, nowFile);
				} catch (Throwable e) {
				}
				filesArrayList = found;
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < filesArrayList.size(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", filesArrayList.get(i).getName());
					map.put("path", filesArrayList.get(i).getPath());
					list.add(map);
				}

				MyAdapter adapter = new MyAdapter(ReviewActivity.this,
						list);
				// The adapter is built off the UI thread but only attached to the ListView inside
				// handleMessage.
				handler.sendMessage(handler.obtainMessage(MSG_UPDATE,
						adapter));
			}
		}.start();
	}

	/**
	 * Runs on the UI thread; MSG_INSERT and MSG_DELETE change single rows of the adapter already
	 * in place.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATE:
				fileView.setAdapter((MyAdapter) msg.obj);
				break;
			case MSG_INSERT:
				((MyAdapter) fileView.getAdapter())
						.insertItem((HashMap<String, Object>) msg.obj);
				break;
			case MSG_DELETE:
				((MyAdapter) fileView.getAdapter())
						.removeItem((HashMap<String, Object>) msg.obj);
				break;
			}
		}
	};

	public void openFileWithSelectOpener(String pathString) {
		if (pathString.endsWith("")) {
			Intent intent = new Intent(this, MjpegSample.class);
			intent.putExtra("file", pathString);
			startActivity(intent);
		} else if (pathString.endsWith("")) {
			Intent it = new Intent(this, VideoPlayerActivity.class);
			it.putExtra("CHOOSE", pathString);
			startActivity(it);
		} else
			OpenFileHelper.openFile(this, new File(pathString));
	}

	/**
	 * Depth-first walk that appends only regular files, in listFiles order, with a subdirectory's
	 * files placed where that directory appears; for example root holding a.jpeg and dir d with b
	 * gives [a.jpeg, d/b] when listed in that order. An unreadable directory (null listing) or a
	 * start that is not a directory adds nothing.
	 */
	public static void gerAllFileBy(ArrayList<File> filesArrayList, File curfile)
			throws Throwable {
		if (curfile.isDirectory()) {
			File curfiles[] = curfile.listFiles();
			if (curfiles == null)
				return;
			for (File files : curfiles) {
				if (files.isFile()) {
					filesArrayList.add(files);
				} else if (files.isDirectory()) {
					gerAllFileBy(filesArrayList, files);
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Built at field initialisation with the activity as context; it stays disconnected until the
	 * first Refresh.
	 */
	final MediaScannerConnection mediaScanner = new MediaScannerConnection(
			this, new MediaScannerConnection.MediaScannerConnectionClient() {
				@Override
				public void onMediaScannerConnected() {
					// Re-runs Refresh now that the connection is up, so the scan actually happens.
					if (mediaScanner.isConnected())
						findViewById(R.id.refresh).callOnClick();
				}

				@Override
				public void onScanCompleted(String path, Uri uri) {
				}
			});

	@Override
	protected void onDestroy() {
		// Releases the scanner connection before the activity is torn down.
		mediaScanner.disconnect();
		super.onDestroy();
	}

	public static String getFileUriString(String path) {
		String[] audioString = { "", "", "", "", "", "" };
		String[] textString = { ".txt", ".log", "", ".ini", "", ".xml" };
		String[] imageString = { ".jpg", ".gif", ".bmp", ".png" };
		String[] apkString = { ".apk" };
		String[] videoString = { "", "", "", "", "", "", "", "" };
		File file = new File(path);
		for (String as : audioString) {
			if (file.getAbsolutePath().toLowerCase().endsWith(as))
				return "audio/*";
		}
		for (String as : textString) {
			if (file.getAbsolutePath().toLowerCase().endsWith(as))
				return "text/*";
		}
		for (String as : imageString) {
			if (file.getAbsolutePath().toLowerCase().endsWith(as))
				return "image/*";
		}
		for (String as : videoString) {
			if (file.getAbsolutePath().toLowerCase().endsWith(as))
				return "video/*";
		}
		for (String as : apkString) {
			if (file.getAbsolutePath().toLowerCase().endsWith(as))
				return "application/vnd.android.package-archive";
		}
		return "*/*";
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back finishes this screen and reports the key as handled; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
