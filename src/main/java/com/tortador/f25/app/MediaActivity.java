/*
 * Lists the files in the "FVP" folders of internal and external storage in a grid, opens photos in
 * a zoomable viewer, starts video playback, and deletes a chosen set of files. Each onResume runs
 * FileTask, which scans both folders off the UI thread and collects every ".jpg" path before any
 * other path. It records the photo count in bmpSize and refills the application's video list, then
 * rebuilds the adapter's entries. A long click turns on a selection mode where taps toggle entries
 * and selectNum counts them; confirmed deletes remove files and entries, then a handler message
 * ends the mode. Photo browsing depends on photos occupying indexes 0 to bmpSize-1.
 */
package com.tortador.f25.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortador.f25.TachApplication;
import com.tortador.f25.bmscale.Info;
import com.tortador.f25.bmscale.PhotoView;
import com.tortador.f25.model.DevMountInfo;
import com.tortador.f25.model.PhotoInfo;
import com.tortador.f25.util.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.leo.jg270.Controler.jgremoter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One click handler serves the header, selection bar and viewer arrow buttons, dispatched by view
 * id in onClick.
 */
public class MediaActivity extends Activity implements View.OnClickListener {

	private TextView titleTv;
	private TextView selectTv;
	private TextView nothingTv;
	private TextView numberTv;
	private ImageView preImg;
	private ImageView nextImg;
	private LinearLayout backLayout;
	private LinearLayout selectAllLayout;
	private LinearLayout cancelLayout;
	private LinearLayout delectLayout;
	private LinearLayout searchLayout;
	private RelativeLayout handlerLayout;
	private RelativeLayout controlLayout;
	private GridView gridView;
	/**
	 * True while selection mode is on; only longClickVisible flips it.
	 */
	private boolean isLongClick;
	/**
	 * Tracks whether select-all last selected everything; longClickVisible resets it to false.
	 */
	private boolean isAll;
	private ListAdapter listAdapter;
	/**
	 * This same list object is handed to the adapter in initView, so setPathList refills it in
	 * place.
	 */
	private List<PhotoInfo> photoInfos;
	private static final String TAG = "MediaActivity";
	/**
	 * Filled by FileTask on its background thread and read in onPostExecute; photo paths come
	 * first, then all other files.
	 */
	private ArrayList<String> arrayList;
	/**
	 * Count of selected entries; deleting is refused while it is below 1.
	 */
	private int selectNum;
	private TachApplication tachApp;
	private AlphaAnimation in = new AlphaAnimation(0, 1);
	private AlphaAnimation out = new AlphaAnimation(1, 0);
	private View mParent, mBg;
	/**
	 * Taken from a freshly built PhotoView when a photo opens and passed to both animaFrom and
	 * animaTo.
	 */
	private Info mInfo;
	private PhotoView mPhotoView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		// The layout must be set before initView looks up its views, and titleTv only exists after
		// initView.
		setContentView(R.layout.activity_media);
		tachApp = TachApplication.getInstance();
		arrayList = new ArrayList<String>();
		initView();
		Fresco.initialize(this);
		titleTv.setText("FVP");
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Rescans on every return to the foreground, so files changed while another screen was
		// shown are picked up.
		new FileTask().execute();
	};

	private void initView() {
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		handlerLayout = (RelativeLayout) findViewById(R.id.handler_layout);
		selectAllLayout = (LinearLayout) findViewById(R.id.select_all_layout);
		selectAllLayout.setOnClickListener(this);
		cancelLayout = (LinearLayout) findViewById(R.id.cancel_layout);
		cancelLayout.setOnClickListener(this);
		delectLayout = (LinearLayout) findViewById(R.id.delect_layout);
		delectLayout.setOnClickListener(this);
		controlLayout = (RelativeLayout) findViewById(R.id.control_layout);
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);

		titleTv = (TextView) findViewById(R.id.title_tv);
		selectTv = (TextView) findViewById(R.id.select_all_tv);
		nothingTv = (TextView) findViewById(R.id.nothing_tv);
		preImg = (ImageView) findViewById(R.id.pre_img);
		preImg.setOnClickListener(this);
		nextImg = (ImageView) findViewById(R.id.next_img);
		nextImg.setOnClickListener(this);
		numberTv = (TextView) findViewById(R.id.number_tv);

		// Both background fades last 100 ms.
		in.setDuration(100);
		out.setDuration(100);
		out.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding mBg once the fade-out ends stops it snapping back to full opacity, since
				// the animation does not hold its final alpha.
				mBg.setVisibility(View.INVISIBLE);
			}
		});
		mParent = findViewById(R.id.parent);
		mBg = findViewById(R.id.bg);
		mPhotoView = (PhotoView) findViewById(R.id.img);
		mPhotoView.setScaleType(ImageView.ScaleType.FIT_START);

		// The adapter starts with the empty photoInfos list, so the grid is empty until the first
		// scan finishes.
		listAdapter = new ListAdapter(this);
		photoInfos = new ArrayList<PhotoInfo>();
		listAdapter.setArrayList(photoInfos);
		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setAdapter(listAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In selection mode a tap flips the entry and moves selectNum by one; selecting
				// two entries and then deselecting one leaves it at 1.
				if (isLongClick) {
					listAdapter.getItem(position).setSelect();
					selectNum = listAdapter.getItem(position).isSelect() ? selectNum + 1
							: selectNum - 1;
					listAdapter.notifyDataSetChanged();
				} else {
					// Stored so the previous and next arrows step from the photo that was opened.
					currentPosition = position;
					String path = listAdapter.getItem(position).getPath();
					Log.d(TAG, "onItemClick");
					// Because photos sit at the front of the list, position is also the photo
					// index; opening the third of 5 photos shows "3/5".
					if (path.endsWith("jpg")) {
						mInfo = new PhotoView(MediaActivity.this).getInfo();
						mBg.startAnimation(in);
						mBg.setVisibility(View.VISIBLE);
						numberTv.setText((position + 1) + "/" + bmpSize);
						controlLayout.setVisibility(View.VISIBLE);
						// The full-size file is decoded on the UI thread.
						bm = BitmapFactory.decodeFile(path);
						mPhotoView.setImageDrawable(new BitmapDrawable(bm));
						mPhotoView.animaFrom(mInfo);// 设置动画和过渡方式
						mParent.setVisibility(View.VISIBLE);
					} else if (path.endsWith("mp4")) {

						// The video path is handed over through the application object rather than
						// through the intent.
						tachApp.setFilePath(path);
						Intent intent = new Intent(MediaActivity.this,
								MainPlayActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "onItemLongClick:");
				// Each long click toggles selection mode; returning true consumes the event so the
				// item click does not fire as well.
				longClickVisible();
				return true;
			}
		});

		mPhotoView.enable();
		mPhotoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(TAG, "mPhotoView onClick");
				// Closing the viewer fades the background, hides the arrows and counter, and only
				// hides mParent once the return animation calls back.
				mBg.startAnimation(out);
				controlLayout.setVisibility(View.INVISIBLE);
				mPhotoView.animaTo(mInfo, new Runnable() {

					@Override
					public void run() {
						mParent.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Toggles selection mode and, either way, clears every selection, selectNum and isAll, so the
	 * mode always starts and ends with nothing selected.
	 */
	public void longClickVisible() {
		isLongClick = !isLongClick;
		selectNum = 0;
		// The selection bar and the back button swap visibility, so only one of them shows at a
		// time.
		handlerLayout.setVisibility(isLongClick ? View.VISIBLE
				: View.INVISIBLE);
		selectTv.setText(R.string.select_all);
		isAll = false;
		backLayout.setVisibility(isLongClick ? View.INVISIBLE
				: View.VISIBLE);
		listAdapter.setSelectAll(false);
		listAdapter.setLongClick(isLongClick);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves selection mode, then closes an open photo viewer, and only finishes
		// the activity when neither applies.
		if (isLongClick) {
			longClickVisible();
		} else if (mParent.getVisibility() == View.VISIBLE) {
			mBg.startAnimation(out);
			mPhotoView.animaTo(mInfo, new Runnable() {

				@Override
				public void run() {
					mParent.setVisibility(View.GONE);
				}
			});
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.select_all_layout:
			// selectNum is set to the whole count or to 0 so it matches the flags; with 8 entries,
			// select-all gives 8.
			isAll = !isAll;
			selectNum = isAll ? listAdapter.getCount() : 0;
			listAdapter.setSelectAll(isAll);
			listAdapter.notifyDataSetChanged();
			selectTv
					.setText(isAll ? R.string.select_no : R.string.select_all);
			break;
		case R.id.cancel_layout:
			longClickVisible();
			break;
		case R.id.delect_layout:
			// The confirmation dialog only appears when at least one entry is selected.
			if (selectNum < 1) {
				ToastUtil.makeText(MediaActivity.this,
						R.string.select_someone, 1500).show();
			} else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.tip)
						.setMessage(
								getResources().getString(
										R.string.is_delected_file))
						.setPositiveButton(R.string.submit,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// After a removal i is stepped back so the entry that
										// shifted into slot i is checked too; when deleting
										// entries 2 and 3 of 5, old entry 3 moves to slot 2 and is
										// still examined.
										for (int i = 0; i < listAdapter
												.getCount(); i++) {
											if (listAdapter.getItem(i)
													.isSelect()) {
												File file = new File(
														listAdapter.getItem(i)
																.getPath());
												// Only entries whose file is deleted are removed
												// from the list; a selected entry whose file is
												// missing or cannot be deleted stays selected.
												if (file.exists() && file.delete()) {
													// photos sit at the front of the list; keep their count in step
													if (listAdapter.getItem(i).getPath().contains(".jpg")) {
														// Decrementing keeps bmpSize equal to the number of
														// photos still at the front, which bounds the
														// viewer's arrows and counter.
														bmpSize--;
													}
													// The deleted path is dropped from the application's
													// video list too, keeping that list in step with the
													// grid.
													tachApp.getVideoPath()
															.remove(listAdapter
																	.getItem(i)
																	.getPath());
													listAdapter.remove(i);
													i--;
												}
											}
										}
										// The message is handled after this click returns, then it
										// leaves selection mode and shows the empty notice if
										// nothing is left.
										mediaHandler.sendEmptyMessage(MSG_UPDATA);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
			}
			break;
		case R.id.pre_img:
			// Stops at index 0, the first photo.
			if (currentPosition - 1 != -1) {
				currentPosition--;
				String path = listAdapter.getItem(currentPosition).getPath();
				Log.d(TAG, "pre_img onClick" + path);
				bm = BitmapFactory.decodeFile(path);
				mPhotoView.setImageDrawable(new BitmapDrawable(bm));
				numberTv.setText((currentPosition + 1) + "/" + bmpSize);
				mPhotoView.animaFrom(mInfo);
			}
			break;
		case R.id.next_img:
			// Stops at index bmpSize-1, the last photo, so the viewer never steps onto a video
			// entry.
			if (currentPosition + 1 != bmpSize) {
				currentPosition++;
				String path = listAdapter.getItem(currentPosition).getPath();
				Log.d(TAG, "next_img onClick" + path);
				bm = BitmapFactory.decodeFile(path);
				mPhotoView.setImageDrawable(new BitmapDrawable(bm));
				numberTv.setText((currentPosition + 1) + "/" + bmpSize);
				mPhotoView.animaFrom(mInfo);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * onPreExecute shows the searching indicator, doInBackground scans, and onPostExecute loads
	 * the results into the adapter.
	 */
	class FileTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			Log.d(TAG, "doInBackground");
			File file = null;
			File[] files = null;
			int i;
			DevMountInfo devMountInfo = DevMountInfo.getInstance(MediaActivity.this);
			// The shared path list is cleared and refilled here, on the background thread.
			arrayList.clear();

			ArrayList<File> bmpList = new ArrayList<File>();
			ArrayList<File> mp4List = new ArrayList<File>();
			// Each storage that is available adds the contents of its own FVP folder; a missing or
			// unreadable folder adds nothing.
			if (DevMountInfo.internalAvailable()
					|| DevMountInfo.externalAvailable()) {
				if (DevMountInfo.internalAvailable()) {
					file = new File(devMountInfo.getInternalPath()
							+ File.separator + "FVP");
					if (file != null && file.listFiles() != null) {
						files = file.listFiles();
						for (i = 0; i < files.length; i++) {
							Log.d(TAG,
									"internalAvailable:"
											+ files[i].getAbsolutePath());
							// Any path containing ".jpg" counts as a photo; every other entry goes
							// to the second list.
							if (files[i].getAbsolutePath().contains(".jpg")) {
								bmpList.add(files[i]);
							} else {
								mp4List.add(files[i]);
							}
						}
					}
				}

				if (DevMountInfo.externalAvailable()) {
					file = new File(devMountInfo.getExternalPath()
							+ File.separator + "FVP");
					if (file != null && file.listFiles() != null) {
						files = file.listFiles();
						Log.e(TAG, "externalAvailable:" + files.length);
						for (i = 0; i < files.length; i++) {
							if (files[i].getAbsolutePath().contains(".jpg")) {
								bmpList.add(files[i]);
							} else {
								mp4List.add(files[i]);
							}
						}
					}
				}
			}
			// Photos are appended first, so indexes 0 to bmpSize-1 of the grid are photos.
			for (i = 0; i < bmpList.size(); i++) {
				arrayList.add(bmpList.get(i).getAbsolutePath());
			}
			bmpSize = bmpList.size();
			// The application's video list is replaced with this scan's non-photo paths.
			tachApp.getVideoPath().clear();
			for (i = 0; i < mp4List.size(); i++) {
				arrayList.add(mp4List.get(i).getAbsolutePath());
				tachApp.getVideoPath().add(mp4List.get(i).getAbsolutePath());
			}
			Log.e(TAG, "clear:" + arrayList.size());
			bmpList.clear();
			mp4List.clear();
			// The total count tells onPostExecute whether to show the empty notice.
			return arrayList.size();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The rescan drops every selection, so selection mode is left as well.
			if (isLongClick) {
				longClickVisible();
			}
			// With no files, the grid is emptied and the empty notice replaces the searching
			// indicator.
			if (result > 0) {
				Log.e(TAG, "listAdapter");
				listAdapter.setPathList(arrayList);
				listAdapter.notifyDataSetChanged();
				nothingTv.setVisibility(View.INVISIBLE);
				searchLayout.setVisibility(View.INVISIBLE);
			} else {
				Log.e(TAG, "nothingTv setVisibility");
				listAdapter.setPathList(arrayList);
				listAdapter.notifyDataSetChanged();
				nothingTv.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			nothingTv.setVisibility(View.INVISIBLE);
			searchLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sent after a delete.
	 */
	protected static final int MSG_UPDATA = 0;
	/**
	 * Runs on the main thread and handles the post-delete update.
	 */
	private Handler mediaHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATA:
				Log.d(TAG, "");
				// Deletes happen only in selection mode, so this call leaves it and clears any
				// leftover selection.
				longClickVisible();
				if (listAdapter.getCount() < 1) {
					nothingTv.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		};

	};

	/**
	 * Pages through a list of ImageViews, with each page keyed by the view itself, so
	 * isViewFromObject compares identity.
	 */
	class GuidePageAdapter extends PagerAdapter {

		private Context context;
		private ArrayList<ImageView> mView;

		public GuidePageAdapter(Context c) {
			this.context = c;
		}

		/**
		 * Only this constructor sets mView, which getCount, instantiateItem and destroyItem all
		 * read.
		 */
		public GuidePageAdapter(ArrayList<ImageView> mView) {
			this.mView = mView;
		}

		@Override
		public int getCount() {
			return mView.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mView.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mView.get(position));
			return mView.get(position);
		}
	}

	// ----------------------------adapter方法-----------------------------

	class ListAdapter extends BaseAdapter {

		/**
		 * Controls whether each cell shows its selection frame.
		 */
		private boolean mIsLongCLick;
		private List<PhotoInfo> arrayList = new ArrayList<PhotoInfo>();
		private Context context;

		public ListAdapter(Context c) {
			super();
			this.context = c;
		}

		public void setLongClick(boolean isLongCLick) {
			this.mIsLongCLick = isLongCLick;
		}

		public void setArrayList(List<PhotoInfo> list) {
			// Keeps a reference to the caller's list rather than a copy, so later changes through
			// either side are shared.
			this.arrayList = list;
		}

		public void setSelectAll(boolean isSelectAll) {
			for (int i = 0; i < arrayList.size(); i++) {
				arrayList.get(i).setSelect(isSelectAll);
			}
		}

		/**
		 * Builds a new PhotoInfo for every path, so selection state from before a rescan is lost.
		 */
		public void setPathList(ArrayList<String> arrayList) {
			this.arrayList.clear();
			for (int i = 0; i < arrayList.size(); i++) {
				PhotoInfo photoInfo = new PhotoInfo();
				photoInfo.setPath(arrayList.get(i));
				this.arrayList.add(photoInfo);
			}
		}

		public List<PhotoInfo> getArrayList() {
			return this.arrayList;
		}

		/**
		 * Later entries shift down by one, which the delete loop relies on when it steps its index
		 * back.
		 */
		public void remove(int position) {
			arrayList.remove(position);
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public PhotoInfo getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new cell is inflated only when there is no view to recycle; otherwise its holder
			// is fetched from the view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_download_list, parent, false);
				viewHolder = new ViewHolder(convertView);
			} else {
				viewHolder = ViewHolder.getFromView(convertView);
			}

			viewHolder.render(getItem(position), mIsLongCLick);
			return convertView;
		}
	}

	// ----------------------------viewHolder方法-----------------------------

	private static class ViewHolder {
		ImageView play;
		ImageView seletImg;
		SimpleDraweeView photoView;

		public ViewHolder(View view) {
			play = (ImageView) view.findViewById(R.id.play);
			photoView = (SimpleDraweeView) view.findViewById(R.id.title_img);
			seletImg = (ImageView) view.findViewById(R.id.selet_img);
		}

		/**
		 * When the view's tag is not a ViewHolder, a new holder is built by looking up the child
		 * views again.
		 */
		public static ViewHolder getFromView(View view) {
			Object tag = view.getTag();
			if (!(tag instanceof ViewHolder)) {
				return new ViewHolder(view);
			}
			return (ViewHolder) tag;
		}

		public void render(PhotoInfo item, boolean isLongClick) {
			photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The path is loaded as a file URI.
			Uri uri = Uri.parse("file://" + item.getPath());
			photoView.setImageURI(uri);

			// Photos hide the play icon and mp4 files show it.
			if (item.getPath().endsWith("jpg")) {
				play.setVisibility(View.INVISIBLE);
			} else if (item.getPath().endsWith("mp4")) {
				play.setVisibility(View.VISIBLE);
			}
			// The frame reflects the selection, but it is only visible in selection mode.
			seletImg.setImageResource(item.isSelect() ? R.drawable.frame1z
					: R.drawable.frame0z);
			seletImg.setVisibility(isLongClick ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Last bitmap decoded for the viewer; each newly shown photo replaces it.
	 */
	private Bitmap bm;
	/**
	 * Index of the photo shown in the viewer, set on open and moved by the arrows.
	 */
	private int currentPosition = 0;
	/**
	 * Number of photos at the front of the list; FileTask sets it and each deleted photo lowers it
	 * by one.
	 */
	private int bmpSize = 0;

}
