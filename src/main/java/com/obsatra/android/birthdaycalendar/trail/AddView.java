/*
 * Lets the user start a new event either by hand or from a device contact, handing any contact's
 * details to AddEvent as one dash-joined string. The list's first row asks the parent TabView to
 * check contact permissions, and proceedAfterPermission opens the system phone picker;
 * onActivityResult then looks up the picked contact's phone, email and birthday and starts
 * AddEvent with the "contact_details" extra. A second path, contactsAction, loads every contact on
 * a worker thread into the parallel contactNames and contactDetails lists, and mHandler then shows
 * them in a dialog. A "more" text view opens a popup menu for settings and the pro download.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatra.android.birthdaycalendar.trail.db.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the click listener for the popup menu's list; the main list uses its own
 * anonymous listener set in onCreate.
 */
public class AddView extends ListActivity implements OnItemClickListener {

    Context context;
    ProgressDialog progressDialog;
    /**
     * Kept in step with contactDetails: loadContacts adds to both together, so index i of each
     * refers to the same contact, and the dialog's click handler relies on that.
     */
    ArrayList<String> contactNames = new ArrayList<String>();
    ArrayList<String> contactDetails = new ArrayList<String>();
    String[] popUpContents;
    PopupWindow popupWindowDogs;
    /**
     * Created in a field initializer while the activity is built on the main thread, so
     * handleMessage runs on the main thread and may touch dialogs after the worker thread posts
     * its empty message.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            showContactsList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
        // Stored so the anonymous listeners and the progress dialog can use the activity as their
        // context.
        context = this;
        TextView title = (TextView) findViewById(R.id.title);
        Utils.setTitleFont(title, context);

        ArrayList<Integer> arrParents = new ArrayList<Integer>();
        ArrayList<Integer> arrChild = new ArrayList<Integer>();
        arrParents.add(R.string.add_contact);
        arrParents.add(R.string.add_custom);

        ListView lv = getListView();
        lv.setBackgroundColor(Color.rgb(255, 255, 255));
        lv.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        lv.setDividerHeight(1);
        lv.setAdapter(new MoreListAdapter(this, arrParents, arrChild));
        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int selectedItem, long arg3) {

                 // Row 0 is "add contact" and row 1 is "add custom", matching the order arrParents
                 // was filled in.
                 switch (selectedItem) {
				case 0:
					CheckPermissions();
					
					break;
				case 1:
					startActivity(new Intent(context,AddEvent.class));
				default:
					break;
				}
               

            }
        });
        // Each popup entry is "label::resourceId"; dogsAdapter splits the label off for display
        // and keeps the id as the view's tag, which onItemClick parses back to pick the action.
        List<String> popupList = new ArrayList<String>();
        popupList.add(getString(R.string.settings)+"::"+R.string.settings);
        popupList.add(getString(R.string.download_pro)+"::"+R.string.download_pro);
        popUpContents = (String[]) popupList.toArray(new String[popupList.size()]);

        // Must follow the popUpContents assignment, because popupWindowDogs builds its adapter
        // from that array.
        popupWindowDogs = popupWindowDogs();

        TextView more = (TextView)findViewById(R.id.more);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	popupWindowDogs.showAsDropDown(v,-1, 0);
            }
        });

    }

    /**
     * Shows the spinner first, then loads contacts off the main thread; only mHandler, on the main
     * thread, dismisses the spinner and opens the list once loadContacts returns.
     */
    protected void contactsAction() {
        showProgressDialog();
        Runnable loadContactsTask = new Runnable() {

            @Override
            public void run() {
                loadContacts();
                mHandler.sendEmptyMessage(0);
            }
        };
        Thread t = new Thread(loadContactsTask);
        t.start();
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading Contacts...");
        progressDialog.show();

    }

    /**
     * Guards against a dismiss before showProgressDialog has ever created the dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public void showContactsList() {
        final Dialog dialog = new Dialog(this, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.list_layout);
        dialog.setCancelable(true);
        // The button with id R.id.style acts as the dialog's back button and is shown only when
        // the back-button preference is on.
        Button cancel     = (Button)dialog.findViewById(R.id.style);
        if (Preferences.getIsShownBackButton(context)) {
            cancel.setBackgroundResource(R.drawable.back);
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        } else {
            cancel.setVisibility(View.GONE);
        }

        String[] from = new String[] { Event.FIRST_NAME };
        int[] to = new int[] { android.R.id.text1, android.R.id.text2 };
        ListView lv = (ListView) dialog.findViewById(R.id.list);
        // The adapter receives the names to display and the matching detail strings built by
        // loadContacts.
        lv.setAdapter(new SimpleCursorAdapterContactList(this, R.layout.more, contactNames, contactDetails, from, to));

        lv.setBackgroundColor(Color.rgb(255, 255, 255));
        lv.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
        lv.setDividerHeight(1);
        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int selectedItem, long arg3) {

                // The clicked position indexes contactDetails directly, valid because both lists
                // were filled in the same order.
                String contactDetail = contactDetails.get(selectedItem);
                Intent intent = new Intent(context, AddEvent.class);
                intent.putExtra("contact_details", contactDetail);
                dialog.dismiss();
                startActivity(intent);

            }
        });

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(R.string.contacts);
        Utils.setTitleFont(title, getBaseContext());
        Button add_to_list = (Button) dialog.findViewById(R.id.add_to_list);
        add_to_list.setBackgroundResource(R.drawable.title_gradient_bg);
        // If showing the dialog throws, a toast is shown instead and the list never appears.
        try {
            dialog.show();
        } catch (Exception e) {
            Toast.makeText(context, "Unable to open contacts",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs on the worker thread started by contactsAction and rebuilds contactNames and
     * contactDetails from the contacts provider, sorted by display name. For each contact it
     * queries phones, emails and birthday events separately and keeps only the last row each query
     * returns.
     */
    public void loadContacts() {

        ContentResolver cr = getContentResolver();
        Cursor curContacts = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                null,
                null,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");

        // With no contacts the lists are not cleared, so they keep whatever an earlier load put
        // there.
        if (curContacts.getCount() > 0) {
            contactNames.clear();
            contactDetails.clear();
            // The phone number carries over between contacts and is reset to " " after each one
            String phoneNumberCollapsed = "";
            // Loop for every contact in the phone
            while (curContacts.moveToNext()) {
                String name = "";
                String contactID = "";
                String email = " ";
                String eventDate = " ";

                contactID = curContacts.getString(curContacts.getColumnIndex(ContactsContract.Contacts._ID));
                name = curContacts.getString(curContacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // Dashes become spaces because fields are later joined with "-"; a null name
                // becomes "" and the contact is then skipped.
                if (name != null) {
                    name = name.replaceAll("-", " ");
                } else {
                    name = "";
                }
                // HAS_PHONE_NUMBER is read as a string and parsed; any value above zero counts as
                // having a number. Email and birthday lookups run only inside this branch, so a
                // contact without a phone keeps email " " and date " ".
                boolean hasPhoneNumber = Integer.parseInt(curContacts.getString(curContacts.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0;
                if (hasPhoneNumber) {

                    Cursor curPhone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[] { contactID }, null);
                    // Each phone row overwrites the last, so only the final number survives, with
                    // its dashes removed.
                    while (curPhone.moveToNext()) {
                        phoneNumberCollapsed = curPhone.getString(curPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (phoneNumberCollapsed != null) {
                            phoneNumberCollapsed = phoneNumberCollapsed.replaceAll("-", "");
                        } else {
                            phoneNumberCollapsed = "";
                        }
                    }
                    curPhone.close();

                    // Query and loop for every email of the contact
                    Cursor curEmail = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                            new String[] { contactID }, null);

                    while (curEmail.moveToNext()) {
                        email = curEmail.getString(curEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                    }

                    curEmail.close();

                    final String[] projection = new String[] {
                            ContactsContract.CommonDataKinds.Event.START_DATE,
                            ContactsContract.CommonDataKinds.Event.TYPE,
                            ContactsContract.CommonDataKinds.Event.MIMETYPE };
                    // The filter selects birthday-type event rows of this contact, with contactID
                    // inserted straight into the selection text.
                    final String select = ContactsContract.CommonDataKinds.Event.TYPE + "="
                            + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " AND "
                            + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' AND "
                            + ContactsContract.Data.CONTACT_ID + " = " + contactID;

                    Cursor eventCur = cr.query(ContactsContract.Data.CONTENT_URI, projection, select, null,
                            ContactsContract.Contacts.DISPLAY_NAME);

                    // A birthday such as "1990-05-17" is stored as "1990/05/17", keeping dashes
                    // out of the joined string; a null date becomes " ".
                    if (eventCur.getCount() > 0) {

                        while (eventCur.moveToNext()) {
                            eventDate = eventCur.getString(eventCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                            if (eventDate != null) {
                                eventDate = eventDate.replace("-", "/");
                            } else {
                                eventDate = " ";
                            }
                        }
                    }
                    eventCur.close();
                }
                if (contactID != "" && !"".equals(name)) {
                    contactNames.add(name);
                    String stringBuilder = contactID + "-" + name + "-"
                            + phoneNumberCollapsed + "-" + email +"-" + eventDate;
                    contactDetails.add(stringBuilder);
                }
                // Because of this reset a later contact without a phone gets " " as its number,
                // while the very first contact without one gets "".
                phoneNumberCollapsed = " ";
            }
        }
        curContacts.close();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // Inflate the options menu from XML
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_options_menu, menu);

        // Generate any additional actions that can be performed on the
        // overall list. In a normal install, there are no additional
        // actions found here, but this allows other applications to extend
        // our menu with their own actions.
        Intent intent = new Intent(null, getIntent().getData());
        intent.addCategory(Intent.CATEGORY_ALTERNATIVE);

        menu.addIntentOptions(Menu.CATEGORY_ALTERNATIVE, 0, 0,
               new ComponentName(this, ListStyle.class), null, intent, 0, null);
        // The lock item is offered only when a password is stored in Preferences; the menu is
        // cleared and re-inflated on every prepare, so this reflects the current setting.
        if (Preferences.getPassword(getBaseContext()) == null) {
            MenuItem item_lock = menu.findItem(R.id.menu_lock);
            item_lock.setEnabled(false);
            item_lock.setVisible(false);
        } else {
            MenuItem item_lock = menu.findItem(R.id.menu_lock);
            item_lock.setEnabled(true);
            item_lock.setVisible(true);
        }
        // Today and go-to entries of the shared menu resource are hidden on this screen.
        MenuItem item_menu_today = menu.findItem(R.id.menu_today);
        MenuItem item_go_to = menu.findItem(R.id.menu_goto);
        item_menu_today.setVisible(false);
        item_go_to.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection

        switch (item.getItemId()) {

        // Choosing lock closes this activity.
        case R.id.menu_lock:
            finish();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }

    }

    // Popup window for Options
    public PopupWindow popupWindowDogs()  {

        // initialize a pop up window type
        PopupWindow popupWindow = new PopupWindow(this);

        // the drop down list is a list view
        ListView listViewDogs = new ListView(this);

        // set our adapter and pass our pop up window contents
        listViewDogs.setAdapter(dogsAdapter(popUpContents));
        // Builds the popup once in onCreate; it is then reused each time the "more" view is
        // tapped.
        listViewDogs.setScrollingCacheEnabled(false);

        // set the item click listener
        listViewDogs.setOnItemClickListener(this);

        // some other visual settings
        popupWindow.setFocusable(true);
        popupWindow.setWidth(CalendarStyle.GetDipsFromPixel(210,getResources()));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // set the list view as pop up window content
        popupWindow.setContentView(listViewDogs);
        return popupWindow;
    }

    // this is a function which will handle the pop up window  drop down list items
    private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,dogsArray)
        {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String data = getItem(position);
                // Entries are split on "::"; the first piece is shown and the second becomes the
                // tag.
                String[] dataStr = data.split("::");

                String name = dataStr[0];
                String tag  = dataStr[1];
                // setting the ID and text for every items in the list
                TextView listItem = new TextView(AddView.this);
                listItem.setText(name);
                listItem.setTag(tag);
                // visual settings for the list item
                listItem.setTextSize(20);
                listItem.setPadding(10, 10, 10, 10);
                listItem.setTextColor(Color.WHITE);

                return listItem;
            }
        };

        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
        // The cast works because dogsAdapter created every row view with AddView.this as its
        // context.
        AddView objActivityMain = (AddView)view.getContext();
        Animation animationFade = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
        // The fade-in is shortened to 10 ms so the feedback is brief before the popup closes.
        animationFade.setDuration(10);
        view.startAnimation(animationFade);
        objActivityMain.popupWindowDogs.dismiss();


        // The tag holds a string resource id in text form, so it is parsed and compared against
        // R.string.settings and R.string.download_pro.
        int choosedValue = Integer.parseInt(((TextView)view).getTag().toString());
        switch (choosedValue) {
		case R.string.settings:
			startActivity(new Intent(context, Preferences.class));
			break;
		case R.string.download_pro:
			Intent marketIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.obsatra.android.birthdaycalendar"));
			startActivity(marketIntent);
		default:
            break;
		}

    }
    /**
     * Request code passed to the picker and checked again in onActivityResult to recognise its
     * result.
     */
    int RESULT_PICK_CONTACT =1234;
    
	/**
	 * Passes the permission check to the enclosing TabView, tagged with ADDVIEW_CALL so that
	 * activity can tell this request apart.
	 */
	void CheckPermissions() {
		((TabView) getParent())
				.CheckContactPermissions(TabView.ADDVIEW_CALL);
	}

	/**
	 * Opens the system picker over phone rows, so the returned URI points at one phone entry, not
	 * at a whole contact.
	 */
	void proceedAfterPermission() {
		Intent contactPickerIntent = new Intent(
				Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(contactPickerIntent,
				RESULT_PICK_CONTACT);
	}
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {

		// Handles only a successful pick carrying this activity's request code; cancels and other
		// results are ignored.
		if (resultCode == Activity.RESULT_OK && reqCode == RESULT_PICK_CONTACT) {
				
				ContentResolver cr = getContentResolver();
				try {

					Uri contactData = data.getData();
					Cursor c = getContentResolver().query(contactData, null,
							null, null, null);
					// The picked phone row yields the number (held in id), the owning contact ID
					// and the display name; the ID drives the phone, email and birthday lookups
					// below.
					c.moveToFirst();
					String id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String contactID = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
					String name = "";
					String phoneNumberCollapsed = "";
					String eventDate = " ";
					String email = " ";
					
					name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					if (name != null) {
						name = name.replaceAll("-", " ");
					} else {
						name = "";
					}

					boolean hasPhoneNumber = Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0;

					// Mirrors the per-contact lookups in loadContacts: the last phone, last email
					// and last birthday row each win, and dashes in the date become slashes.
					if (hasPhoneNumber) {

						Cursor curPhone = cr.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
										+ " = ?",
								new String[] { contactID }, null);
						while (curPhone.moveToNext()) {
							phoneNumberCollapsed = curPhone.getString(curPhone
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							if (phoneNumberCollapsed != null) {
								phoneNumberCollapsed = phoneNumberCollapsed
										.replaceAll("-", "");
							} else {
								phoneNumberCollapsed = "";
							}
						}
						curPhone.close();
						
						// Query and loop for every email of the contact
						Cursor curEmail = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
								new String[] { contactID }, null);

						while (curEmail.moveToNext()) {
							email = curEmail.getString(curEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

						}

						curEmail.close();


						final String[] projection = new String[]{
				                ContactsContract.CommonDataKinds.Event.START_DATE,
				                ContactsContract.CommonDataKinds.Event.TYPE,
				                ContactsContract.CommonDataKinds.Event.MIMETYPE};
				        final String select = ContactsContract.CommonDataKinds.Event.TYPE + "="
				                + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " AND "
				                + ContactsContract.Data.MIMETYPE + " = '" +
				                ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' AND "
				                + ContactsContract.Data.CONTACT_ID + " = " + contactID;

				        Cursor eventCur = cr.query(ContactsContract.Data.CONTENT_URI,
				                projection, select, null, ContactsContract.Contacts.DISPLAY_NAME);

						if (eventCur.getCount() > 0) {

							while (eventCur.moveToNext()) {
								eventDate = eventCur.getString(eventCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
								if (eventDate != null) {
									eventDate = eventDate.replace("-", "/");
								} else {
									eventDate = " ";
								}
							}
						}

						eventCur.close();
					}

					c.close();

					// To get date value and format.
					if (eventDate.length() > 0) {
						// Only a date with exactly three slash-separated parts is rewritten; the
						// second part is made zero-based, so "17/05/1990" becomes "17/4/1990". Any
						// part that is not a number throws, is caught, and leaves eventDate as it
						// was.
						String split_dob_details[] = eventDate.split("/");
						if (split_dob_details.length == 3) {
							try {
								String day = split_dob_details[0];
								int dayInt = Integer.parseInt(day);
								String month = split_dob_details[1];
								int monthInt = Integer.parseInt(month);
								monthInt = monthInt - 1;
								month = monthInt + "";
								String year = split_dob_details[2];
								int yearInt = Integer.parseInt(year);
								eventDate = dayInt + "/" + month + "/" + yearInt;
							} catch (Exception e) {

							}
						}

					}

					phoneNumberCollapsed.trim();
					// The name is also added to contactNames, and the detail string uses the
					// picked row's own number with dashes removed, not the value gathered by the
					// phone loop.
					if (contactID != "" && !"".equals(name)) {
						contactNames.add(name);
						String stringBuilder = contactID + "-" + name + "-"
								+ id.replace("-", "") + "-" + email +"-" + eventDate;
						Intent intentt = new Intent(context,
								AddEvent.class);
						intentt.putExtra("contact_details", stringBuilder);
						startActivity(intentt);
					}

				} catch (Exception e) {
					// Any failure in the lookups is printed to the log, and AddEvent is not
					// started.
					e.printStackTrace();
				}
		}
	}
}
