/*
 * Closes a posted notification whose numeric ID arrives as a string extra, then finishes without
 * showing anything.
 */
package com.obsatra.android.birthdaycalendar.trail.reminder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationDismissActivity extends Activity
{
    public static final String NOTIFICATION_ID_PARAMETER= "NOTIFICATION_ID";

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        Log.i( "TAG", "NotificationDismissActivity NotificationDismissActivity" );
        super.onCreate( savedInstanceState );
        Intent intent = getIntent();

        // finish() does not return early, so the code below still runs. With the extra missing,
        // parseInt fails, the ID stays 0 and nothing is cancelled.
        if(!intent.hasExtra( NOTIFICATION_ID_PARAMETER ))
        {
            finish();
        }

        int iNotificationId = 0;
        try
        {
            iNotificationId =Integer.parseInt( intent.getStringExtra( NOTIFICATION_ID_PARAMETER ) );
        } catch (Exception e) {
            e.printStackTrace();
        }
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Only positive IDs are cancelled. "12" cancels notification 12, while "0", "-3" or
        // non-numeric text cancels nothing.
        if( iNotificationId > 0)
        {
            nm.cancel( iNotificationId );
        }

        finish();
    }
}
