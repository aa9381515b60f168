/*
 * Shows a reminder dialog for the "alert_message" extra. Depending on the reminder-sound
 * preference, it also plays the default tone, vibrates, or does both. The dialog's three buttons
 * open Main, close, or snooze, and none of them touches the database directly. Snooze only raises
 * the isSnooze flag and finishes. onPause, which runs as the activity goes away, then writes a
 * snooze time into every event listed in the "task_id_csv" extra and schedules an alarm for it. A
 * missing or blank message finishes the activity at once, before any button or sound setup.
 */
package com.obsatra.android.birthdaycalendar.trail.reminder;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obsatra.android.birthdaycalendar.trail.Main;
import com.obsatra.android.birthdaycalendar.trail.Preferences;
import com.obsatra.android.birthdaycalendar.trail.R;
import com.obsatra.android.birthdaycalendar.trail.Utils;
import com.obsatra.android.birthdaycalendar.trail.WidgetProvider;
import com.obsatra.android.birthdaycalendar.trail.WidgetProviderUpcoming;
import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;

public class ScheduledActivity extends Activity {
	/**
	 * Holds the activity reference
	 */
	Context context;
	/**
	 * Notification Id
	 */

	public static int NOTIFICATION_ID = 1328;
	/**
	 * Comma-separated event ids from the launching intent. They are kept in a field because
	 * onPause needs them after a button has already finished the activity.
	 */
	String taskIdCSV="";
	/**
	 * Raised only by the snooze button. onPause checks it so that Go to app, Close, or leaving the
	 * screen any other way never stores a snooze. It is reset in onCreate, so a recreated activity
	 * starts un-snoozed.
	 */
	boolean isSnooze=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i("Tag", "------Scheduled Activity---------");
		// Touching outside the window does not dismiss it, so the user has to pick one of the
		// three buttons.
		setFinishOnTouchOutside(false);

		super.onCreate(savedInstanceState);
		// The framework requires window features to be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.getIsEnglishLang(getBaseContext());
		this.context = this;
		isSnooze = false;
		setContentView(R.layout.dialog);
		// Reading data from an intent
		Intent intent = getIntent();
		// From here on getIntent().getData() is non-null, defaulting to the event content URI.
		if (intent.getData() == null)
		{
			intent.setData(Event.CONTENT_URI);
		}
			String message = intent.getStringExtra("alert_message");
			taskIdCSV = intent.getStringExtra("task_id_csv");
			Log.i("Tag","Task: "+taskIdCSV);
			// A null, empty or whitespace-only message skips all dialog setup and sound and goes
			// straight to finish().
			if (message != null && message.trim().length() > 0 )
			{
	
				TextView tvTitle = (TextView) findViewById(R.id.title);
				TextView tvMessage = (TextView) findViewById(R.id.tvmessagedialogtext);

				Button bYes = (Button) findViewById(R.id.bmessageDialogYes);
				Button bContinue = (Button) findViewById(R.id.bmessageDialogContinue);
				Button bNo = (Button) findViewById(R.id.bmessageDialogNo);
				// These two layout buttons are made visible here and relabelled below as Snooze
				// and Close.
				bNo.setVisibility(View.VISIBLE);
				bContinue.setVisibility(View.VISIBLE);
				
						// Initialize popup texts
						tvTitle.setText(R.string.app_name);
						Utils.setTitleFont(tvTitle, context,true);
						// The message is parsed as HTML, so tags in the extra render as formatting
						// rather than as literal text.
						tvMessage.setText(Html.fromHtml(message));
						bYes.setText(getResources().getString(R.string.go_to_app));
						bContinue.setText(getResources().getString(R.string.close));
						bNo.setText(getResources().getString(R.string.snooze));
						// Yes button click listener
						bYes.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Opens the main screen and closes the reminder. isSnooze stays
								// false, so onPause stores nothing.
								startActivity(new Intent(getBaseContext(), Main.class));
								finish();
							}

						});
						
						bContinue.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								finish();
							}
							

						});

						bNo.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The flag must be set before finish(), because finish() is what
								// leads to onPause, which reads it.
								isSnooze=true;
								finish();
							}
						});
						
						// 1 means sound plus vibration, 2 sound only and 3 vibration only. Any
						// other value leaves the reminder silent.
						int alarmmode = Preferences.getReminderSound(context);
						//Sound and Vibrator
						if(alarmmode==1)
						{
							playSoundAndVibrate();							
						}
						
						//Sound Only
						else if(alarmmode==2)
						{
							playOnlySound();
						}
							
						//Vibrate Only
						else if(alarmmode==3)
						{
							OnlyVibrate();
						}
						
			}
			else
			{
				finish();
			}
	}

	/**
	 * Looks up the default notification tone, falling back to the default alarm tone when none is
	 * set, and plays it once on the alarm stream. It then vibrates for 300 ms. If any step in the
	 * try throws, the player is released and the vibration is skipped as well.
	 */
	void playSoundAndVibrate()
	{
		
		
		// Sound
		Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (tone == null)
		{
			tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (tone == null)
			{
				tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		}
		MediaPlayer player = new MediaPlayer();
		try
		{
			player.setDataSource(context, tone);
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// With the alarm stream at volume 0, nothing is played and the player is released at
			// once. The vibration below still happens.
			if (audio.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
			{
				player.setAudioStreamType(AudioManager.STREAM_ALARM);
				player.setLooping(false);
				// prepare() is the synchronous form, so start() can follow it directly.
				player.prepare();
				player.start();
				// stop playback when a seek completes
				player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
				{
					@Override
					public void onSeekComplete(MediaPlayer mediaPlayer)
					{
						player.stop();
					}
				});
				// release the player when playback completes
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						// No field holds the player, so releasing it here on completion is what
						// frees it after a tone has played.
						player.release();
					}
				});
			}
			else
			{
				player.release();
			}
			// Vibrate
			Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Runs whether or not the tone played, as long as nothing earlier in the try threw.
			v.vibrate(300);
		}
		catch (Exception x)
		{
			player.release();
		}
	
			
		
	}
	
	/**
	 * Uses the same tone lookup and one-shot playback as playSoundAndVibrate, without the
	 * vibration. A zero alarm volume or any exception just releases the player.
	 */
	void playOnlySound()
	{
		
		
		// Sound
		Uri tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (tone == null)
		{
			tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (tone == null)
			{
				tone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
		}
		MediaPlayer player = new MediaPlayer();
		try
		{
			player.setDataSource(context, tone);
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audio.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
			{
				player.setAudioStreamType(AudioManager.STREAM_ALARM);
				player.setLooping(false);
				player.prepare();
				player.start();
				// stop playback when a seek completes
				player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
				{
					@Override
					public void onSeekComplete(MediaPlayer mediaPlayer)
					{
						player.stop();
					}
				});
				// release the player when playback completes
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						player.release();
					}
				});
			}
			else
			{
				player.release();
			}
		}
		catch (Exception x)
		{
			player.release();
		}
	
			
		
	}
	/**
	 * Vibrates for 300 ms. Any exception is swallowed, so the dialog still shows.
	 */
	void OnlyVibrate()
	{
			try
			{
				// Vibrate 
				Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				v.vibrate(300);
				
			}
			catch (Exception x)
			{
			}		
	
	}

	/**
	 * Runs whenever the activity leaves the foreground, including right after a button calls
	 * finish(). Only the snooze path does any work here.
	 */
	@Override
	protected void onPause()
	{
		 super.onPause();
		 Log.i("Tag","isSnooze: "+isSnooze);
		 if(isSnooze)
		 {
			 DateSerializer d = new DateSerializer();
			 // Snooze length in milliseconds, added to a fresh DateSerializer's serialized value.
			 // For example, 10 snooze minutes gives 10*60*1000 = 600000.
			 long snoozetime = Preferences.getSnoozeMins(getBaseContext())*60*1000;
			 d = new DateSerializer(d.getSerializedDate()+snoozetime);
			 
			 ContentResolver resolver= getContentResolver();
			 ContentValues values = new ContentValues();
			 
			 values.put(Event.SNOOZE_TIME,d.getSerializedDate());
			 
			 // Blank pieces are skipped, and pieces that do not parse as a long are passed over by
			 // the catch. So "12, 15,,x" updates only ids 12 and 15.
			 String tasksidarray[]=taskIdCSV.split(",");
			 Log.i("Tag", "TaskArray: "+tasksidarray.toString());
			 for(int i=0;i<tasksidarray.length;i++)
			 {
				 if(tasksidarray[i].trim().length()!=0)
				 {
					 long taskid=0;	 
					 try
					 {
						taskid = Long.parseLong(tasksidarray[i].trim());

					 }
					 catch(Exception ex)
					 {
						 continue;
					 }
	
					 Uri itemUri = ContentUris.withAppendedId(Event.CONTENT_URI,  taskid);
					 // Every listed row gets the same SNOOZE_TIME value, because the one
					 // ContentValues object is reused.
					 resolver.update(itemUri, values, null, null);
				 }
			 }
			 
			 Log.i("Tag","Alram: "+d.getHours()+":"+d.getMinutes());
			 // Only the hour and minute of the snooze time reach AlarmScheduler; the date part is
			 // not passed on.
			 AlarmScheduler.SetAlarm(getBaseContext(), true, d.getHours(), d.getMinutes());
		 }
	}
	
	/**
	 * Asks both widget providers to redraw by broadcasting APPWIDGET_UPDATE with the ids of all of
	 * each provider's current widget instances.
	 */
	void updateWidget()
	   {
		   Intent intent = new Intent(this, WidgetProvider.class);
       	   intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
       	   int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProvider.class));
       	   intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids);
       	   sendBroadcast(intent); 
       	   
       	
       	   Intent intent1 = new Intent(this, WidgetProviderUpcoming.class);
       	   intent1.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
       	   int[] ids1 = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), WidgetProviderUpcoming.class));
       	   intent1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,ids1);
       	   sendBroadcast(intent1);
       	   
	   }	
	
}
