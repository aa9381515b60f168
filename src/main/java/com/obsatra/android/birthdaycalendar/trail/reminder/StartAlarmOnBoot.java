/*
 * Re-registers the reminder alarms from the saved alarm hour and minute whenever this broadcast
 * arrives. It calls AlarmScheduler.SetAlarm twice, once with false and once with true.
 */
package com.obsatra.android.birthdaycalendar.trail.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsatra.android.birthdaycalendar.trail.Preferences;

public class StartAlarmOnBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

			int hour = Preferences.getAlarmHours(context);
			int minutes = Preferences.getAlarmMinutes(context);
			
			AlarmScheduler.SetAlarm(context, false, hour, minutes);		
			AlarmScheduler.SetAlarm(context,true, hour, minutes);
	}
}
