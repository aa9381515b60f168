/*
 * Robolectric tests of the add and edit form, the search screen and the event provider. Form tests
 * open AddEvent with a "date", "_id" or contact-details extra, fill fields by view id, press save
 * or delete and check the stored rows through Birthdays.count and column. The search test types
 * into the box and watches the adapter count before opening and deleting a result. The last test
 * checks provider queries, a reset, and a category insert and delete.
 */
package com.obsatra.android.birthdaycalendar.trail;

import static com.obsatra.android.birthdaycalendar.trail.Birthdays.column;
import static com.obsatra.android.birthdaycalendar.trail.Birthdays.count;
import static com.obsatra.android.birthdaycalendar.trail.Birthdays.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.obsatra.android.birthdaycalendar.trail.db.Category;
import com.obsatra.android.birthdaycalendar.trail.db.DBProvider;
import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	private AddEvent open(Intent intent) {
		return Robolectric.buildActivity(AddEvent.class, intent).setup().get();
	}

	private Intent onDate(int year, int month, int day) {
		// The "date" extra is the serialized date written as a decimal string; the form takes its
		// chosen day from it.
		return new Intent(Birthdays.context(), AddEvent.class)
				.putExtra("date", "" + new DateSerializer(year, month, day, 0, 0).getSerializedDate());
	}

	private void fill(AddEvent form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	@Test
	public void savesTwoBirthdaysOneWithoutYear() {
		AddEvent form = open(onDate(1990, 4, 17));
		fill(form, R.id.event_title, "Anna");
		fill(form, R.id.last_name, "Smith");
		fill(form, R.id.phone_number, "555123");
		fill(form, R.id.email, "anna@example.com");
		fill(form, R.id.note, "likes tulips");
		form.findViewById(R.id.save).performClick();
		// A successful save finishes the activity.
		assertTrue(form.isFinishing());

		AddEvent second = open(onDate(1985, 10, 2));
		fill(second, R.id.event_title, "Ben");
		((CheckBox) second.findViewById(R.id.ignore_year)).setChecked(true);
		second.findViewById(R.id.save).performClick();

		// reminder_date must equal the next-birthday value for month 4, day 17.
		assertEquals(1, count("first_name = 'Anna' AND last_name = 'Smith' AND month = 4 AND date = 17"
				+ " AND phone_number = '555123' AND email = 'anna@example.com' AND description = 'likes tulips'"
				+ " AND is_year = 2 AND reminder_date = " + Utils.getNextBirthdayDate(4, 17)));
		assertEquals(1, count("first_name = 'Ben' AND month = 10 AND date = 2 AND is_year = 1"));
	}

	@Test
	public void refusesNoFirstNameAndBadEmail() {
		AddEvent form = open(onDate(1990, 4, 17));
		form.findViewById(R.id.save).performClick();
		// An empty first name is refused first. A bad e-mail is refused next, so the form stays
		// open and nothing is stored.
		assertEquals(form.getString(R.string.no_event_title), ShadowToast.getTextOfLatestToast());

		fill(form, R.id.event_title, "Anna");
		fill(form, R.id.email, "anna-at-example");
		form.findViewById(R.id.save).performClick();
		assertEquals(form.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(0, count(null));
	}

	@Test
	public void editsAnEventWithoutYearAndDeletesIt() {
		long id = store("Cara", 2000, 6, 9, false, "");
		// The "_id" extra, sent as a string, opens that row for editing.
		AddEvent form = open(new Intent(Birthdays.context(), AddEvent.class).putExtra("_id", "" + id));
		assertEquals("Cara", ((EditText) form.findViewById(R.id.event_title)).getText().toString());
		assertTrue(((CheckBox) form.findViewById(R.id.ignore_year)).isChecked());
		// A date without a year shows only day and month, and the zero-based month 6 is July.
		assertEquals("9 July", ((EditText) form.findViewById(R.id.event_date)).getText().toString());

		fill(form, R.id.event_title, "Carla");
		form.findViewById(R.id.save).performClick();
		assertEquals("Carla", column(id, Event.FIRST_NAME));
		// After the edit the row still reads "1", so it stays without a year.
		assertEquals("1", column(id, Event.IS_YEAR_AVAILABLE));

		AddEvent again = open(new Intent(Birthdays.context(), AddEvent.class).putExtra("_id", "" + id));
		// The delete button is shown only for an existing row.
		assertEquals(View.VISIBLE, again.findViewById(R.id.delete).getVisibility());
		again.findViewById(R.id.delete).performClick();
		assertEquals(0, count(null));
	}

	@Test
	public void fillsFromContactDetails() {
		AddEvent form = open(new Intent(Birthdays.context(), AddEvent.class)
				.putExtra(Utils.CONTACT_DETAILS, "7-Anna Maria Smith-555123-anna@example.com-1990/4/17"));
		assertEquals("Anna Maria", ((EditText) form.findViewById(R.id.event_title)).getText().toString());
		assertEquals("Smith", ((EditText) form.findViewById(R.id.last_name)).getText().toString());
		assertEquals("555123", ((EditText) form.findViewById(R.id.phone_number)).getText().toString());
		assertEquals("anna@example.com", ((EditText) form.findViewById(R.id.email)).getText().toString());
		assertEquals("17 May 1990", ((EditText) form.findViewById(R.id.event_date)).getText().toString());
	}

	@Test
	public void searchFindsByNameAndNoteAndOpensOrDeletes() {
		long anna = store("Anna", 1990, 4, 17, true, "");
		store("Ben", 1985, 10, 2, true, "");
		// store always writes an empty description, so Dora's note is set afterwards through an
		// update.
		android.content.ContentValues note = new android.content.ContentValues();
		note.put(Event.DESCRIPTION, "neighbour");
		Birthdays.context().getContentResolver().update(
				android.content.ContentUris.withAppendedId(Event.CONTENT_URI, store("Dora", 1970, 1, 3, true, "")), note, null, null);

		Search search = Robolectric.buildActivity(Search.class).setup().get();
		EditText box = search.findViewById(R.id.search);
		ListView list = search.findViewById(R.id.event_list);
		// An empty search box lists nothing, not every event.
		assertEquals(0, list.getAdapter().getCount());
		box.setText("ann");
		assertEquals(1, list.getAdapter().getCount());
		box.setText("neighb");
		// "neighb" matches only the note on Dora's row, so the description is searched as well as
		// names.
		assertEquals(1, list.getAdapter().getCount());
		box.setText("zzz");
		// A search with no match shows the no-event view.
		assertEquals(View.VISIBLE, search.findViewById(R.id.no_event).getVisibility());
		search.findViewById(R.id.clear_search_box).performClick();
		assertEquals("", box.getText().toString());
		assertEquals(0, list.getAdapter().getCount());

		box.setText("Anna");
		// Opening a result starts the editor with the row id as a string extra.
		shadowOf(list).performItemClick(0);
		Intent edit = shadowOf(search).getNextStartedActivity();
		assertEquals("" + anna, edit.getStringExtra("_id"));
		// Managed cursors must stay open after the click, because a restart of the activity would
		// requery them.
		for (android.database.Cursor managed : shadowOf(search).getManagedCursors()) {
			assertFalse("a restart would requery it", managed.isClosed());
		}
		// Delete through the context menu, with Anna's row id carried in the menu info.
		search.onContextItemSelected(Birthdays.contextItem(R.id.context_delete, anna));
		assertEquals(0, count("_id = " + anna));
	}

	@Test
	public void providerQueriesUpdatesAndResets() {
		// Month 0 is January, so both rows fall on 1 and 2 January 1999.
		long id = store("Eve", 1999, 0, 1, true, "1");
		store("Finn", 1999, 0, 2, true, "2");
		assertEquals(2, count(null));
		assertEquals("Eve", column(id, Event.FIRST_NAME));
		assertEquals(1, count(Event.PHONE_NUMBER + " = '2'"));
		// resetDB empties the event table.
		DBProvider.resetDB(Birthdays.context());
		assertEquals(0, count(null));

		android.content.ContentValues category = new android.content.ContentValues();
		category.put(Category.CATERGORY_NAME, "family");
		android.net.Uri family = Birthdays.context().getContentResolver().insert(Category.CONTENT_URI, category);
		// Deleting by the URI that insert returned removes exactly one category row.
		assertEquals(1, Birthdays.context().getContentResolver().delete(family, null, null));
	}
}
