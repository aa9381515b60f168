/*
 * Drives the settings screen under Robolectric. Most tests build a Preferences activity, find
 * entries in its settings fragment by string key, then click them or feed values through choose.
 * Each checks what the Preferences static getters read back, which toast or dialog appeared, or
 * which activity or intent was started next. Other tests cover the LanguageList activity and the
 * password prompt Main shows on start. Rows are stored and counted, and the context is taken,
 * through the shared Birthdays helpers.
 */
package com.obsatra.android.birthdaycalendar.trail;

import static com.obsatra.android.birthdaycalendar.trail.Birthdays.context;
import static com.obsatra.android.birthdaycalendar.trail.Birthdays.count;
import static com.obsatra.android.birthdaycalendar.trail.Birthdays.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.obsatra.android.birthdaycalendar.trail.db.DBExportImport;
import com.obsatra.android.birthdaycalendar.trail.db.DBProvider;
import com.obsatra.android.birthdaycalendar.trail.reminder.AlarmScheduler;
import com.obsatra.android.birthdaycalendar.trail.themes.BrownCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** A device's data directory, laid out in a temporary folder of this machine. */
	@Implements(Environment.class)
	public static class DataDirectory extends ShadowEnvironment {
		/**
		 * Static so the static shadow method can reach it; it is null until the backup test sets
		 * it.
		 */
		static File directory;

		@Implementation
		protected static File getDataDirectory() {
			return directory;
		}
	}

	/**
	 * setup() runs the activity through create, start and resume, so the settings fragment and its
	 * preferences exist once this returns.
	 */
	private Preferences open() {
		return Robolectric.buildActivity(Preferences.class).setup().get();
	}

	/**
	 * Keys are string resources, resolved against the activity. The cast to T is unchecked, so
	 * asking for the wrong Preference type fails with a ClassCastException at the call site. The
	 * lookup only finds the fragment after open has finished.
	 */
	private <T extends Preference> T entry(Preferences settings, int key) {
		Preferences.SettingsFragment fragment = (Preferences.SettingsFragment)
				settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
		return fragment.findPreference(settings.getString(key));
	}

	/**
	 * Mirrors a user's pick: the value is set only when the change listener accepts it. Calling
	 * setValue alone would skip the listener and whatever it stores or shows.
	 */
	private void choose(ListPreference list, String value) {
		if (list.callChangeListener(value)) {
			list.setValue(value);
		}
	}

	/**
	 * Gives the class name for an explicit intent and the action otherwise. Each call consumes the
	 * next queued launch, so successive calls see successive launches. It throws if nothing was
	 * started.
	 */
	private String nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
	}

	@Test
	public void themeAndReminderTimeAreStoredAndTheAlarmIsSet() {
		Preferences settings = open();
		ListPreference theme = entry(settings, R.string.preference_calendar);
		choose(theme, "3");
		// The summary shows the value "3" maps to the Brown theme, and getCalendarTheme returns
		// the matching calendar class.
		assertEquals("Brown", theme.getSummary());
		assertTrue(Preferences.getCalendarTheme(context()) instanceof BrownCalendar);

		entry(settings, R.string.preference_remind_time).performClick();
		// Clicking the reminder-time entry shows a TimePickerDialog, which is now the latest
		// dialog.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(7, Preferences.getAlarmHours(context()));
		assertEquals(30, Preferences.getAlarmMinutes(context()));
		// Confirming the time starts AlarmScheduler. Building that activity with the same intent
		// lets it set the alarm that the AlarmManager shadow records.
		Intent scheduler = shadowOf(settings).getNextStartedActivity();
		assertEquals(AlarmScheduler.class.getName(), scheduler.getComponent().getClassName());
		Robolectric.buildActivity(AlarmScheduler.class, scheduler).setup();
		Calendar due = Calendar.getInstance();
		// triggerAtTime is read back in the default time zone, so the hour and minute compare
		// directly with the 7:30 that was picked.
		due.setTimeInMillis(shadowOf(context().getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);
		assertEquals(7, due.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, due.get(Calendar.MINUTE));
	}

	@Test
	public void remindBeforeAndSnoozeAreReadBack() {
		// These are the values read before any choice is made: 1 for remind-before and 15 snooze
		// minutes.
		assertEquals(1, Preferences.getRemindBefore(context()));
		assertEquals(15, Preferences.getSnoozeMins(context()));
		Preferences settings = open();
		choose(entry(settings, R.string.preference_remind_before), "3");
		choose(entry(settings, R.string.preference_snooze), "30");
		assertEquals(3, Preferences.getRemindBefore(context()));
		assertEquals(30, Preferences.getSnoozeMins(context()));
		assertEquals("30 minutes", entry(settings, R.string.preference_snooze).getSummary());
	}

	@Test
	public void resetAfterConfirmEmptiesTheStore() {
		store("Anna", 1990, 4, 17, true, "");
		Preferences settings = open();
		entry(settings, R.string.preference_reset).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Answering No must leave the single stored row in place.
		confirm.findViewById(R.id.bmessageDialogNo).performClick();
		assertEquals(1, count(null));
		// The second click opens a fresh dialog, so the latest dialog is fetched again.
		entry(settings, R.string.preference_reset).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bmessageDialogYes).performClick();
		assertEquals(0, count(null));
		assertEquals(settings.getString(R.string.reset_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = DataDirectory.class)
	public void backupWritesTheDatabaseToTheCreatedDocument() throws Exception {
		store("Anna", 1990, 4, 17, true, "");
		// On a device the app's databases live under the data directory that DBExportImport names.
		DataDirectory.directory = Files.createTempDirectory("data").toFile();
		// Linking this path to the database file that Robolectric keeps for the app means the
		// backup reads the row that was just stored.
		File database = DBExportImport.DATA_DIRECTORY_DATABASE;
		database.getParentFile().mkdirs();
		Files.createSymbolicLink(database.toPath(), context().getDatabasePath(DBProvider.getDBName()).toPath());
		Preferences settings = open();
		entry(settings, R.string.preference_backup).performClick();
		// The backup entry asks for a document. receiveResult hands back a temp file's URI as if
		// the user had created it there.
		Intent create = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
		File document = File.createTempFile("backup", ".db");
		shadowOf(settings).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
		assertEquals(settings.getString(R.string.backup_success), ShadowToast.getTextOfLatestToast());
		// Opening the written file read-only and reading events.first_name proves the rows were
		// copied, not just that a file exists.
		android.database.sqlite.SQLiteDatabase copy = android.database.sqlite.SQLiteDatabase.openDatabase(
				document.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
		android.database.Cursor rows = copy.rawQuery("select first_name from events", null);
		assertTrue(rows.moveToFirst());
		assertEquals("Anna", rows.getString(0));
		copy.close();
	}

	@Test
	public void entriesOpenTheirScreensAndIntents() {
		// The controller is kept so the activity can later be paused and resumed.
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup();
		Preferences settings = controller.get();
		entry(settings, R.string.preference_edit_birthdays).performClick();
		assertEquals(Search.class.getName(), nextStarted(settings));
		entry(settings, R.string.preference_tell_a_friend).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted(settings));
		entry(settings, R.string.preference_feedback).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted(settings));
		entry(settings, R.string.preference_rate).performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted(settings));
		entry(settings, R.string.preference_download_pro).performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted(settings));
		assertFalse(entry(settings, R.string.preference_about).isEnabled());

		entry(settings, R.string.preference_lang).performClick();
		// The language entry is started for a result, flagged with PREF_CALL set to true.
		Intent languages = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertTrue(languages.getBooleanExtra(Utils.PREF_CALL, false));
		Preferences.setLanguageName(context(), "Deutsch");
		// After the stored language name changes, pausing and resuming makes the settings screen
		// finish and start itself again. The new instance shows "Deutsch".
		controller.pause().resume();
		assertTrue(settings.isFinishing());
		assertEquals(Preferences.class.getName(), nextStarted(settings));
		assertEquals("Deutsch", entry(open(), R.string.preference_lang).getSummary());
	}

	@Test
	public void passwordAndRestoreOnlyAnswerWithTheirMessages() {
		store("Anna", 1990, 4, 17, true, "");
		Preferences settings = open();
		entry(settings, R.string.preference_password).performClick();
		assertEquals(settings.getString(R.string.password_message), ShadowToast.getTextOfLatestToast());
		entry(settings, R.string.preference_restore).performClick();
		assertEquals(settings.getString(R.string.restore_message), ShadowToast.getTextOfLatestToast());
		// Neither entry stores a password, starts an activity or touches the stored row.
		assertNull(Preferences.getPassword(context()));
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertEquals(1, count(null));
	}

	@Test
	public void filteredLanguageListStoresTheTappedLanguage() throws Exception {
		LanguageList languages = Robolectric.buildActivity(LanguageList.class,
				new Intent(context(), LanguageList.class).putExtra(Utils.PREF_CALL, true)).setup().get();
		ListView list = languages.findViewById(R.id.event_list);
		((SearchView) languages.findViewById(R.id.searchView)).setQuery("deut", false);
		// The filter applies asynchronously, so this polls up to 50 times, 20 ms apart (about one
		// second), idling the main looper until one entry is left.
		for (int i = 0; i < 50 && list.getAdapter().getCount() != 1; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getAdapter().getCount());
		// Tapping the only entry stores both its code and its name, and then finishes the list.
		list.performItemClick(null, 0, 0);
		assertEquals("de", Preferences.getLanguageCode(context()));
		assertEquals("Deutsch", Preferences.getLanguageName(context()));
		assertTrue(languages.isFinishing());
	}

	@Test
	public void mainAsksForTheStoredPassword() {
		// The password and hint are saved before Main is built, so Main prompts for them while it
		// is created.
		Preferences.savePassword(context(), "1234");
		Preferences.savePasswordHint(context(), "four digits");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Dialog prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.passwordtext)).setText("0000");
		// A wrong entry shows a new dialog with incorrect_password, toasts the hint as "<hint> :
		// four digits", and starts nothing.
		prompt.findViewById(R.id.bmessageDialogYes).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.incorrect_password),
				((TextView) again.findViewById(R.id.tvmessagedialogtext)).getText().toString());
		assertEquals(main.getString(R.string.hint) + " : four digits", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		((EditText) again.findViewById(R.id.passwordtext)).setText("1234");
		again.findViewById(R.id.bmessageDialogYes).performClick();
		// The right password lets Main move on to LanguageList.
		assertEquals(LanguageList.class.getName(), nextStarted(main));
	}
}
