/*
 * Shows a list of string-resource titles as black 18-size text rows with 24 pixels of padding,
 * each built fresh on every getView call. An icon is drawn only for positions the icon list
 * reaches, so that list may be shorter than the titles.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One row per string id, with the icon of the same position when the icon list has one.
 */
public class MoreListAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<Integer> titles;
	private final ArrayList<Integer> icons;

	public MoreListAdapter(Context context, ArrayList<Integer> titles, ArrayList<Integer> icons) {
		this.context = context;
		this.titles = titles;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = new TextView(context);
		row.setText(titles.get(position));
		row.setTextSize(18);
		row.setPadding(24, 24, 24, 24);
		row.setTextColor(Color.BLACK);
		// Positions past the end of the icon list get text only; the drawable goes in the top
		// slot, so the icon sits above the title.
		if (position < icons.size()) {
			row.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position), 0, 0);
		}
		return row;
	}
}
