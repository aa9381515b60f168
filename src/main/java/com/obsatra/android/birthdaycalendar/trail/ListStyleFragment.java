/*
 * Shows one month of events from the Event content provider as a scrolling list, with previous and
 * next month buttons, a drop-down for jumping to the current month, picking a date or opening
 * settings, and a per-row dialog that offers SMS, email or a call. The month and year fields are
 * the shared state: the buttons, the date picker and the drop-down each change them and then call
 * updateList, which requeries the provider and swaps the list's cursor. init rebinds views,
 * applies the theme and rebuilds the drop-down on activity creation and again on every resume.
 * When a tapped event has no phone number, the SMS path goes through the hosting activity's
 * contact permission check; proceedAfterPermission and onActivityResult then pick a phone number
 * and store it on the event remembered in listClickedEventId. noContactNumberAction offers a
 * second route that loads all contacts on a worker thread and lists them in a dialog.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;
import com.obsatra.android.birthdaycalendar.trail.themes.Theme;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for the month buttons and as the item listener for the drop-down
 * popup's list. List rows get their own anonymous listener in updateList.
 */
public class ListStyleFragment extends Fragment implements OnClickListener, OnItemClickListener {
	ProgressDialog progressDialog;
	private static final String tag = "ListActivity";
	Context context;
	private Calendar calendar;
	/**
	 * month is 0-based, as in Calendar.MONTH (0 to 11), and -1 means not yet set. Because init
	 * only fills these from today while month is -1, a month the user moved to survives the init
	 * call made on each resume.
	 */
	private int month = -1, year = -1, date = -1;
	private TextView monthName;
	private Button nextMonth, prevMonth;
	private CalendarDateAdapter adapter;
	ListView listView;
	/**
	 * Each entry has the form "label::resourceId", where resourceId is the integer string resource
	 * of the label. dogsAdapter splits on "::" and stores the id as the row's tag, and onItemClick
	 * parses it back to choose the action.
	 */
	String[] popUpContents;
	PopupWindow popupWindowDogs;

	/**
	 * Only the year and month are taken, and the chosen day is dropped, because the list always
	 * covers a whole month. The date field is not updated here, so the picker keeps opening with
	 * the day taken from today.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			updateList();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.calendar_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	void init() {
		context = getContext();
		calendar = Calendar.getInstance(Locale.getDefault());
		// Only the first run seeds from today. After that, the user's navigation state is kept
		// across resumes.
		if (month == -1) {
			month = calendar.get(Calendar.MONTH);
			year = calendar.get(Calendar.YEAR);
			date = calendar.get(Calendar.DAY_OF_MONTH);
		}
		TextView textView = getView().findViewById(R.id.title);
		Utils.setTitleFont(textView, context, true);
		listView = getView().findViewById(R.id.event_list);
		prevMonth = getView().findViewById(R.id.prevMonth);
		prevMonth.setOnClickListener(this);
		monthName = getView().findViewById(R.id.currentMonth);
		nextMonth = getView().findViewById(R.id.nextMonth);
		nextMonth.setOnClickListener(this);
		updateList();
		monthName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});
		Theme theme = Preferences.getCalendarTheme(context);
		RelativeLayout radius = (RelativeLayout) getView().findViewById(R.id.calendar_hook);
		FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.calendar_header);
		// Show the hook only when the theme has one
		if (!theme.hasHook()) {
			radius.setVisibility(View.INVISIBLE);
			// INVISIBLE, unlike GONE, keeps the view's space in the layout. The hook area is
			// therefore forced to 13dp, converted to pixels for the screen density, so the header
			// below stays in place whether or not the theme draws a hook.
			radius.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13,
					context.getResources().getDisplayMetrics());
		} else {
			radius.setVisibility(View.VISIBLE);
			radius.bringToFront();
		}
		frameLayout.setBackgroundResource(theme.getHeaderBackground());
		prevMonth.setBackgroundResource(theme.getPreviousMonthIcon());
		nextMonth.setBackgroundResource(theme.getNextMonthIcon());
		monthName.setTextColor(theme.getHeaderColor());
		// The theme font goes on the month name only when the theme supplies one and
		// Utils.getIsEnglishLang returns true. Otherwise the view keeps its default typeface.
		if (theme.getMonthNameFontStyle(context) != null) {
			if (Utils.getIsEnglishLang(context)) {
				monthName.setTypeface(theme.getMonthNameFontStyle(context));
			}
		}

		// Each label is paired with its own R.string id so that onItemClick can compare the row's
		// tag against those constants, whatever language the label is shown in. The order of adds
		// is the order of the menu rows.
		List<String> downlist = new ArrayList<String>();
		downlist.add(getString(R.string.current_month) + "::" + R.string.current_month);
		downlist.add(getString(R.string.go_to) + "::" + R.string.go_to);
		downlist.add(getString(R.string.settings) + "::" + R.string.settings);

		String[] callarray = downlist.toArray(new String[downlist.size()]);
		popUpContents = callarray;
		// This must come after popUpContents is assigned, because popupWindowDogs reads that field
		// to build its adapter.
		popupWindowDogs = popupWindowDogs();
		TextView moreTextView = (TextView) getView().findViewById(R.id.more);
		moreTextView.setVisibility(View.VISIBLE);
		moreTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindowDogs.showAsDropDown(v, -1, 0);
			}
		});

		// Runs last so that every view it pads has already been found and set up above.
		applyDisplayCutouts();
	}

	private void applyDisplayCutouts() {
		// Pad the header and content views so they stay clear of system bars and display cutouts
		ViewCompat.setOnApplyWindowInsetsListener(getView().findViewById(R.id.header), (view, insets) -> {
			Insets i = insets.getInsets(
					WindowInsetsCompat.Type.systemBars()
							| WindowInsetsCompat.Type.displayCutout()
			);

			// Only the header takes the top inset. The views below take just the left and right
			// insets, so the top space is added once. Returning the insets unconsumed lets child
			// views still receive them.
			view.setPadding(i.left, i.top, i.right, 0);
			getView().findViewById(R.id.calendar_hook).setPadding(i.left, 0, i.right, 0);
			getView().findViewById(R.id.calendar_header).setPadding(i.left, 0, i.right, 0);
			getView().findViewById(R.id.calendar_day_names).setPadding(i.left, 0, i.right, 0);
			getView().findViewById(R.id.event_list).setPadding(i.left, 0, i.right, 0);
			getView().findViewById(R.id.no_event).setPadding(i.left, 0, i.right, 0);

			return insets;
		});
	}

	/**
	 * Sets the month title, queries events for the month field, swaps in the new cursor, toggles
	 * the empty message and rebinds the list adapter, the divider and the row listeners. It runs
	 * after every change to month or year.
	 */
	void updateList() {
		monthName.setText(Utils.getMonthAsString(month, getContext()));
		String[] from = new String[]{Event.FIRST_NAME};
		int[] to = new int[]{android.R.id.text1, android.R.id.text2};
		Calendar c = Calendar.getInstance();
		c.set(year, month, 1);
		// Only the MONTH column is filtered, compared directly with the 0-based month field, and
		// the year does not take part in the query. For example, with month 1 every stored event
		// whose MONTH is 1 is listed.
		String whereClause = Event.MONTH + " = " + month;
		// Rows are sorted by day of month and then by first name, so events on the same day appear
		// alphabetically.
		String orderClause = Event.DATE + ", " + Event.FIRST_NAME + " ASC ";
		Cursor c1 = context.getContentResolver().query(Event.CONTENT_URI, CalendarStyleFragment.PROJECTION, whereClause, null, orderClause);
		// The cursor's lifecycle is handed to the activity, which closes it at destroy. The
		// list's previous cursor is released and closed here once this one replaces it.
		getActivity().startManagingCursor(c1);
		if (listCursor != null) {
			getActivity().stopManagingCursor(listCursor);
			listCursor.close();
		}
		listCursor = c1;
		TextView txtView = getView().findViewById(R.id.no_event);
		// With zero rows the "no event" text is shown over the empty list. With any rows it is
		// removed from layout.
		if (c1.getCount() == 0)
			txtView.setVisibility(View.VISIBLE);
		else
			txtView.setVisibility(View.GONE);

		c1.moveToFirst();
		SimpleCursorAdapterEventList a = new SimpleCursorAdapterEventList(context, R.layout.list_item, c1, true, from,
				to);
		listView.setAdapter(a);
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable divcolor = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(divcolor);
		listView.setDividerHeight(1);
		// The id passed on is the row id the adapter reports for the tapped row. showOptionsDialog
		// uses it as the event's _id.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				showOptionsDialog(id);
			}
		});

		// Long-pressing a row then calls this fragment's onCreateContextMenu and
		// onContextItemSelected.
		listView.setOnCreateContextMenuListener(this);
	}

	/**
	 * Request code used to recognise the contact picker's result in onActivityResult.
	 */
	int RESULT_PICK_CONTACT = 12456;
	Cursor listCursor;
	/**
	 * Set on every row tap and read later, after the user has left the dialog, by the contact list
	 * dialog and by onActivityResult to decide which event row receives a picked phone number. It
	 * stays 0 until the first tap.
	 */
	long listClickedEventId = 0;

	/**
	 * Loads one event by _id and opens a dialog whose four generic buttons are relabelled as SMS,
	 * email, call and cancel. It does nothing if no row matches.
	 */
	void showOptionsDialog(long eventId) {
		listClickedEventId = eventId;
		String whereClause = "_id = " + eventId;
		Cursor c1 = context.getContentResolver().query(Event.CONTENT_URI, CalendarStyleFragment.PROJECTION, whereClause, null, null);
		getActivity().startManagingCursor(c1);
		if (c1.getCount() == 0) {
			return;
		}
		c1.moveToFirst();
		final String name = c1.getString(c1.getColumnIndex(Event.FIRST_NAME)) + " " + c1.getString(c1.getColumnIndex(Event.LAST_NAME));
		final String tel = c1.getString(c1.getColumnIndex(Event.PHONE_NUMBER));
		final String email = c1.getString(c1.getColumnIndex(Event.EMAIL));

		// custom dialog
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);
		// set the custom dialog components - text and buttons
		TextView titletext = (TextView) dialog.findViewById(R.id.title);
		titletext.setText(getString(R.string.message_name, name).trim());
		Utils.setTitleFont(titletext, getContext(), false);
		TextView list_text = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);
		list_text.setText(getString(R.string.birthday_message, name).trim());
		Button yesbutton = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button nobutton = (Button) dialog.findViewById(R.id.bmessageDialogNo);
		Button continiushnobutton = (Button) dialog.findViewById(R.id.bmessageDialogContinue);
		Button cancelbutton = (Button) dialog.findViewById(R.id.bmessageDialogCancel);

		// The dialog layout's yes, no and continue buttons are reused: yes sends an SMS, no sends
		// an email, and continue calls.
		yesbutton.setText(R.string.send_sms);
		nobutton.setText(R.string.send_email);
		continiushnobutton.setText(R.string.call);
		yesbutton.setVisibility(View.VISIBLE);
		cancelbutton.setVisibility(View.VISIBLE);
		nobutton.setVisibility(View.VISIBLE);
		continiushnobutton.setVisibility(View.VISIBLE);

		// The call button is hidden when the phone is null or blank after trimming. Email is
		// hidden only when it is null or empty, with no trim. The SMS button stays visible even
		// without a phone, because its handler then asks for one.
		if (tel == null || tel.trim().length() == 0) {
			continiushnobutton.setVisibility(View.GONE);
		}
		if (email == null || email.length() == 0) {
			nobutton.setVisibility(View.GONE);
		}
		cancelbutton.setText(R.string.cancel);

		// if button is clicked, close the custom dialog
		yesbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a stored number this opens the messaging app. Without one it closes the
				// dialog and starts the permission check that leads to the contact picker.
				if (tel != null && tel.trim().length() != 0) {
					try {
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.putExtra("address", tel);
						// An ACTION_VIEW intent with this MIME type and an "address" extra opens
						// an SMS compose screen addressed to the number. If no app can handle it,
						// a toast is shown, and the dialog closes either way.
						sendIntent.setType("vnd.android-dir/mms-sms");
						startActivity(sendIntent);
					} catch (ActivityNotFoundException anf) {
						Toast.makeText(context, R.string.no_sms_app, Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();
					return;
				}
				dialog.dismiss();
				CheckPermissions();
			}
		});
		nobutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a chooser of mail apps with the address filled in. If none is found, the
				// method returns before dismiss, so the dialog stays open after the toast.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
				emailIntent.setType("message/rfc822");
				try {
					startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sending_mail)));
				} catch (android.content.ActivityNotFoundException ex) {
					Toast.makeText(context, R.string.no_email_clients, Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
			}
		});
		continiushnobutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tel == null || tel.length() == 0)
					return;
				try {
					String number = tel.trim();
					if (number.equals("")) {
						return;
					}
					// ACTION_DIAL only opens the dialer with the number filled in. It does not
					// place the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL);
					callIntent.setData(Uri.parse("tel:" + number));
					startActivity(callIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(getContext(), R.string.call_failed, Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
		cancelbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v == prevMonth) {
			if (month <= 0) {
				month = 11;
				year--;
			} else
				month--;
			updateList();
		}
		if (v == nextMonth) {
			if (month >= 11) {
				month = 0;
				year++;
			} else
				month++;
			updateList();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			return;
		}

		// Inflate menu from XML resource
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.list_context_menu, menu);
		// Append to the
		// menu items for any other activities that can do stuff with it
		// as well. This does a query on the system for any activities that
		// implement the ALTERNATIVE_ACTION for our data, adding a menu item
		// for each one that is found.
		Intent intent = new Intent(null, Uri.withAppendedPath(Event.CONTENT_URI,
				Integer.toString((int) info.id)));
		intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
				new ComponentName(context, ListStyleFragment.class), null, intent, 0, null);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		Uri noteUri = ContentUris.withAppendedId(Event.CONTENT_URI, info.id);
		switch (item.getItemId()) {
			case R.id.context_delete: {
				context.getContentResolver().delete(noteUri, null, null);
				updateWidget();
				return true;
			}
			case R.id.context_edit: {
				Intent i = new Intent(getContext(), AddEvent.class);
				i.putExtra("_id", "" + info.id);
				startActivity(i);
				return true;
			}
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
	}

	/**
	 * Sends ACTION_APPWIDGET_UPDATE to each of the two widget providers, carrying every placed
	 * widget id for that provider. If none are placed, the id array is empty.
	 */
	void updateWidget() {

		int[] ids;
		Intent intent = new Intent(context, WidgetProvider.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		ids = AppWidgetManager.getInstance(getActivity().getApplication())
				.getAppWidgetIds(new ComponentName(getActivity().getApplication(), WidgetProvider.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		getActivity().sendBroadcast(intent);
		intent = new Intent(context, WidgetProviderUpcoming.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		ids = AppWidgetManager.getInstance(getActivity().getApplication())
				.getAppWidgetIds(new ComponentName(getActivity().getApplication(), WidgetProviderUpcoming.class));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		getActivity().sendBroadcast(intent);

	}

	/**
	 * Shows a spinner, fills the contact lists on a new thread, and then posts message 0 to
	 * mHandler. The handler dismisses the spinner and opens the contacts dialog on the thread it
	 * belongs to.
	 */
	protected void noContactNumberAction() {
		showProgressDialog();
		Runnable runnable = new Runnable() {
			public void run() {
				{
					loadContacts();
					mHandler.sendEmptyMessage(0);
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	private void showProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(R.string.loading_contacts));
		progressDialog.show();
	}

	/**
	 * The null check lets this run even if no progress dialog has been created yet.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Displays contactNames and uses contactDetails for the rows' details, so loadContacts must
	 * have filled both, in the same order, before this is called.
	 */
	public void showContactsList() {
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);

		dialog.setContentView(R.layout.list_layout);
		dialog.setCancelable(true);

		Button button1 = (Button) dialog.findViewById(R.id.style);
		boolean ShownBackButton = Preferences.getIsShownBackButton(context);
		if (ShownBackButton) {
			button1.setBackgroundResource(R.drawable.back);
			button1.setVisibility(View.VISIBLE);
			button1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		} else {
			button1.setVisibility(View.GONE);
		}
		String[] from = new String[]{Event.FIRST_NAME};
		int[] to = new int[]{android.R.id.text1, android.R.id.text2};

		ListView listView = (ListView) dialog.findViewById(R.id.list);
		listView.setAdapter(new SimpleCursorAdapterContactList(context, R.layout.more, contactNames, contactDetails, from, to));
		listView.setBackgroundColor(Color.rgb(255, 255, 255));
		ColorDrawable divcolor = new ColorDrawable(getResources().getColor(R.color.list_divider));
		listView.setDivider(divcolor);
		listView.setDividerHeight(1);
		OnItemClickListener l = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				// Entries are split on "-". Dashes were stripped from names and phones and turned
				// to slashes in birthdays, and the single-space defaults keep trailing fields from
				// being dropped by split. For example, "7-Ann Lee-5551234- - " splits into five
				// parts, so arr[2] is "5551234". The number is stored on the remembered event, and
				// then an SMS compose screen is opened.
				String contactdetails = contactDetails.get(position);
				String[] arr = contactdetails.split("-");
				if (arr.length > 4) {
					String num = arr[2];
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					ContentValues values = new ContentValues();
					values.put(Event.PHONE_NUMBER, num.toString());
					Uri noteUri = ContentUris.withAppendedId(Event.CONTENT_URI, listClickedEventId);
					context.getContentResolver().update(noteUri, values, null, null);
					sendIntent.putExtra("address", num);
					sendIntent.setType("vnd.android-dir/mms-sms");
					try {
						startActivity(sendIntent);
					} catch (ActivityNotFoundException anf) {
						Toast.makeText(context, R.string.no_sms_app, Toast.LENGTH_LONG).show();
					}
				}
				dialog.dismiss();
			}
		};
		listView.setOnItemClickListener(l);

		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText(R.string.contacts);
		Utils.setTitleFont(title, getContext(), false);
		Button staticbutton = (Button) dialog.findViewById(R.id.add_to_list);
		staticbutton.setBackgroundResource(R.drawable.title_gradient_bg);
		dialog.show();
	}

	ArrayList<String> contactNames = new ArrayList<String>();
	ArrayList<String> contactDetails = new ArrayList<String>();

	/**
	 * A Handler built with no arguments is bound to the looper of the thread that creates the
	 * fragment. Its handleMessage therefore runs there, not on the loader thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			showContactsList();
		}
	};

	/**
	 * Walks all contacts sorted by display name. For each contact with a phone, it keeps the last
	 * phone number, email and birthday its queries return. Only contacts with a non-empty name and
	 * phone are added. The lists are cleared only when at least one contact exists, so with no
	 * contacts any earlier entries remain.
	 */
	public void loadContacts() {
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
		if (cur.getCount() > 0) {
			contactNames.clear();
			contactDetails.clear();
			while (cur.moveToNext()) {
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String phoneNo = "";
				String emailid = " ";
				String dob = " ";
				if (name != null) {
					name = name.replaceAll("-", " ");
				} else {
					name = "";
				}
				if (Integer.parseInt(cur.getString(
						cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
					Cursor pCur = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							new String[]{id}, null);
					while (pCur.moveToNext()) {
						phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						if (phoneNo != null) {
							phoneNo = phoneNo.replaceAll("-", "");
						} else {
							phoneNo = "";
						}
					}
					pCur.close();

					Cursor emailCur = cr.query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
							new String[]{id}, null);
					while (emailCur.moveToNext()) {
						emailid = emailCur.getString(
								emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					}
					emailCur.close();
					// Get the contact's birthday
					String[] projection = {ContactsContract.CommonDataKinds.Event.START_DATE, ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.MIMETYPE};
					// "data2" is the column behind Event.TYPE. The clause keeps only birthday-type
					// event rows of the Event MIME type that belong to this contact.
					String BIRTHDAY_WHERE = "data2" + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " and " + ContactsContract.CommonDataKinds.StructuredName.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' and " + ContactsContract.Data.CONTACT_ID + " = " + id;
					Cursor birthdayCur = cr
							.query(ContactsContract.Data.CONTENT_URI,
									projection, BIRTHDAY_WHERE, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					if (birthdayCur.getCount() > 0) {

						while (birthdayCur.moveToNext()) {
							dob = birthdayCur.getString(birthdayCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
							// Dashes become slashes so the date cannot add fields when
							// contactDetails entries are split on "-".
							dob = dob.replace("-", "/");
						}
					}
					birthdayCur.close();
				}
				phoneNo = phoneNo.trim();
				// A contact is listed only if it has a non-empty name and a non-empty phone after
				// trimming. The two lists get one entry each, so their positions stay aligned.
				if (id != "" && !"".equals(name) && phoneNo.length() > 0) {
					contactNames.add(name);
					// Entry format: id-name-phone-email-birthday
					String tmp = id + "-" + name + "-" + phoneNo + "-" + emailid + "-" + dob;
					contactDetails.add(tmp);
				}
			}
		}
		cur.close();
	}

	/**
	 * Builds the drop-down as a focusable popup 160 units wide, as sized by
	 * CalendarStyleFragment.GetDipsFromPixel, with a ListView over popUpContents. Its item clicks
	 * go to this fragment's onItemClick.
	 */
	public PopupWindow popupWindowDogs() {

		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(context);

		// the drop down list is a list view
		ListView listViewDogs = new ListView(context);

		// set our adapter and pass our pop up window contents
		listViewDogs.setAdapter(dogsAdapter(popUpContents));

		// set the item click listener
		listViewDogs.setScrollingCacheEnabled(false);
		listViewDogs.setOnItemClickListener(this);
		// some other visual settings for popup window
		popupWindow.setFocusable(true);
		popupWindow.setWidth(CalendarStyleFragment.GetDipsFromPixel(160, getResources()));
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listViewDogs);

		return popupWindow;
	}

	private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, dogsArray) {

			// set the text color and text size of the list item.
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new TextView is created on every call, without reusing convertView. The part
				// after "::" becomes the tag that onItemClick parses.
				String[] str = getItem(position).split("::");
				String text = str[0];
				String tag = str[1];
				TextView viewItem = new TextView(context);
				viewItem.setText(text);
				viewItem.setTag(tag);
				viewItem.setTextSize(20);
				viewItem.setPadding(10, 10, 10, 10);
				viewItem.setTextColor(Color.WHITE);
				return viewItem;
			}
		};
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Animation anim = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
		anim.setDuration(10);
		view.startAnimation(anim);
		popupWindowDogs.dismiss();
		int i = Integer.parseInt(((TextView) view).getTag().toString());
		if (i == R.string.current_month) {
			DateSerializer ds = new DateSerializer();
			int year = ds.getYear();
			int month = ds.getMonth();
			this.year = year;
			this.month = month;
			updateList();
		} else if (i == R.string.go_to) {
			DatePickerDialog pDialog = new DatePickerDialog(context, R.style.DialogTheme, dateSetListener, year, month, date);
			pDialog.show();
		} else if (i == R.string.settings) {
			Intent in = new Intent(context, Preferences.class);
			startActivity(in);
		}
	}

	/**
	 * The cast requires the host activity to be a TabView, or it throws ClassCastException.
	 * LIST_CALL is passed along with the request.
	 */
	void CheckPermissions() {
		((TabView) getActivity()).CheckContactPermissions(TabView.LIST_CALL);
	}

	/**
	 * Opens a picker over phone-number rows. The chosen row's URI comes back to onActivityResult
	 * under RESULT_PICK_CONTACT.
	 */
	void proceedAfterPermission() {
		startActivityForResult(
				new Intent(Intent.ACTION_PICK,
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI), RESULT_PICK_CONTACT);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && reqCode == RESULT_PICK_CONTACT) {
			ContentResolver cr = context.getContentResolver();
			try {
				Uri contactData = data.getData();
				Cursor c = context.getContentResolver().query(contactData, null, null, null, null);
				c.moveToFirst();
				String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				String id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				if (name != null) {
					name = name.replaceAll("-", " ");
				}
				if (Integer.parseInt(c.getString(
						c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
					Cursor pCur = cr.query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							new String[]{id}, null);
					while (pCur.moveToNext()) {
						String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						if (phoneNo != null) {
							phoneNo = phoneNo.replaceAll("-", "");
						}
					}
					pCur.close();

					Cursor emailCur = cr.query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
							new String[]{id}, null);
					while (emailCur.moveToNext()) {
						String emailid = emailCur.getString(
								emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					}
					emailCur.close();
				}
				c.close();
				ContentValues values = new ContentValues();
				// The stored number has its dashes removed, while the SMS address below keeps
				// them. For example, "555-1234" is stored as "5551234" but addressed as
				// "555-1234".
				values.put(Event.PHONE_NUMBER, number.replace("-", "").toString());
				// The number is written to the event tapped last in showOptionsDialog, not to any
				// event in the picker's result.
				Uri noteUri = ContentUris.withAppendedId(Event.CONTENT_URI, listClickedEventId);
				context.getContentResolver().update(noteUri, values, null, null);
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("address", number);
				sendIntent.setType("vnd.android-dir/mms-sms");
				try {
					startActivity(sendIntent);
				} catch (ActivityNotFoundException anf) {
					Toast.makeText(context, R.string.no_sms_app, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
