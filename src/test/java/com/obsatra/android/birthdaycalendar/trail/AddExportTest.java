/*
 * Robolectric tests of the add and export tabs inside TabView. The add test denies and then grants
 * the contacts permission, picks a contact and checks the prefilled AddEvent form, opens a blank
 * form and follows the popup's first entry. Export tests click a grid choice, answer the
 * create-document request with a temporary file and read back the written text. Further cases
 * cover a result that arrives after the activity is recreated and an empty database.
 */
package com.obsatra.android.birthdaycalendar.trail;

import static com.obsatra.android.birthdaycalendar.trail.Birthdays.store;
import static com.obsatra.android.birthdaycalendar.trail.TabsTest.openTabs;
import static com.obsatra.android.birthdaycalendar.trail.TabsTest.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AddExportTest {

	@Test
	public void addsFromAPickedContactOrBlank() {
		// A second contact is stored so that the picked one must be found by its row, not by being
		// the only contact.
		FakeContacts contacts = FakeContacts.install();
		contacts.add(3, "Zed Other", "555-0199", null, null);
		Uri picked = contacts.add(7, "Anna Maria Smith", "555-0101", "anna-maria@example.com", "1990-05-17");
		TabView tabs = openTabs();
		AddViewFragment add = page(tabs, TabView.addViewPosition);
		ListView choices = add.getView().findViewById(android.R.id.list);

		choices.performItemClick(null, 0, 0);
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(tabs).getLastRequestedPermission().requestedPermissions[0]);
		// The denial is delivered by hand, and the toast is expected to report the failed
		// permission.
		tabs.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals(tabs.getString(R.string.permission_failed), ShadowToast.getTextOfLatestToast());

		shadowOf(tabs.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// With the permission granted, the same click starts the picker for a result instead of
		// asking again.
		choices.performItemClick(null, 0, 0);
		Intent pick = shadowOf(tabs).getNextStartedActivityForResult().intent;
		// The result carries the phone-row URI returned by FakeContacts.add, as a real picker
		// would.
		shadowOf(tabs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent prefilled = shadowOf(tabs).getNextStartedActivity();
		AddEvent form = Robolectric.buildActivity(AddEvent.class, prefilled).setup().get();
		// The display name is split so its last word becomes the last name. The phone loses its
		// dash, and the birthday "1990-05-17" shows as "17 May 1990".
		assertEquals("Anna Maria", ((EditText) form.findViewById(R.id.event_title)).getText().toString());
		assertEquals("Smith", ((EditText) form.findViewById(R.id.last_name)).getText().toString());
		assertEquals("5550101", ((EditText) form.findViewById(R.id.phone_number)).getText().toString());
		assertEquals("anna-maria@example.com", ((EditText) form.findViewById(R.id.email)).getText().toString());
		assertEquals("17 May 1990", ((EditText) form.findViewById(R.id.event_date)).getText().toString());

		// The second choice starts AddEvent with no extras, which is the empty form.
		choices.performItemClick(null, 1, 1);
		Intent blank = shadowOf(tabs).getNextStartedActivity();
		assertEquals(AddEvent.class.getName(), blank.getComponent().getClassName());
		assertNull(blank.getExtras());

		ListView popup = (ListView) add.popupWindowDogs.getContentView();
		// Clicking entry 0 of the popup's own list opens the settings screen.
		add.onItemClick(popup, popup.getAdapter().getView(0, null, popup), 0, 0);
		assertEquals(Preferences.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Clicks one export choice, checks that it asks to create a document, answers with a file URI
	 * to a temporary file and returns what was written there.
	 */
	private String export(TabView tabs, int choice) throws Exception {
		((GridView) page(tabs, TabView.exportPosition).getView().findViewById(R.id.gridview)).performItemClick(null, choice, choice);
		Intent create = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
		File document = File.createTempFile("export", ".txt");
		shadowOf(tabs).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
		return new String(Files.readAllBytes(document.toPath()));
	}

	@Test
	public void exportsEveryEventAsCsvAndHtml() throws Exception {
		// Months are zero-based, so month 4 with day 17 is written as "17 May 1990"; Ben is stored
		// without a year.
		store("Anna", 1990, 4, 17, true, "555123");
		store("Ben", 1985, 10, 2, false, "");
		TabView tabs = openTabs();

		String csv = export(tabs, 0);
		assertTrue(csv.contains("Anna Test,17 May 1990,555123,"));
		assertTrue(csv.contains("Ben Test,2 November,"));
		// An event without a year is written as day and month only, so its stored year 1985 must
		// not appear.
		assertFalse(csv.contains("November 1985"));

		String html = export(tabs, 1);
		assertTrue(html.contains("<table"));
		assertTrue(html.contains("17 May 1990"));
		assertTrue(html.contains("2 November<"));
	}

	@Test
	public void exportStillSavesWhenTheDocumentArrivesAfterTheTabsAreRecreated() throws Exception {
		store("Anna", 1990, 4, 17, true, "555123");
		ActivityController<TabView> controller = Robolectric.buildActivity(TabView.class).setup();
		((GridView) page(controller.get(), TabView.exportPosition).getView().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Intent create = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		// The activity is recreated between the request and the result, so the new instance must
		// still know what to write.
		controller.recreate();
		File document = File.createTempFile("export", ".csv");
		shadowOf(controller.get()).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
		assertTrue(new String(Files.readAllBytes(document.toPath())).contains("Anna Test,17 May 1990,555123,"));
	}

	@Test
	public void exportWithNoEventsOnlyTellsSo() {
		TabView tabs = openTabs();
		((GridView) page(tabs, TabView.exportPosition).getView().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		assertEquals(tabs.getString(R.string.empty_file_content), ShadowToast.getTextOfLatestToast());
		// With no events, only the empty-content toast appears and no document is requested.
		assertNull(shadowOf(tabs).getNextStartedActivityForResult());
	}
}
