package com.obsatra.android.birthdaycalendar.trail;

import android.content.Context;

import java.util.ArrayList;

/**
 * Grid cells of the export choices: the same rows as MoreListAdapter, each with its icon.
 */
public class GridListAdapter extends MoreListAdapter {

	public GridListAdapter(Context context, ArrayList<Integer> titles, ArrayList<Integer> icons) {
		super(context, titles, icons);
	}
}
