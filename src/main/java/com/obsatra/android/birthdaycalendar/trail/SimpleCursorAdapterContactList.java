package com.obsatra.android.birthdaycalendar.trail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Contact list over two parallel lists: each row shows the name in to[0] and its detail string
 * in to[1] of the given layout.
 */
public class SimpleCursorAdapterContactList extends ArrayAdapter<String> {
	private final int layout;
	private final ArrayList<String> details;
	private final int[] to;

	public SimpleCursorAdapterContactList(Context context, int layout, ArrayList<String> names,
			ArrayList<String> details, String[] from, int[] to) {
		super(context, layout, names);
		this.layout = layout;
		this.details = details;
		this.to = to;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		((TextView) convertView.findViewById(to[0])).setText(getItem(position));
		((TextView) convertView.findViewById(to[1])).setText(details.get(position));
		return convertView;
	}
}
