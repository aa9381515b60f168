/*
 * Entry activity that gates the app behind an optional password and then routes onward. When a
 * password is stored, init shows a non-cancelable dialog. A wrong entry rebuilds that dialog
 * through init with an error message and a hint toast. A correct entry, or no stored password,
 * leads to loadContent. loadContent reschedules alarms, clears notifications and opens
 * LanguageList or TabView, then finishes. onResume and onNewIntent re-enter this flow, and
 * isPasswordDialogVisible stops onResume from skipping the dialog.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatra.android.birthdaycalendar.trail.db.Event;
import com.obsatra.android.birthdaycalendar.trail.reminder.AlarmScheduler;

public class Main extends Activity {
	
	public static final String PRO_APP_PLAY_URL = "https://play.google.com/store/apps/details?id=com.obsatra.android.birthdaycalendar";

	Context context;
	EditText passwordText;
	AlertDialog.Builder builder;
	/**
	 * On the next init this switches the message to the incorrect-password text and triggers the
	 * hint toast.
	 */
	boolean isIncorrectPassword = false;
	/**
	 * True while the dialog is up. It keeps init from stacking a second dialog and keeps onResume
	 * from loading content behind it.
	 */
	boolean isPasswordDialogVisible = false;
	Dialog passwordDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;

		Utils.setLanguage(getBaseContext());
		
		setContentView(R.layout.list_view);
		Utils.setTitleFont(((TextView) this.findViewById(R.id.title)), context, true);

		init();
	}
	
	 void init() 
	 {	 
		 FrameLayout cal_header=(FrameLayout) this.findViewById(R.id.calendar_header);
         RelativeLayout cal_hook=(RelativeLayout) this.findViewById(R.id.calendar_hook);
         cal_hook.setVisibility(View.GONE);
         cal_header.setVisibility(View.GONE);
         
         // A null stored password means there is no lock, so content loads at once.
         if(Preferences.getPassword(getBaseContext()) == null)
         {
        	 loadContent(); return;
         }
         if(!isPasswordDialogVisible)
         {
        	 passwordDialog = new Dialog(context, R.style.FullHeightDialog);
        	 passwordDialog.setContentView(R.layout.password_dialog);
        	 passwordDialog.setCancelable(false);

        	 ((TextView)passwordDialog.findViewById(R.id.title)).setText(R.string.security);
        	 TextView message = (TextView)passwordDialog.findViewById(R.id.tvmessagedialogtext);
        	 passwordText =  (EditText)passwordDialog.findViewById(R.id.passwordtext);
        	 Button yes=(Button)passwordDialog.findViewById(R.id.bmessageDialogYes);
        	 
        	 if(isIncorrectPassword)message.setText(R.string.incorrect_password);
        	 else						message.setText(R.string.enter_password);

			passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


        	 // Back dismisses the dialog and finishes the activity. Returning false leaves the key
        	 // event unconsumed.
        	 passwordDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
        	 {
        		 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
        		 {
        			 if(keyCode==KeyEvent.KEYCODE_BACK)
        			 {
        				 if(isPasswordDialogVisible)
        					 passwordDialog.dismiss();
        				 finish();
        			 }
        			 return false;
        		 }
        	 });

        	 yes.setOnClickListener(new Button.OnClickListener() 
        	 {
        		 @Override
        		 public void onClick(View v) 
        		 {
        			 // The typed text must equal the stored password exactly, including case.
        			 if(passwordText.getText().toString().equals(Preferences.getPassword(getBaseContext())))	
        			 {
        				 passwordDialog.dismiss();
        				 loadContent();
        				 isIncorrectPassword=false;
        				 isPasswordDialogVisible=false;
        			 }
        			 else
        			 {
        				 // The flags are set before init so that it builds a fresh dialog showing
        				 // the incorrect-password message instead of treating it as still visible.
        				 passwordDialog.dismiss();
        				 isIncorrectPassword=true;
        				 isPasswordDialogVisible=false;
        				 init();
        			 }
				}
			});

        	 passwordDialog.show();
        	 isPasswordDialogVisible=true;
        	 
        	 if(isIncorrectPassword)
        	 {
        		 // The hint toast appears only after a failed attempt and only when a non-empty
        		 // hint is saved.
        		 String hint=Preferences.getPasswordHint(context);
        		 
        		 if(hint!=null && hint.length()>0)
        		 {
        			 Toast.makeText(context, getResources().getString(R.string.hint) + " : " + hint, Toast.LENGTH_LONG).show();
        		 }
        	 }
        }
     }

    void loadContent() 
    {
    	int alarmHours = Preferences.getAlarmHours(context);
		int alarmMinutes = Preferences.getAlarmMinutes(context);
		// Both alarm variants are rescheduled with the saved hour and minute every time content
		// loads.
		AlarmScheduler.SetAlarm(context, false, alarmHours, alarmMinutes);
		AlarmScheduler.SetAlarm(context, true, alarmHours, alarmMinutes);
		
		NotificationManager NManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NManager.cancelAll();

    	 // Until the language list has been shown, event rows are counted through the content
    	 // provider, fetching only _id. Zero rows opens LanguageList; any rows open TabView.
    	 if(!Preferences.getIsLanguageListShown(context))
		 {
			 String[] PROJECTION = new String[] { "_id" , };
			 Cursor cur = getBaseContext().getContentResolver().query(Event.CONTENT_URI, PROJECTION, null, null, Event.DEFAULT_SORT_ORDER);
			 int record_count = cur.getCount();

			 try { cur.close(); } catch (Exception e) { }

			 if(record_count==0)
				 startActivity(new Intent(getBaseContext(),LanguageList.class));
			 else
				 startActivity(new Intent(getBaseContext(),TabView.class));
		 }
		 else
		 {
			 startActivity(new Intent(getBaseContext(),TabView.class));
		 }
		 // Finishing after routing keeps this gate out of the back stack.
		 finish();
    }

    @Override  
    protected void onResume() {  
 	   super.onResume();
		// This also runs right after onCreate. It loads content only when no password dialog is
		// showing. Any exception resets the error flag and falls back to init.
		try {
			if(!isPasswordDialogVisible)
				loadContent();
		} catch (Exception e) {
			 isIncorrectPassword=false;
			 init();
		}
 	   
    }

	@Override
	protected void attachBaseContext(Context base) {
		// The language is applied before attaching, so this activity's resources use the saved
		// language from the start.
		super.attachBaseContext(Utils.setLanguage(base));
	}
	
	 @Override
	 protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		 // Storing the new intent makes getIntent return it; init then re-runs the password check.
		 setIntent(intent);
		 init();
	 }
}
