/*
 * Runs when the daily reminder alarm fires and tells the user which birthdays are due.
 * getAlertMessage queries birthdays from today through the configured lead days, adds events
 * snoozed for today, and fills the taskIdCSV field as it goes. Depending on the reminder display
 * setting, onReceive then posts a notification with a snooze action or opens ScheduledActivity,
 * and both carry those IDs on. Every path calls updateAlarmAndData, which refreshes the stored
 * next-birthday dates, re-arms the daily alarm and redraws both home-screen widgets. The helpers
 * read the context field, so they need onReceive to have set it first.
 */
package com.obsatra.android.birthdaycalendar.trail.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import com.obsatra.android.birthdaycalendar.trail.CalendarStyleFragment;
import com.obsatra.android.birthdaycalendar.trail.Main;
import com.obsatra.android.birthdaycalendar.trail.Preferences;
import com.obsatra.android.birthdaycalendar.trail.R;
import com.obsatra.android.birthdaycalendar.trail.Utils;
import com.obsatra.android.birthdaycalendar.trail.WidgetProvider;
import com.obsatra.android.birthdaycalendar.trail.WidgetProviderUpcoming;
import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver
{
	public static final String ALARM_ALERT_ACTION = "com.android.alarmclock.ALARM_ALERT";
    public static final String ALARM_INTENT_EXTRA = "intent.extra.alarm";
    /**
     * Set at the start of onReceive. The helper methods use this field instead of taking a
     * parameter, so they depend on that assignment.
     */
    Context context;
    /**
     * Event IDs gathered by getAlertMessage, each with a leading comma: events 5 and 9 give
     * ",5,9". It is only ever appended to here, and it must be filled before the notification or
     * activity receives it.
     */
    String taskIdCSV = "";


    @Override
    public void onReceive( Context context, Intent intent )
    {
		this.context = context;
		Utils.getIsEnglishLang( context );

		// An empty string means neither query found anything. The alarm is still re-armed in the
		// final else branch.
		String alertMessage = getAlertMessage( context );
        if ( alertMessage != null && alertMessage.length() > 0 )
		{
			// Setting value 2 posts a notification. Any other value opens the ScheduledActivity
			// dialog instead.
			if ( Preferences.getReminderDisplay( context ) == 2 )
			{
				try
				{
					showNotification( context.getString( R.string.app_name ), alertMessage );
				}
				catch ( NoSuchMethodError ex )
				{
					ex.printStackTrace();
				}

				updateAlarmAndData();
			}
			else
			{
				updateAlarmAndData();

				// NEW_TASK is needed to start an activity from a receiver's non-activity context.
				// NO_HISTORY keeps the dialog out of the back stack once it is left.
				Intent dialogIntent = new Intent( context, ScheduledActivity.class );
				dialogIntent.putExtra( "task_id_csv", taskIdCSV );
				dialogIntent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY );
				dialogIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				dialogIntent.putExtra( "alert_message", alertMessage );
				context.startActivity( dialogIntent );
			}
		}
        else
		{
			updateAlarmAndData();
		}
    }
    
    /**
     * Dates are refreshed first so the widget redraw at the end sees them. The cancel-then-set
     * pair leaves one repeating alarm at the currently configured time, even if the user changed
     * it.
     */
    void updateAlarmAndData() // This Function would update nextbirthday in tasks against it in Date format
	{
		Utils.updateNextBirthdayReminders( context ); // Updating Dates for Next Birthday in task table
		int iHours = Preferences.getAlarmHours( context );
		int iMinutes = Preferences.getAlarmMinutes( context );
		AlarmScheduler.SetAlarm( context, false, iHours, iMinutes ); // Cancel the current alarm
		AlarmScheduler.SetAlarm( context, true, iHours, iMinutes ); // Set the daily repeating alarm again
		
		// This is actually to update the widget for birthdays, attached
        // to launcher
        updateWidget( context );
	}

    /**
     * Builds the alert text in two passes. It returns "" when nothing is due, because the headers
     * are added only for a non-zero count. For example, two birthdays today and one upcoming give
     * "<b>Today Birthday:</b> 2<br/>A B<br/>C D<br/><br/><br/><b>Upcoming Birthday:</b> 1<br/>E
     * F<br/>".
     */
    private String getAlertMessage( Context context )
	{
		// Lets the snooze pass skip events that the birthday query already listed, so no name
		// appears twice.
		ArrayList<Long> taskIds = new ArrayList<Long>(); // This would carry the Task IDs to avoid same task messages to user

		Uri uriAllTasks = Event.CONTENT_URI;
		Cursor cursorEvents = null;
		
		DateSerializer todaysDate = new DateSerializer();
		// These are today's bounds at 00:00 and 23:59. The query's lower bound is the start of the
		// day, and the end of the day splits "today" from "upcoming".
		DateSerializer serTodayStartDay = new DateSerializer( todaysDate.getYear(), todaysDate.getMonth(), todaysDate.getDay(), 0, 0);
		DateSerializer serTodayEndDay = new DateSerializer( todaysDate.getYear(), todaysDate.getMonth(), todaysDate.getDay(), 23, 59);


		long dateEndDate = serTodayEndDay.getSerializedDate( );
		// This section is for Getting upcoming
		int iDaysBeforeNotification = Preferences.getRemindBefore( context );
		Log.i( "Tag", iDaysBeforeNotification + " Number of days" );
		long dateReminderDate;

		// A lead of 1 to 7 days widens the window by that many days past tonight. For example, 3
		// gives dateEndDate + 259,200,000. A lead of 0, a negative value or anything above 7 keeps
		// the window to today only.
		if( iDaysBeforeNotification > 0)
		{
			if ( iDaysBeforeNotification == 1 )
			{
				// The trailing l makes the day length of 86,400,000 a long, so the addition is
				// done in long arithmetic.
				dateReminderDate = dateEndDate + 24 * 60 * 60 * 1000l;
			}
			else if ( iDaysBeforeNotification == 2 )
			{
				dateReminderDate = dateEndDate + 2 * 24 * 60 * 60 * 1000l;
			}
			else if ( iDaysBeforeNotification == 3 )
			{
				dateReminderDate = dateEndDate + 3 * 24 * 60 * 60 * 1000l;
			}
			else if ( iDaysBeforeNotification == 4 )
			{
				dateReminderDate = dateEndDate + 4 * 24 * 60 * 60 * 1000l;
			}
			else if ( iDaysBeforeNotification == 5 )
			{
				dateReminderDate = dateEndDate + 5 * 24 * 60 * 60 * 1000l;
			}
			else if ( iDaysBeforeNotification == 6 )
			{
				dateReminderDate = dateEndDate + 6 * 24 * 60 * 60 * 1000l;
			}
			else if ( iDaysBeforeNotification == 7 )
			{
				dateReminderDate = dateEndDate + 7 * 24 * 60 * 60 * 1000l;
			}
			else
            {
				dateReminderDate = dateEndDate;
			}
		}
		else
		{
			dateReminderDate = dateEndDate;
		}

		Log.i( "Tag", dateReminderDate + " end date, " + serTodayStartDay.getSerializedDate( ) );
		// This query gets todays and upcoming birthdays
		String selectDueTask =Event.NEXT_BIRTHDAY_DATE + " >= " + serTodayStartDay.getSerializedDate( ) + " AND " + Event.NEXT_BIRTHDAY_DATE + " <= " + dateReminderDate;
		// The projection must contain _id, the name columns, NEXT_BIRTHDAY_DATE, DATE and MONTH,
		// because every one of them is read by getColumnIndex below. Rows arrive in
		// BIRTHDAY_SORT_ORDER, and the names keep that order in the message.
		cursorEvents = context.getContentResolver().query(uriAllTasks, CalendarStyleFragment.PROJECTION, selectDueTask, null,Event.BIRTHDAY_SORT_ORDER);
		int cnt = cursorEvents.getCount( );
		Log.i( "Tag", cnt + " --- " );
		int iUpcomingCount = 0;
		int iTodayCount = 0;
		String strUpcomingEvents = "";
		String strTodaysEvents = "";
		if( cursorEvents.getCount( ) > 0)
		{
			cursorEvents.moveToFirst( );
			for( int i = 0; i < cursorEvents.getCount( ); i++ )
			{
				taskIds.add(cursorEvents.getLong(cursorEvents.getColumnIndex("_id")));
				taskIdCSV = taskIdCSV + "," + cursorEvents.getLong(cursorEvents.getColumnIndex("_id"));
                String firstName = cursorEvents.getString( cursorEvents.getColumnIndex( Event.FIRST_NAME ) );
                String lastName = cursorEvents.getString( cursorEvents.getColumnIndex( Event.LAST_NAME ) );
                long nextBirthdayInLongFormat = cursorEvents.getLong( cursorEvents.getColumnIndex( Event.NEXT_BIRTHDAY_DATE ) );
                DateSerializer nextBirthdayDate = new DateSerializer( nextBirthdayInLongFormat );
                // The stored value is passed through DateSerializer so it is compared in the same
                // serialized form as dateEndDate.
                long nextBirthdayInSpecialFormat = nextBirthdayDate.getSerializedDate( );

				// The query already ensures the date is not before today's start. So anything
				// after 23:59 tonight is upcoming, and everything else is today.
				if(  nextBirthdayInSpecialFormat > dateEndDate)
				{
					strUpcomingEvents = strUpcomingEvents + firstName + " " + lastName + "<br/>";
					iUpcomingCount = iUpcomingCount + 1;
				}
				else
				{
					strTodaysEvents = strTodaysEvents + firstName + " " + lastName + "<br/>";
					iTodayCount = iTodayCount + 1;
				}
				cursorEvents.moveToNext();
			}
		}

		Log.i( "Tag", "Today:" + strTodaysEvents );
		Log.i( "Tag", "Upcoming:" + strUpcomingEvents );

		// Matches rows whose SNOOZE_TIME equals todaysDate's serialized value exactly. A value of
		// 0 means not snoozed, so those rows are excluded.
		String snoozedSelect = Event.SNOOZE_TIME + " = " + todaysDate.getSerializedDate() + " AND " + Event.SNOOZE_TIME + " != " + 0;
		Cursor snoozedCursor = context.getContentResolver().query( Event.CONTENT_URI, CalendarStyleFragment.PROJECTION, snoozedSelect, null, Event.BIRTHDAY_SORT_ORDER );

		ContentResolver cv = context.getContentResolver();
		ContentValues snoozeValues = new ContentValues();
		snoozeValues.put( Event.SNOOZE_TIME, 0 );

		if ( snoozedCursor.getCount() > 0 )
		{
			snoozedCursor.moveToFirst();

			for ( int i = 0 ; i < snoozedCursor.getCount() ; i++ )
			{
				// The cursor must be advanced before continue. Otherwise the loop would read the
				// same row again on the next pass.
				if ( taskIds.contains( snoozedCursor.getLong( snoozedCursor.getColumnIndex( "_id" ) ) ) )
				{
					snoozedCursor.moveToNext();
					continue;
				}

				taskIds.add( snoozedCursor.getLong( snoozedCursor.getColumnIndex( "_id" ) ) );
				taskIdCSV = taskIdCSV + "," + snoozedCursor.getLong(snoozedCursor.getColumnIndex("_id"));
				String firstName = snoozedCursor.getString( snoozedCursor.getColumnIndex( Event.FIRST_NAME ) );
				String lastName = snoozedCursor.getString( snoozedCursor.getColumnIndex( Event.LAST_NAME ) );
				int iDay = snoozedCursor.getInt( snoozedCursor.getColumnIndex( Event.DATE ) );
				int iMonth = snoozedCursor.getInt( snoozedCursor.getColumnIndex( Event.MONTH ) );

				// Snoozed events are classed by their stored day and month against today, not by
				// NEXT_BIRTHDAY_DATE.
				if ( iDay == serTodayEndDay.getDay() && iMonth == serTodayEndDay.getMonth() )
				{
					strTodaysEvents = strTodaysEvents + firstName + " " + lastName + "<br/>";
					iTodayCount++;
				}
				else
				{
					strUpcomingEvents = strUpcomingEvents + firstName + " " + lastName + "<br/>";
					iUpcomingCount++;
				}

				// Clear the snooze once the event is included in the alert
				cv.update( ContentUris.withAppendedId( Event.CONTENT_URI, snoozedCursor.getLong( snoozedCursor.getColumnIndex( "_id" ) ) ), snoozeValues, null, null );

				snoozedCursor.moveToNext();
			}
		}

		// Both cursors are closed only after both loops are done, and any error from close is
		// ignored.
		if (cursorEvents != null)
			try {
				cursorEvents.close();
			} catch (Exception ex) {
			}

		if (snoozedCursor != null)
			try {
				snoozedCursor.close();
			} catch (Exception ex) {
			}

		Log.i( "Tag", "SToday:" + strTodaysEvents );
		Log.i( "Tag", "SUpcoming:" + strUpcomingEvents );

		// The headers are added only for non-empty groups. Today's block also gets two extra
		// breaks that separate it from the upcoming block.
		if( iTodayCount > 0 )
		{
			strTodaysEvents = "<b>Today Birthday:</b> " + iTodayCount + "<br/>" + strTodaysEvents + "<br/><br/>";
		}

		if( iUpcomingCount > 0)
		{
			strUpcomingEvents = "<b>Upcoming Birthday:</b> " + iUpcomingCount + "<br/>" + strUpcomingEvents;
		}

		String strFinalMessage = strTodaysEvents + strUpcomingEvents;
		return strFinalMessage;
	}
    /**
     * Sends APPWIDGET_UPDATE to each provider with the IDs of all its placed instances. The
     * broadcast is sent even when no widget of that kind exists.
     */
    void updateWidget( Context context )
    {
        // send a broadcast to the widget to update
        Intent updateIntent = new Intent( context, WidgetProvider.class );
        updateIntent.setAction( AppWidgetManager.ACTION_APPWIDGET_UPDATE );
        int ids[] = AppWidgetManager.getInstance( context ).getAppWidgetIds( new ComponentName( context, WidgetProvider.class ) );
        updateIntent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, ids );
        context.sendBroadcast( updateIntent );


        Intent updateIntentUpcoming = new Intent( context, WidgetProviderUpcoming.class );
        updateIntentUpcoming.setAction( AppWidgetManager.ACTION_APPWIDGET_UPDATE );
        int idsUpcoming[] = AppWidgetManager.getInstance( context ).getAppWidgetIds( new ComponentName( context, WidgetProviderUpcoming.class ) );
        updateIntentUpcoming.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, idsUpcoming );
        context.sendBroadcast( updateIntentUpcoming );
    }
    /**
     * getAlertMessage produces only <b>, </b> and <br/>. These are removed or turned into newlines
     * because the content text is shown as plain text.
     */
    private void showNotification(String title, String message){
		
		// To remove any html tags
		message = message.replace("<b>", "");
		message = message.replace("</b>", "");
		message = message.replace("<br/>", "\n");
		
		String CHANNEL_ONE_ID = "Channel One";
		String CHANNEL_ONE_NAME = "Notification Channel One";
		Intent notificationIntent = new Intent(context, Main.class );
		notificationIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        // FLAG_IMMUTABLE satisfies the mutability flag that newer Android versions require. Using
        // the current time as the request code gives the PendingIntent a code that changes with
        // each call.
        PendingIntent pendingIntent = PendingIntent.getActivity( context, ( int ) System.currentTimeMillis( ), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		
		Intent snoozeIntent = new Intent( context, SnoozeActivity.class );
		// The Snooze action passes the same event IDs, so SnoozeActivity can act on exactly the
		// events in this alert.
		snoozeIntent.putExtra( "task_id_csv", taskIdCSV );
		PendingIntent snoozePendingIntent = PendingIntent.getActivity( context, (int) System.currentTimeMillis(), snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		
		
		NotificationManager notificationManager;
		Notification.Builder notification = null;
        notificationManager = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );

		Log.i("Tag", "Greater or equal to 14 : " + Build.VERSION.SDK_INT);
		
		// Notification channels exist only from API 26. Calling createNotificationChannel again
		// with the same ID reuses the existing channel.
		if ( Build.VERSION.SDK_INT >= 26 )
		{
			final NotificationChannel notificationChannelOne = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);			
			notificationChannelOne.enableLights(true);
			notificationChannelOne.setLightColor(Color.RED);
			notificationChannelOne.enableVibration(true);
			// Android reads the array as alternating off and on durations in milliseconds,
			// starting with the delay before the first buzz.
			notificationChannelOne.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			// Notification channels are required from Android 8.0 (Oreo) on
			notificationManager.createNotificationChannel(notificationChannelOne);
			notification = new Notification.Builder(context, CHANNEL_ONE_ID);
		}
		else
		{
			notification = new Notification.Builder(context);
		}
		
		// Set the info for the views that show in the notification panel.
		notification.setSmallIcon( R.drawable.icon )  // the status icon
		.setAutoCancel(true) // cancel notification after
		.setContentIntent( pendingIntent )
		.setContentTitle(title)  // the label of the entry
		.setContentText( message ).setAutoCancel( true )
		.addAction( R.drawable.icon, context.getString( R.string.snooze ), snoozePendingIntent )
		;// the contents of the entry

		// Send the notification.
		Notification notificationFinal = notification.build();
		// Private visibility hides the message text on a secure lock screen. The large icon is set
		// on the built Notification rather than through the builder.
		notificationFinal.visibility = Notification.VISIBILITY_PRIVATE;
		
		notificationFinal.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
		
		// A fixed notification ID means each new alert replaces the previous one instead of
		// stacking.
		notificationManager.notify(ScheduledActivity.NOTIFICATION_ID, notificationFinal);
	}	
	
	/**
	 * Plays the default notification sound, or the alarm sound if there is none, but only when the
	 * ringer mode is normal and the alarm stream is not muted. It then vibrates for 300 ms whether
	 * or not sound played. Any exception ends the method silently, including one before the
	 * vibration.
	 */
	void playSoundAndVibrate()
	{		
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (soundUri == null) 
		{
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

			if (soundUri == null) 
			{
				soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		}

		final MediaPlayer mp = new MediaPlayer();
		try 
		{
			mp.setDataSource(context, soundUri);			
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
					&& audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
			{
				// The stream type is set before prepare(), which MediaPlayer requires for it to
				// take effect. The player releases itself in onCompletion.
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				mp.setLooping(false);			
				mp.prepare();
				mp.start();

				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() 
				{

					@Override
					public void onSeekComplete(MediaPlayer player) {

						mp.stop();
					}
				});

				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{

					@Override
					public void onCompletion(MediaPlayer player)
					{			
						mp.release();
					}
				});
			}

			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(300);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Uses the same sound selection and ringer and volume checks as playSoundAndVibrate, but does
	 * not vibrate. Errors are swallowed.
	 */
	void playOnlySound()
	{
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (soundUri == null)
		{
			soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

			if (soundUri == null)
			{
				soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		}

		final MediaPlayer mp = new MediaPlayer();
		try
		{
			mp.setDataSource(context, soundUri);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
					&& audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
			{
				mp.setAudioStreamType(AudioManager.STREAM_ALARM);
				mp.setLooping(false);
				mp.prepare();
				mp.start();

				mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
				{

					@Override
					public void onSeekComplete(MediaPlayer player) {

						mp.stop();
					}
				});

				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{

					@Override
					public void onCompletion(MediaPlayer player)
					{
						mp.release();
					}
				});
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Vibrates once for 300 ms. Any exception is ignored, including a null vibrator service.
	 */
	void OnlyVibrate()
    {
        try
        {

            // Vibrate for 300 milliseconds
            Vibrator vibrator = (Vibrator) context.getSystemService( Context.VIBRATOR_SERVICE );
            vibrator.vibrate( 300 );
        } catch ( Exception ex )
        {
        }
    }
}
