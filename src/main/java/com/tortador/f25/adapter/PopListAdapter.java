/*
 * Shows a list of path strings by file name, in rows inflated from item_popup_list, and marks the
 * row at selectedItem with the playing image. The setters replace the list and the selection
 * without notifying, so the list view shows the change only after notifyDataSetChanged or a
 * redraw.
 */
package com.tortador.f25.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortador.f25.util.StringUtil;
import com.leo.jg270.Controler.jgremoter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the player's popup list: the file name of each path, with the playing one marked.
 */
public class PopListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> arrayList = new ArrayList<String>();
	/**
	 * -1 matches no row, so nothing is marked.
	 */
	private int selectedItem = -1;

	public PopListAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void setArrayList(List<String> list) {
		// Keeps the caller's list itself, not a copy.
		this.arrayList = list;
	}

	public void setSelectedItem(int position) {
		this.selectedItem = position;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public String getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_popup_list, parent,
					false);
		}
		((TextView) convertView.findViewById(R.id.name_tv)).setText(StringUtil
				.getName(getItem(position)));
		// Set either way because rows are reused; INVISIBLE keeps the image's space, so the names
		// stay lined up.
		convertView.findViewById(R.id.playing_img).setVisibility(
				position == selectedItem ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
