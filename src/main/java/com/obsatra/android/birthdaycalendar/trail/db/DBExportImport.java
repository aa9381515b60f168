package com.obsatra.android.birthdaycalendar.trail.db;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatra.android.birthdaycalendar.trail.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Handles the import and export of the database
 */
public class DBExportImport {
    
	public static final String TAG = DBExportImport.class.getName();
	
	// package name for birthday calendar
	public static final String PACKAGE_NAME = "com.obsatra.android.birthdaycalendar.trail";
	
	// name of the database file
	public static final String DATABASE_NAME = "birthdaycalendar.db";
	// Table name
	public static final String DATABASE_TABLE = "events";
	// Name of the folder where the database is to be restored or stored
	public static final String APP_NAME = "Birthday Calendar Free";
	
	// Name of the File to import or export
	public static final String IMPORT_FILE_NAME = "Birthday Calendar";
	
	// Export file directory
	protected static final File DATABASE_DIRECTORY = new File(Environment.getExternalStorageDirectory(), APP_NAME);
	// file that will be saved in the export directory
	protected static final File IMPORT_FILE = new File(DATABASE_DIRECTORY, IMPORT_FILE_NAME+".db");
	
	// Full path of the database file
	public static final File DATA_DIRECTORY_DATABASE = new File(Environment.getDataDirectory() 
			+ "/data/" + PACKAGE_NAME + "/databases/" + DATABASE_NAME);
	
	
	/**
	 * Copy the database to the SD card.
	 * 
	 * @return Boolean indicating success or failure.
	 */
	public static boolean exportDb(Context context) 
	{
		// Export needs external storage mounted read-write; otherwise nothing is touched.
		if(!SdIsPresent())
		{
			Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
			return false;
		}
		// database file that we'll read from
		File DBFile = DATA_DIRECTORY_DATABASE;
		// directory that we'll save to
		File exportDir = DATABASE_DIRECTORY;
		// The file we are saving
		File file = new File(exportDir,  IMPORT_FILE_NAME + ".db");
		
		// if the directory doesn't exist, create it
		if (!exportDir.exists()) 
		{
			// The mkdirs result is not checked; a failure shows up as an IOException from the file
			// calls below.
			exportDir.mkdirs();
		}
			
		// An earlier backup is overwritten, because the copy truncates the target first.
		try 
		{
			// make sure it exists
			file.createNewFile();
			// copy the db from the data directory to the SD card
			copyFile(DBFile, file);
			Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
			return true;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
			return false;
		}
	}
	
	/**
	 * Check for the import file and restore if found.
	 * 
	 * @return Boolean indicating success or failure.
	 */

	public static boolean restoreDb(final Context context) 
	{		
		
		if(!SdIsPresent())
		{
			Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
			return false;
		}
		// Hard-coded live database path under /data/data/<package>/databases.
		final File DBFile = DATA_DIRECTORY_DATABASE;
		final File importFile = IMPORT_FILE;
		
		// The file is validated before the user is asked, so a bad file never reaches the dialog.
		if (importFile.exists()){
			if(!checkDbIsValid(importFile, context)){
				return false;
			}
		}
		// exit if we don't see the file we're supposed to import.
		else {
			Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
			return false;
		}
		final Dialog aboutDialog = new Dialog(context, R.style.FullHeightDialog);
		aboutDialog.setContentView(R.layout.dialog);
		aboutDialog.setCancelable(true);

		Resources resources = context.getResources();

		// define controls for the dialog
		TextView title = (TextView) aboutDialog.findViewById(R.id.title);
		TextView text = (TextView) aboutDialog.findViewById(R.id.tvmessagedialogtext);
		Button btnYes = (Button) aboutDialog.findViewById(R.id.bmessageDialogYes);
		Button btnNo = (Button) aboutDialog.findViewById(R.id.bmessageDialogNo);

		// set the text of the controls in the dialog
		title.setText(R.string.restore_title);
		text.setText(resources.getString(R.string.restore_alert));
		btnYes.setText(resources.getString(R.string.yes));
		btnNo.setText(resources.getString(R.string.no));

		// add listeners to buttons in the dialog
		btnYes.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// The dialog is dismissed before copying, so a failure is reported only by toast.
				aboutDialog.dismiss();

				try 
				{
					// copy the file we want to import to the default database path
					DBFile.createNewFile();
					
					// The import replaces the whole live database file, byte for byte.
					copyFile(importFile, DBFile);
					
					Toast.makeText(context, R.string.restore_success, Toast.LENGTH_LONG).show();
				} 
				catch (IOException e) 
				{
					Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});

		btnNo.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				aboutDialog.dismiss();
			}
		});
		// show the dialog
		aboutDialog.show();
		// True means the confirmation dialog was shown; the restore itself happens later, only if
		// Yes is pressed.
		return true;
	}
	
	/**
	 * A file counts as valid when it opens read-only and has an events table; any failure shows
	 * the no_restore_file toast and returns false.
	 */
	protected static boolean checkDbIsValid(File f, Context context){
		// Query the events table to ensure the file is a usable database
		SQLiteDatabase db = null;
		try{
			db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
			// Rows are not read; the query only has to succeed, so a missing events table throws
			// here.
			Cursor cursor = db.query(true, DATABASE_TABLE, null, null, null, null, null, null, null);
		
			db.close();
			cursor.close();
			
			return true;
		}
		catch(IllegalArgumentException e){
			Log.d(TAG, "Database valid but not the right type");
			Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		}
		catch(SQLiteException e){
			Log.d(TAG, "Database file is invalid.");
			Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		} 
		catch(Exception e) {
			Log.d(TAG, "checkDbIsValid encountered an exception");
			Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return false;
		}
		finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}
	
	/**
	 * Copies src into dst from offset 0; opening dst truncates it first.
	 */
	private static void copyFile(File src, File dst) throws IOException
	{
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = null;
		try
		{
			outChannel = new FileOutputStream(dst).getChannel();
			inChannel.transferTo(0, inChannel.size(), outChannel);
		}
		catch (IOException e) 
		{
			throw e;
		}
		finally
		{
			if (inChannel != null)
				inChannel.close();
			
			if (outChannel != null)
				outChannel.close();
		}
	}
	
	public static boolean SdIsPresent()
	{
        // Only MEDIA_MOUNTED passes, so a read-only mount counts as absent.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * The backup is APP_NAME + ".db" in the app-specific external files directory, e.g. "Birthday
	 * Calendar Free.db".
	 */
	public static File getAppDataDirectoryDBFile(Context context){
		 File externalFilesDir = context.getExternalFilesDir(null);
		 
		return new File(externalFilesDir.getPath() + File.separator + APP_NAME+".db");
	}
	
	/**
	 * showMessage hides only the success toast; errors always toast.
	 */
	public static boolean exportDbToAppDataDirectory(Context context, boolean showMessage) 
	{
		if(!SdIsPresent())
		{
			Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_LONG).show();
			return false;
		}
		
		// database file that we'll read from
		File DBFile = DATA_DIRECTORY_DATABASE;
		
		File file = getAppDataDirectoryDBFile(context);
			
		try 
		{
			// An existing file is reused; the copy overwrites its contents.
			if(!file.exists())
				file.createNewFile();
			// copy the db from the data directory to the SD card
			copyFile(DBFile, file);
			if(showMessage)
			Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
			return true;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Restore db from the given file after confirmation, if it is valid.
	 */

	public static void restoreDBFromAppDataDirectory(final File dbFile, final Context context ) 
	{		
		
		// There is no separate existence check; a missing file fails to open and is reported as an
		// invalid file.
		if(!checkDbIsValid(dbFile, context)){
			Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
			return;
		}
		final File DBFile = DATA_DIRECTORY_DATABASE;
		final File importFile = dbFile;
		

		// The same confirmation flow as restoreDb; nothing is copied until Yes is pressed.
		final Dialog aboutDialog = new Dialog(context, R.style.FullHeightDialog);
		aboutDialog.setContentView(R.layout.dialog);
		aboutDialog.setCancelable(true);

		Resources resources = context.getResources();

		// define controls for the dialog
		TextView title = (TextView) aboutDialog.findViewById(R.id.title);
		TextView text = (TextView) aboutDialog.findViewById(R.id.tvmessagedialogtext);
		Button btnYes = (Button) aboutDialog.findViewById(R.id.bmessageDialogYes);
		Button btnNo = (Button) aboutDialog.findViewById(R.id.bmessageDialogNo);

		// set the text of the controls in the dialog
		title.setText(R.string.restore_title);
		text.setText(resources.getString(R.string.restore_alert));
		btnYes.setText(resources.getString(R.string.yes));
		btnNo.setText(resources.getString(R.string.no));

		// add listeners to buttons in the dialog
		btnYes.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				aboutDialog.dismiss();

				try 
				{
					// copy the file we want to import to the default database path
					DBFile.createNewFile();
					
					copyFile(importFile, DBFile);
					
					Toast.makeText(context, R.string.restore_success, Toast.LENGTH_LONG).show();
				} 
				catch (IOException e) 
				{
					Toast.makeText(context, R.string.restore_error, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});

		btnNo.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				aboutDialog.dismiss();
			}
		});
		// show the dialog
		aboutDialog.show();
	}

}
