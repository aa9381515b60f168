/*
 * Robolectric tests of the daily alarm receiver, the snooze activity, the boot receiver, the two
 * home-screen widgets and next-birthday dates. storeThree places birthdays today, in two days and
 * in 31 days, counted from the clock when the test runs. Alarm tests call AlarmReceiver.onReceive
 * directly, then read back posted notifications, scheduled alarms and stored columns. The widget
 * shadow lets updates addressed by provider name reach the created widgets.
 */
package com.obsatra.android.birthdaycalendar.trail;

import static com.obsatra.android.birthdaycalendar.trail.Birthdays.column;
import static com.obsatra.android.birthdaycalendar.trail.Birthdays.context;
import static com.obsatra.android.birthdaycalendar.trail.Birthdays.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;
import com.obsatra.android.birthdaycalendar.trail.reminder.AlarmReceiver;
import com.obsatra.android.birthdaycalendar.trail.reminder.SnoozeActivity;
import com.obsatra.android.birthdaycalendar.trail.reminder.StartAlarmOnBoot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReminderTest.WidgetHost.class)
public class ReminderTest {

	/** The home screen's part: an update by provider name reaches each of that provider's widgets. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@RealObject
		private AppWidgetManager manager;

		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(manager.getAppWidgetIds(provider), views);
		}
	}
	/**
	 * Read once per test instance, so every date a test derives shares one reference moment.
	 */
	final Calendar now = Calendar.getInstance();

	private void setNextBirthday(long id, long date) {
		ContentValues values = new ContentValues();
		values.put(Event.NEXT_BIRTHDAY_DATE, date);
		context().getContentResolver().update(ContentUris.withAppendedId(Event.CONTENT_URI, id), values, null, null);
	}

	/** Anna's birthday is today, Ben's in two days and Cara's in a month. */
	private long[] storeThree() {
		long anna = store("Anna", 1990, now.get(Calendar.MONTH), now.get(Calendar.DATE), true, "");
		DateSerializer today = new DateSerializer();
		// Anna's next birthday is set to today at midnight directly, so the "today" case does not
		// rest on what getNextBirthdayDate returns for the current day.
		setNextBirthday(anna, new DateSerializer(today.getYear(), today.getMonth(), today.getDay(), 0, 0).getSerializedDate());
		Calendar inTwoDays = (Calendar) now.clone();
		inTwoDays.add(Calendar.DATE, 2);
		long ben = store("Ben", 1980, inTwoDays.get(Calendar.MONTH), inTwoDays.get(Calendar.DATE), true, "");
		Calendar inAMonth = (Calendar) now.clone();
		// 31 days lies beyond both the three-day reminder window and the five days shown by the
		// upcoming widget.
		inAMonth.add(Calendar.DATE, 31);
		store("Cara", 2000, inAMonth.get(Calendar.MONTH), inAMonth.get(Calendar.DATE), true, "");
		return new long[]{anna, ben};
	}

	private ShadowAlarmManager alarms() {
		return shadowOf(context().getSystemService(AlarmManager.class));
	}

	private NotificationManager notifications() {
		return context().getSystemService(NotificationManager.class);
	}

	@Test
	public void alarmPostsTodaysAndComingBirthdaysWithASnoozeThatWorks() {
		long[] due = storeThree();
		// With a three-day window, Ben at two days counts as upcoming and Cara at 31 days does
		// not.
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putString(context().getString(R.string.preference_remind_before), "3").commit();
		new AlarmReceiver().onReceive(context(), new Intent(context(), AlarmReceiver.class));

		Notification posted = shadowOf(notifications()).getAllNotifications().get(0);
		String text = posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		assertEquals(context().getString(R.string.app_name), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The text lists today's birthdays first, with a count, and then the upcoming ones.
		assertTrue(text, text.startsWith("Today Birthday: 1\nAnna Test\n"));
		assertTrue(text, text.contains("Upcoming Birthday: 1\nBen Test"));
		assertFalse(text.contains("Cara"));
		assertNotNull(alarms().getNextScheduledAlarm());

		assertEquals(context().getString(R.string.snooze), posted.actions[0].title.toString());
		Intent snooze = shadowOf(posted.actions[0].actionIntent).getSavedIntent();
		// Cleared so that the next scheduled alarm read below can only be the one the snooze set.
		alarms().getScheduledAlarms().clear();
		long before = System.currentTimeMillis();
		Robolectric.buildActivity(SnoozeActivity.class, snooze).setup();
		for (long id : due) {
			long snoozedTo = Long.parseLong(column(id, Event.SNOOZE_TIME));
			// Each due event is snoozed about fifteen minutes ahead: more than 14 and at most 15
			// minutes after the time taken before the snooze.
			assertTrue(snoozedTo > before + 14 * 60 * 1000 && snoozedTo <= before + 15 * 60 * 1000);
		}
		Calendar alarm = Calendar.getInstance();
		alarm.setTimeInMillis(alarms().getNextScheduledAlarm().triggerAtTime);
		Calendar snoozed = Calendar.getInstance();
		snoozed.setTimeInMillis(Long.parseLong(column(due[0], Event.SNOOZE_TIME)));
		// The alarm is re-armed at the snooze time's hour and minute, and the notification is
		// removed.
		assertEquals(snoozed.get(Calendar.HOUR_OF_DAY), alarm.get(Calendar.HOUR_OF_DAY));
		assertEquals(snoozed.get(Calendar.MINUTE), alarm.get(Calendar.MINUTE));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

		// A plain run after the snooze arms the alarm back at the hour and minute saved in the
		// preferences.
		new AlarmReceiver().onReceive(context(), new Intent(context(), AlarmReceiver.class));
		alarm.setTimeInMillis(alarms().getNextScheduledAlarm().triggerAtTime);
		assertEquals(Preferences.getAlarmHours(context()), alarm.get(Calendar.HOUR_OF_DAY));
		assertEquals(Preferences.getAlarmMinutes(context()), alarm.get(Calendar.MINUTE));
	}

	@Test
	public void alarmWithNothingDueOnlyRearmsAndRollsPastDatesOn() {
		long eve = store("Eve", 1999, 0, 1, true, "");
		// A next birthday on 1 January of last year has passed, so the run rolls it to 1 January
		// of next year and posts nothing.
		setNextBirthday(eve, new DateSerializer(now.get(Calendar.YEAR) - 1, 0, 1, 0, 0).getSerializedDate());
		new AlarmReceiver().onReceive(context(), new Intent(context(), AlarmReceiver.class));
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertNotNull(alarms().getNextScheduledAlarm());
		assertEquals(new DateSerializer(now.get(Calendar.YEAR) + 1, 0, 1, 0, 0).getSerializedDate(),
				Long.parseLong(column(eve, Event.NEXT_BIRTHDAY_DATE)));
	}

	@Test
	public void bootCompletedRearmsTheAlarm() {
		Preferences.saveAlarmHours(context(), 8);
		Preferences.saveAlarmMinutes(context(), 15);
		// The receiver must be declared for the boot broadcast; otherwise it would never run after
		// a restart.
		assertTrue(context().getPackageManager().queryBroadcastReceivers(
				new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context().getPackageName()), 0)
				.stream().anyMatch(r -> r.activityInfo.name.equals(StartAlarmOnBoot.class.getName())));
		new StartAlarmOnBoot().onReceive(context(), new Intent(Intent.ACTION_BOOT_COMPLETED));
		Calendar alarm = Calendar.getInstance();
		alarm.setTimeInMillis(alarms().getNextScheduledAlarm().triggerAtTime);
		assertEquals(8, alarm.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, alarm.get(Calendar.MINUTE));
	}

	private String widgetText(int widget, int view) {
		return ((TextView) shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widget).findViewById(view))
				.getText().toString();
	}

	@Test
	public void widgetsShowTodayAndTheComingDays() {
		int today = shadowOf(AppWidgetManager.getInstance(context())).createWidget(WidgetProvider.class, R.layout.widget);
		int coming = shadowOf(AppWidgetManager.getInstance(context())).createWidget(WidgetProviderUpcoming.class, R.layout.widget);
		// A new widget shows "No Birthdays" before any event exists.
		assertEquals("No Birthdays", widgetText(today, R.id.friends_list));
		storeThree();
		new AlarmReceiver().onReceive(context(), new Intent(context(), AlarmReceiver.class));
		// Runs the posted work on the main looper so that the widget updates land before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1. Anna Test", widgetText(today, R.id.friends_list));
		assertEquals(context().getString(R.string.next_5_days_birthdays), widgetText(coming, R.id.date));
		String comingText = widgetText(coming, R.id.friends_list);
		// The upcoming widget lists today's birthday first, with its day of the month, and then
		// Ben.
		assertTrue(comingText, comingText.startsWith("1. Anna Test on " + now.get(Calendar.DATE)));
		assertTrue(comingText, comingText.contains("2. Ben Test"));
		assertFalse(comingText.contains("Cara"));
	}

	@Test
	public void twentyNinthOfFebruaryLandsOnTheLastDayOfFebruary() {
		Calendar next = Calendar.getInstance();
		// Month 1 is February, since months are zero-based. The date for the 29th must land on the
		// last day of February in the year returned.
		next.setTimeInMillis(Utils.getNextBirthdayDate(1, 29));
		assertEquals(Calendar.FEBRUARY, next.get(Calendar.MONTH));
		assertEquals(new GregorianCalendar().isLeapYear(next.get(Calendar.YEAR)) ? 29 : 28, next.get(Calendar.DATE));
	}
}
