/*
 * Backs a list view with the caller's list of maps, building each row in code the first time and
 * reusing it afterwards. insertItem and removeItem change that shared list and call
 * notifyDataSetChanged so the list view redraws.
 */
package com.leo.jg270.Controler.jgremoter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * File list rows: an icon (child 0) and the file name (child 1) in a RelativeLayout. Each item is
 * a map with "name" and "path".
 */
public class MyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * This is the caller's own list, not a copy, so changes made on either side show in the rows.
	 */
	private ArrayList<HashMap<String, Object>> list;

	public MyAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void insertItem(HashMap<String, Object> item) {
		list.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(HashMap<String, Object> item) {
		// remove(Object) uses HashMap equality, so the first map with equal entries is removed,
		// which need not be the same instance.
		list.remove(item);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row still has the icon at child 0 and the name at child 1, as built below.
		RelativeLayout row = (RelativeLayout) convertView;
		if (row == null) {
			row = new RelativeLayout(context);
			// 8 dp converted to pixels: at density 2 the padding is 16 px.
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			ImageView icon = new ImageView(context);
			// The RIGHT_OF rule needs the icon to have an id; generateViewId gives one that is
			// unique in the app.
			icon.setId(View.generateViewId());
			// Added first so it is child 0; the code below reads the children by index.
			row.addView(icon);
			TextView name = new TextView(context);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, icon.getId());
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.leftMargin = pad;
			row.addView(name, lp);
		}
		// Only a name ending in .jpeg, in any case, gets the gallery icon; every other name gets
		// the play icon, so a.JPEG shows the gallery and a.mjpg shows play.
		String fileName = (String) list.get(position).get("name");
		((ImageView) row.getChildAt(0)).setImageResource(fileName.toLowerCase().endsWith(".jpeg")
				? android.R.drawable.ic_menu_gallery : android.R.drawable.ic_media_play);
		((TextView) row.getChildAt(1)).setText(fileName);
		return row;
	}
}
