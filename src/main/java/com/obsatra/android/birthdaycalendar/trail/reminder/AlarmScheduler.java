/*
 * Arms the daily repeating broadcast to AlarmReceiver at the user's chosen hour and minute. The
 * activity form does this without a screen: it reads the time from Preferences, cancels, re-arms
 * and finishes at once. AlarmReceiver calls the static SetAlarm in the same cancel-then-set order
 * after each firing. Both branches build a PendingIntent with the same explicit intent and request
 * code 0, so the cancel branch matches the alarm the repeat branch registered.
 */
package com.obsatra.android.birthdaycalendar.trail.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obsatra.android.birthdaycalendar.trail.Preferences;

import java.util.Calendar;

public class AlarmScheduler extends Activity
{

	public static final String AUTOMATIC_SCHEDULE_KEY = "scheduler";
	int AlarmHour;
	int AlarmMin;


	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		AlarmHour = Preferences.getAlarmHours( getBaseContext() );
		AlarmMin = Preferences.getAlarmMinutes( getBaseContext() );

		SetAlarm( this, false, AlarmHour, AlarmMin );// Passing false cancels the existing alarm
		SetAlarm( this, true, AlarmHour, AlarmMin );

		finish();
	}

	public static void SetAlarm( Context context, boolean repeat, int alarmHours, int alarmMinutes )
	{
		// Works from the application context, so the alarm and PendingIntent do not capture a
		// calling activity.
		context = context.getApplicationContext();

		if( repeat )
		{
			Intent intent2 = new Intent( context, AlarmReceiver.class );

			AlarmManager alarm;
			alarm = ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
			PendingIntent operation;
			operation = PendingIntent.getBroadcast( context, 0, intent2, PendingIntent.FLAG_IMMUTABLE );

			Calendar currentDate = Calendar.getInstance();
			Calendar dueDate = Calendar.getInstance();
			// Set up the date object
			currentDate.set( Calendar.SECOND, 0 );
			currentDate.set( Calendar.MILLISECOND, 0 );
			dueDate.set( Calendar.SECOND, 0 );
			dueDate.set( Calendar.MILLISECOND, 0 );
			dueDate.set( Calendar.HOUR_OF_DAY, alarmHours );
			dueDate.set( Calendar.MINUTE, alarmMinutes );
			// Check if selected alert time is less than current alert. Then add 24 hours.
			if ( dueDate.getTimeInMillis() <= currentDate.getTimeInMillis() )
				dueDate.add( Calendar.HOUR, 24 );
			// Fires every 86,400,000 ms and wakes the device. From API 19 on, setRepeating
			// delivery is inexact.
			alarm.setRepeating( AlarmManager.RTC_WAKEUP, dueDate.getTimeInMillis(), 1000 * 60 * 60 * 24, operation );

		}
		else
		{
			Intent intent2 = new Intent( context, AlarmReceiver.class );

			AlarmManager alarm;
			alarm = ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
			PendingIntent operation;
			operation = PendingIntent.getBroadcast( context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

			// Removes the scheduled alarm and also invalidates the PendingIntent itself.
			alarm.cancel( operation );
			operation.cancel();
		}

	}
}
