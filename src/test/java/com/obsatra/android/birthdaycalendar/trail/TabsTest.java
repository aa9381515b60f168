/*
 * Exercises the tabbed main screen. Each test stores events through Birthdays, opens TabView, and
 * reaches a tab's fragment by its fragment tag. Grid cells and list rows are checked by rendering
 * adapter views directly rather than scrolling. Dates use the current month and the next one, so
 * the expected marks and rows hold whatever day the tests run. The tests cover day marks and month
 * paging, list ages and deletion, the event dialog's SMS and contact-pick paths, and each calendar
 * theme.
 */
package com.obsatra.android.birthdaycalendar.trail;

import static com.obsatra.android.birthdaycalendar.trail.Birthdays.column;
import static com.obsatra.android.birthdaycalendar.trail.Birthdays.count;
import static com.obsatra.android.birthdaycalendar.trail.Birthdays.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * Zero-based, as Calendar.MONTH is. nextMonth wraps, so December (11) gives 0.
	 */
	final int month = Calendar.getInstance().get(Calendar.MONTH);
	final int nextMonth = (month + 1) % 12;

	static TabView openTabs() {
		return Robolectric.buildActivity(TabView.class).setup().get();
	}

	/**
	 * Pages are looked up by the tag "f" plus their position. The cast is unchecked, and the
	 * result is null if that page has not been created.
	 */
	static <T extends Fragment> T page(TabView tabs, int position) {
		return (T) tabs.getSupportFragmentManager().findFragmentByTag("f" + position);
	}

	/**
	 * Each cell is rendered fresh and counts as marked when its event indicator has a background.
	 * The day is the tag's text before the first '-', so a tag of "20-<month>-…" yields 20.
	 */
	private List<Integer> markedDays(GridView grid) {
		List<Integer> days = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (cell.findViewById(R.id.event_indicator).getBackground() != null) {
				days.add(Integer.parseInt(cell.getTag().toString().split("-")[0]));
			}
		}
		return days;
	}

	private String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void calendarMarksDaysListsATappedDayAndMovesMonths() {
		store("Anna", 1990, month, 10, true, "");
		store("Ben", 1980, month, 20, false, "");
		store("Cara", 2000, nextMonth, 5, true, "");
		CalendarStyleFragment calendar = page(openTabs(), TabView.calendarPosition);
		View root = calendar.getView();
		GridView grid = root.findViewById(R.id.calendar);
		assertEquals(7, ((GridView) root.findViewById(R.id.calendar_day_names)).getAdapter().getCount());
		// Only the current month's days, 10 and 20, are marked. Cara's day, in the next month, is
		// not.
		assertEquals(Arrays.asList(10, 20), markedDays(grid));

		ListAdapter cells = grid.getAdapter();
		for (int i = 0; i < cells.getCount(); i++) {
			View cell = cells.getView(i, null, grid);
			// Matching both the day and the month in the tag picks the 20th of the shown month
			// rather than a same-numbered day of a neighbouring month.
			if (cell.getTag().toString().startsWith("20-" + month + "-")) {
				// The click lists that day's events. The long click starts AddEvent with a "date"
				// extra whose day must come back as 20.
				grid.performItemClick(cell, i, i);
				grid.getOnItemLongClickListener().onItemLongClick(grid, cell, i, i);
				break;
			}
		}
		ListView events = root.findViewById(R.id.event_list);
		assertEquals(1, events.getAdapter().getCount());
		assertEquals("Ben Test", rowText(events, 0, R.id.item_title));
		Intent addOnDay = shadowOf(calendar.getActivity()).getNextStartedActivity();
		assertEquals(AddEvent.class.getName(), addOnDay.getComponent().getClassName());
		assertEquals(20, new DateSerializer(Long.parseLong(addOnDay.getStringExtra("date"))).getDay());

		// Paging forward shows only the next month's mark (5). Paging back restores 10 and 20.
		root.findViewById(R.id.nextMonth).performClick();
		assertEquals(Utils.getMonthAsString(nextMonth, calendar.getContext()),
				((TextView) root.findViewById(R.id.currentMonth)).getText().toString());
		assertEquals(Arrays.asList(5), markedDays((GridView) root.findViewById(R.id.calendar)));
		root.findViewById(R.id.prevMonth).performClick();
		assertEquals(Arrays.asList(10, 20), markedDays((GridView) root.findViewById(R.id.calendar)));
	}

	@Test
	public void listTabShowsAgesOnlyWithAYearAndDeletes() {
		long anna = store("Anna", 1990, month, 10, true, "");
		store("Ben", 1980, month, 20, false, "");
		store("Cara", 2000, nextMonth, 5, true, "");
		TabView tabs = openTabs();
		ListView rows = page(tabs, TabView.listPosition).getView().findViewById(R.id.event_list);
		// Cara, stored in the next month, is not among the rows.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("Anna Test", rowText(rows, 0, R.id.item_title));
		// Anna, stored with true, shows an age in years. Ben, stored with false, does not.
		assertTrue(rowText(rows, 0, R.id.description).contains("years"));
		assertFalse(rowText(rows, 1, R.id.description).contains("years"));

		// Deletion goes through the calendar page's context handler, using a menu item carrying
		// Anna's id.
		page(tabs, TabView.calendarPosition).onContextItemSelected(Birthdays.contextItem(R.id.context_delete, anna));
		assertEquals(0, count("_id = " + anna));
	}

	@Test
	public void eventDialogOffersWhatTheEventHasAndPicksAMissingNumber() {
		long anna = store("Anna", 1990, month, 10, true, "555-0100");
		long ben = store("Ben", 1980, month, 20, false, "");
		TabView tabs = openTabs();
		ListView rows = page(tabs, TabView.listPosition).getView().findViewById(R.id.event_list);

		rows.performItemClick(null, 0, anna);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Anna has a number, so the dialog offers Continue and hides No.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.bmessageDialogContinue).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.bmessageDialogNo).getVisibility());
		// With activity checking on, starting an intent that no installed app handles fails, so
		// the SMS attempt ends in the no_sms_app toast. The check is switched off again
		// afterwards.
		shadowOf(tabs.getApplication()).checkActivities(true);
		dialog.findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals(tabs.getString(R.string.no_sms_app), ShadowToast.getTextOfLatestToast());
		shadowOf(tabs.getApplication()).checkActivities(false);

		// Ben has no number, so Yes starts a contact pick. Returning the fake contact stores only
		// its digits, "5550101", and then starts a message addressed to "555-0101".
		shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		Uri picked = FakeContacts.install().add(7, "Ben Test", "555-0101", null, null);
		rows.performItemClick(null, 1, ben);
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		Intent pick = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("5550101", column(ben, Event.PHONE_NUMBER));
		assertEquals("555-0101", shadowOf(tabs).getNextStartedActivity().getStringExtra("address"));
	}

	@Test
	public void everyThemeOpensTheCalendar() {
		// Each value in calendar_values is written as the theme before the tabs are reopened.
		// Every theme must produce a grid with at least 28 cells, the days of the shortest month.
		for (String theme : Birthdays.context().getResources().getStringArray(R.array.calendar_values)) {
			PreferenceManager.getDefaultSharedPreferences(Birthdays.context()).edit()
					.putString(Birthdays.context().getString(R.string.preference_calendar), theme).commit();
			GridView grid = page(openTabs(), TabView.calendarPosition).getView().findViewById(R.id.calendar);
			assertTrue(grid.getAdapter().getCount() >= 28);
		}
	}
}
