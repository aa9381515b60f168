/*
 * Activity form for adding, editing or deleting one event row held by a content provider. onCreate
 * builds the form, then fills it first from an existing row named by the "_id" extra, then from a
 * "date" extra, then from a "contact_details" extra, with each later source overwriting the date
 * fields. The shared year, month, day and isYearAvailable fields are changed by the date picker,
 * the ignore-year box and contact parsing, and updateDate renders them into the date field. Saving
 * validates the form, writes every field through saveEvent, and asks both widget providers to
 * refresh; delete removes the row by id.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;

import java.util.Arrays;
import java.util.Calendar;
import java.util.regex.Pattern;

public class AddEvent extends AppCompatActivity {
	EditText firstName;
	EditText lastName;
	EditText date;
	EditText email;
	EditText contactNumber;
	EditText note;
	CheckBox ignoreYear;
	Button save;
	Button cancel;
	Button delete;
	Context context;
	/**
	 * Set true only when the "_id" query returns a row; it switches saving from insert to update
	 * and is the guard for delete.
	 */
	boolean is_update;
	long eventId;
	private Resources resources;

	/**
	 * The form's current date; month comes from Calendar.MONTH and DatePickerDialog, both of which
	 * count from zero.
	 */
	int year;
	int month;
	int day;
	/**
	 * When false, the year is hidden in the date text and the row is saved with IS_YEAR_AVAILABLE
	 * set to 1.
	 */
	boolean isYearAvailable = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Exceptions from enabling edge-to-edge are swallowed so the screen still opens without
		// it.
		try {
			EdgeToEdge.enable(this);
		} catch (Exception ignored) {
		}
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
		// setNavigationBarContrastEnforced exists from API 29, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 29)
			getWindow().setNavigationBarContrastEnforced(false);
		// Lets the window draw into short-edge display cutouts (API 28+); applyDisplayCutouts then
		// pads the views away from them.
		if (Build.VERSION.SDK_INT >= 28) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		super.onCreate(savedInstanceState);
		Utils.setLanguage(getBaseContext());
		setContentView(R.layout.add_event);

		// Prepare the intent used to start this activity
		Intent intent = getIntent();
		Uri uri = intent.getData();

		// Set the uri to default in case it was not set in the intent
		if (uri == null) {
			// Later queries, updates and deletes build on getIntent().getData(), so it must point
			// at Event.CONTENT_URI when the caller gave no URI.
			intent.setData(Event.CONTENT_URI);
		}

		context = this;
		resources = getResources();

		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.event);
		Utils.setTitleFont(titleText, context,	false);

		Button homeStyle = (Button) findViewById(R.id.style);
		if (!Preferences.getIsShownBackButton(context)) {
			homeStyle.setVisibility(View.GONE);
		} else {
			homeStyle.setBackgroundResource(R.drawable.back);
			homeStyle.setVisibility(View.VISIBLE);
			homeStyle.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish();
				}
			});
		}

		firstName = (EditText) findViewById(R.id.event_title);
		lastName = (EditText) findViewById(R.id.last_name);
		date = (EditText) findViewById(R.id.event_date);
		email = (EditText) findViewById(R.id.email);
		contactNumber = (EditText) findViewById(R.id.phone_number);
		note = (EditText) findViewById(R.id.note);
		ignoreYear = (CheckBox) findViewById(R.id.ignore_year);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		delete = (Button) findViewById(R.id.delete);

		// Default date is today, kept if no extra supplies another.
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH);
		day = now.get(Calendar.DAY_OF_MONTH);

		if (intent.hasExtra("_id")) {
			Cursor mCursor;

			String where = "_id = ?";
			String[] whereArgs = new String[] { getIntent().getStringExtra("_id") };
			// managedQuery hands the cursor's lifecycle to the activity; the id is bound through
			// the "?" placeholder.
			mCursor = managedQuery(getIntent().getData(), CalendarStyleFragment.PROJECTION, where, whereArgs, Event.DEFAULT_SORT_ORDER);

			// With no matching row the screen stays in add mode, with Save unchanged and Delete
			// left as laid out.
			if (mCursor.getCount() > 0) {
				mCursor.moveToFirst();

				is_update = true;
				eventId = mCursor.getLong(mCursor.getColumnIndex("_id"));
				firstName.setText(mCursor.getString(mCursor.getColumnIndex(Event.FIRST_NAME)));
				lastName.setText(mCursor.getString(mCursor.getColumnIndex(Event.LAST_NAME)));
				email.setText(mCursor.getString(mCursor.getColumnIndex(Event.EMAIL)));
				contactNumber.setText(mCursor.getString(mCursor.getColumnIndex(Event.PHONE_NUMBER)));

				DateSerializer dateOfBirth = new DateSerializer(mCursor.getLong(mCursor.getColumnIndex(Event.DATE_OF_BIRTH)));
				year = dateOfBirth.getYear();
                month = dateOfBirth.getMonth();
                day = dateOfBirth.getDay();
				// Stored 1 means no year, matching saveEvent, so the flag is inverted here.
				if (mCursor.getInt(mCursor.getColumnIndex(Event.IS_YEAR_AVAILABLE)) == 1) {
					isYearAvailable = false;
				} else {
					isYearAvailable = true;
				}
				// The checkbox listener is only attached further down, so this call does not run
				// updateDate; the final updateDate call renders the text.
				ignoreYear.setChecked(!isYearAvailable);
				note.setText(mCursor.getString(mCursor.getColumnIndex(Event.DESCRIPTION)));
				save.setText(resources.getString(R.string.update));
				delete.setVisibility(View.VISIBLE);
			}
		}

		if (intent.hasExtra("date")) {
			// The extra must be a decimal string that Long.parseLong accepts; the local name
			// shadows the date EditText inside this block.
			long selectedDate = Long.parseLong(intent.getStringExtra("date"));
			DateSerializer date = new DateSerializer(selectedDate);
            year = date.getYear();
            month = date.getMonth();
            day = date.getDay();
		}

		// The contact details are five or more fields joined by '-' in the order id, name, number,
		// email, birth date. Fewer than five pieces and the extra is ignored. Only the email may
		// hold '-' itself, so the birth date is the last piece and the email is all between.
		if (intent.hasExtra("contact_details")) {
			String contactDetails = intent.getStringExtra("contact_details");
			String[] parts = contactDetails.split("-");
			if (parts.length > 4) {
				String contactId = parts[0];
				String contactName = parts[1];
				String contactNo = parts[2];
				String emailId = TextUtils.join("-", Arrays.copyOfRange(parts, 3, parts.length - 1));
				String dob = parts[parts.length - 1];

				// "Mary Ann Lee" gives first "Mary Ann" and last "Lee"; "Ann Lee" gives Ann and
				// Lee; a single word fills only the first name and leaves the last name untouched.
				String[] names = contactName.split(" ");
				if (names.length > 1) {
					if (names.length > 2) {
						String name = "";
						for (int i = 0; i < names.length - 1; i++) {
							name += names[i] + " ";
						}
						firstName.setText(name.trim());
						lastName.setText(names[names.length - 1].trim());
					} else {
						firstName.setText(names[0].trim());
						lastName.setText(names[1].trim());
					}
				} else {
					firstName.setText(contactName.trim());
				}

				contactNumber.setText(contactNo.trim());
				email.setText(emailId.trim());

				// The dob must be year/month/day; the numbers go into the fields as written. If
				// any fails to parse, all three revert to today, since one of them may already
				// have been overwritten.
				if (dob.length() > 0) {
					String[] parts1 = dob.split("/");
					if (parts1.length == 3) {
						try {
							year = Integer.parseInt(parts1[0]);
                            month = Integer.parseInt(parts1[1]);
                            day = Integer.parseInt(parts1[2]);
							updateDate();
						} catch (Exception e) {
							year = now.get(Calendar.YEAR);
                            month= now.get(Calendar.MONTH);
                            day = now.get(Calendar.DAY_OF_MONTH);
						}
					}
				}
			}
		}

		date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens at the form's current date and reports back through
				// dateSetListener.
				new DatePickerDialog(context, R.style.DialogTheme,  dateSetListener, year, month, day).show();
			}
		});

		// Save or update the event
		save.setOnClickListener(new View.OnClickListener() {
			// The screen closes only after a successful save; a validation failure shows a toast
			// and keeps the form open.
			public void onClick(View v) {
				if (is_update) {
					if (updateEvent()) {
						finish();
					}
				} else if (saveEvent()) {
					finish();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!is_update) {
					return;
				}

				// Deletes by appending eventId to the intent's data URI.
				Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
				getContentResolver().delete(uri, null, null);

				finish();
			}
		});

		ignoreYear.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box hides the year, and the text is redrawn at once.
				isYearAvailable = !isChecked;
				updateDate();
			}
		});

		updateDate();

		applyDisplayCutouts();
	}

	private void applyDisplayCutouts() {
		View root = findViewById(R.id.header);
		// The header takes top and side insets, content and footer only side insets. The bottom
		// padding is the larger of the system bar and keyboard heights, e.g. bar 48 and keyboard
		// 800 give 800, so the form stays above the keyboard. The insets are returned unconsumed.
		ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(insets.left, insets.top, insets.right, 0);
			findViewById(R.id.content).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.footer).setPadding(insets.left, 0, insets.right, 0);
			Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
			int bottomInset = Math.max(systemBars.bottom, ime.bottom);
			findViewById(R.id.main_layout).setPadding(0, 0, 0, bottomInset);
			return windowInsets;
		});
	}

	private void updateDate() {
		// Produces "day month year" with digits localized by Utils, or just "day month" when the
		// year is hidden.
		if (isYearAvailable) {
			date.setText(Utils.englishToLocalizedNumber(context, day)+ " " + Utils.getMonthAsString(month, getBaseContext()) + " " + Utils.englishToLocalizedNumber(context,year));
		} else {
			date.setText(Utils.englishToLocalizedNumber(context, day) + " " + Utils.getMonthAsString(month, getBaseContext()));
		}
	}

	/**
	 * Listener for the date set event. Updates the stored date and the date
	 * field.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePickerView, int y, int m, int d) {
			year = y;
			month = m;
			day = d;

			// Picking any date turns the year back on.
			isYearAvailable = true;
			updateDate();
		}
	};

	/**
	 * Returns false without writing when the first name is blank or the email is malformed;
	 * otherwise inserts or updates the row, refreshes the widgets and returns true.
	 */
	private boolean saveEvent() {
		String firstNameStr = firstName.getText().toString().trim();
		if (firstNameStr.length() == 0) {
			Toast.makeText(context, R.string.no_event_title, Toast.LENGTH_SHORT).show();
			return false;
		}


		if (email.getText().toString() != null && email.getText().toString().length() > 0) {
			Pattern emailPattern = Pattern.compile(".+@.+\\.[a-z]+");
			if (!emailPattern.matcher(email.getText().toString()).matches()) {
				Toast.makeText(getBaseContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		// Supplies CREATED_DATE, which is written again on update as well as on insert.
		DateSerializer now = new DateSerializer();

		ContentValues values = new ContentValues();
		values.put(Event.FIRST_NAME, firstNameStr);
		values.put(Event.LAST_NAME, lastName.getText().toString().trim());

		// The birth date is serialized with hour and minute 0, and day and month are also stored
		// as separate columns.
		DateSerializer dateSerializer = new DateSerializer(year, month, day, 0, 0);
		values.put(Event.DATE, day);
		values.put(Event.MONTH, month);
		values.put(Event.DATE_OF_BIRTH, dateSerializer.getSerializedDate());
		values.put(Event.EMAIL, email.getText().toString());
		values.put(Event.PHONE_NUMBER, contactNumber.getText().toString());

		// Only month and day feed the next occurrence, so the year does not affect it.
		long nextBirthdayDate = Utils.getNextBirthdayDate(month, day);
		values.put(Event.NEXT_BIRTHDAY_DATE, nextBirthdayDate);

		// 1 marks an event without a year, 2 one with a year
		if (isYearAvailable) {
			values.put(Event.IS_YEAR_AVAILABLE, 2);
		} else {
			values.put(Event.IS_YEAR_AVAILABLE, 1);
		}

		values.put(Event.DESCRIPTION, note.getText().toString());
		values.put(Event.CREATED_DATE, now.getSerializedDate());

		// Updates use the intent's data URI plus eventId, while inserts go straight to
		// Event.CONTENT_URI.
		if (is_update) {
			Uri uri = ContentUris.withAppendedId(getIntent().getData(), eventId);
			getContentResolver().update(uri, values, null, null);
		} else {
			getContentResolver().insert(Event.CONTENT_URI, values);
		}

		updateWidget();

		return true;
	}

	private boolean updateEvent() {
		// saveEvent already branches on is_update, so update and insert share one path.
		return saveEvent();
	}

	/**
	 * Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to each of the two providers, carrying
	 * that provider's own placed widget ids. The array may be empty when none are placed.
	 */
	void updateWidget() {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
		int[] ids;
		Intent updateIntent;

		ComponentName widget = new ComponentName(getApplication(), WidgetProvider.class);
		ids = appWidgetManager.getAppWidgetIds(widget);
		updateIntent = new Intent(this, WidgetProvider.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(updateIntent);

		ComponentName widgetUpcoming = new ComponentName(getApplication(), WidgetProviderUpcoming.class);
		ids = appWidgetManager.getAppWidgetIds(widgetUpcoming);
		updateIntent = new Intent(this, WidgetProviderUpcoming.class);
		updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		sendBroadcast(updateIntent);
	}
}
