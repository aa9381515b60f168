/*
 * Applies a snooze without showing any screen. When started, it works out the snooze time from the
 * snooze-minutes preference and stores it as SNOOZE_TIME on every event id in the "task_id_csv"
 * extra. It then schedules an alarm at that time's hour and minute, cancels the reminder
 * notification and finishes. These are the same steps as the snooze path in
 * ScheduledActivity.onPause, plus the notification cancel.
 */
package com.obsatra.android.birthdaycalendar.trail.reminder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.obsatra.android.birthdaycalendar.trail.Preferences;
import com.obsatra.android.birthdaycalendar.trail.Utils;
import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;

public class SnoozeActivity extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i("TAG","SnoozeActivity SnoozeActivity");
		super.onCreate(savedInstanceState);
		Utils.getIsEnglishLang(getBaseContext());
		Intent i = this.getIntent();
		String taskIdCSV = i.getStringExtra("task_id_csv");
		 DateSerializer d = new DateSerializer();
		 // For example, 5 snooze minutes adds 5*60*1000 = 300000 to the fresh serialized value.
		 long snoozetime = Preferences.getSnoozeMins(getBaseContext())*60*1000;
		 d = new DateSerializer(d.getSerializedDate()+snoozetime);
		 
		 ContentResolver resolver= getContentResolver();
		 ContentValues values = new ContentValues();
		 
		 values.put(Event.SNOOZE_TIME,d.getSerializedDate());
		 
		 // Empty and non-numeric pieces are skipped, so "7,,abc,9" updates only ids 7 and 9.
		 String tasksidarray[]=taskIdCSV.split(",");
		 
		 for(int j=0;j<tasksidarray.length;j++)
		 {
			 if(tasksidarray[j].trim().length()!=0)
			 {
				 long taskid=0;	 
				 try
				 {
					taskid = Long.parseLong(tasksidarray[j].trim());
	
				 }
				 catch(Exception ex)
				 {
					 continue;
				 }
				 
				 Uri itemUri = ContentUris.withAppendedId(Event.CONTENT_URI,  taskid);
				 resolver.update(itemUri, values, null, null);
			 }
		 }
		 
		 AlarmScheduler.SetAlarm(getBaseContext(), true, d.getHours(), d.getMinutes());
		 try
		 {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Uses ScheduledActivity.NOTIFICATION_ID, so the two classes must keep sharing that
			// value.
			notificationManager.cancel(ScheduledActivity.NOTIFICATION_ID);
		 }
		 catch (Exception ex)
		 {
			// A failure here is only printed, so finish() below still runs.
			ex.printStackTrace();
		 }
		 finish();
		
	}

}
