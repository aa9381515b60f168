/*
 * Shows a list with two ways to add an entry: picking a phone contact or opening AddEvent empty.
 * The contact path goes through the host activity, which must be a TabView: CheckPermissions asks
 * it to check the contact permission with ADDVIEW_CALL, and proceedAfterPermission opens the
 * system phone picker. onActivityResult then reads the picked row, looks up email and birthday by
 * contact id, and passes them to AddEvent as one dash-joined string. A "more" label opens a popup
 * whose single Settings entry starts the Preferences screen.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class AddViewFragment extends Fragment implements AdapterView.OnItemClickListener {
 @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.more, container, false);
	  }	

 /**
  * Set in onActivityCreated and used by the adapters and intents; it is null before that call.
  */
 Context context;
    @Override
  public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		context = getContext();
        TextView title=getView().findViewById(R.id.title);
        Utils.setTitleFont(title,context,true);


		// Holds string resource ids for the rows, and the click switch below relies on their
		// order: position 0 is add contact, 1 is add custom. borderList is passed on empty.
		ArrayList<Integer> imageList = new ArrayList<>();
		ArrayList<Integer> borderList = new ArrayList<>();
		imageList.add(R.string.add_contact);
		imageList.add(R.string.add_custom);
		
		ListView lView = getView().findViewById(android.R.id.list);
		lView.setBackgroundColor(Color.rgb(255, 255, 255));
		lView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider)));
		lView.setDividerHeight(1);
		MoreListAdapter listAdapter = new MoreListAdapter(context,imageList,borderList);
		lView.setAdapter(listAdapter);
		lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch(position) {
				case 0:	
					CheckPermissions();
					break;

				case 1:	startActivity(new Intent(context, AddEvent.class));	break;
			}
			}
		});
		// Each entry is "label::resourceId", e.g. the Settings text followed by the decimal value
		// of R.string.settings; onItemClick parses the id back out of the tag.
		List<String> popUpList = new ArrayList<>();
			popUpList.add(getString(R.string.settings)+"::"+R.string.settings);
			// Must be filled before popupWindowDogs() runs, because the popup's adapter is built
			// from popUpContents.
			popUpContents=new String[popUpList.size()];
			popUpList.toArray(popUpContents);
			popupWindowDogs = popupWindowDogs();
			TextView more=(TextView) getView().findViewById(R.id.more);
			more.setVisibility(View.VISIBLE);
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindowDogs.showAsDropDown(v, -1, 0);
				}
			});
        applyDisplayCutouts();
	  }

	private void applyDisplayCutouts() {
		// Pads the header for status bar and cutout at top and sides; the content only gets side
		// padding.
		final View header = getView().findViewById(R.id.header);
		ViewCompat.setOnApplyWindowInsetsListener(header, (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(insets.left, insets.top, insets.right, 0);
			getView().findViewById(R.id.content).setPadding(insets.left, 0, insets.right, 0);
			return windowInsets;
		});
	}

   String[] popUpContents;
  PopupWindow popupWindowDogs;

  /**
   * Builds a focusable drop-down whose ListView shows popUpContents, with this fragment as its
   * click listener, so clicks arrive in onItemClick.
   */
  public PopupWindow popupWindowDogs() {
  // initialize a pop up window type
    PopupWindow popupWindow = new PopupWindow(getContext());
  // the drop down list is a list view
    ListView listViewDogs = new ListView(getContext());
   // set our adapter and pass our pop up window contents
    listViewDogs.setAdapter(dogsAdapter(popUpContents));
    listViewDogs.setScrollingCacheEnabled(false);

  // set the item click listener
    listViewDogs.setOnItemClickListener(this);

  // some other visual settings
    popupWindow.setFocusable(true);
    // 160 is treated as dp, e.g. density 2.0 gives 160 * 2.0 + 0.5 = 320.5, truncated to 320 px.
    popupWindow.setWidth(GetDipsFromPixel(160, getResources()));
    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

  // set the list view as pop up window content
    popupWindow.setContentView(listViewDogs);

    return popupWindow;
  }
  /**
   * Each entry must contain "::" with text on both sides, because arrs[1] is read; the part before
   * is shown and the part after becomes the row's tag.
   */
  private ArrayAdapter<String> dogsAdapter(String dogsArray[]) {
  // entries are "label::tag"
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, dogsArray) {
	      @Override
		      public View getView(int position, View convertView, ViewGroup parent) {
		        String arrs[]=getItem(position).split("::");
		        String str=arrs[0];
		        String tag=arrs[1];
		        // A new TextView is made for every row rather than reusing convertView;
		        // onItemClick reads the tag back from this same view.
		        TextView itemView = new TextView(getContext());
		        itemView.setText(str);
		        itemView.setTag(tag);
		        itemView.setTextSize(20f);
		        itemView.setPadding(10, 10, 10, 10);
		        itemView.setTextColor(Color.WHITE);
		        return itemView;
		      }
	    };
	    return adapter;
  }
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // A 10 ms fade-in flashes the tapped row before the popup is dismissed.
    Animation btnAnimation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
    btnAnimation.setDuration(10);
    view.startAnimation(btnAnimation);
    popupWindowDogs.dismiss();
    // The tag holds the resource id as text, so it is parsed back to an int and matched against
    // resource constants; any id without a case does nothing.
    int itemTag=Integer.parseInt(((TextView)view).getTag().toString());
    switch(itemTag) {
	    case R.string.settings:	 startActivity(new Intent(context, Preferences.class));	break;
    }
    
  }
  
  /**
   * Despite its name, it turns dp into pixels; adding 0.5 before the int cast rounds positive
   * results to the nearest pixel.
   */
  public static int GetDipsFromPixel(int pixels, Resources resources) {
    // Get the screen's density scale
    final float scale = resources.getDisplayMetrics().density;
    // Convert the dps to pixels, based on density scale
    return (int) (pixels * scale + 0.5f);
  }
  
  
    
/**
 * Hands the permission check to the host activity; the cast throws ClassCastException if the
 * fragment sits in any other activity.
 */
void CheckPermissions(){
	((TabView)getActivity()).CheckContactPermissions(TabView.ADDVIEW_CALL);
	}
 
/**
 * onActivityResult matches the literal 1234, so this value and that case must stay equal.
 */
int RESULT_PICK_CONTACT=1234;
/**
 * contactNames grows by one name for each successful pick; contactDetails is not written here.
 */
ArrayList<String> contactNames = new ArrayList<String>();
ArrayList<String> contactDetails = new ArrayList<String>();

void proceedAfterPermission(){
// Picking from the Phone content URI returns a phone data row, which is why NUMBER, CONTACT_ID and
// DISPLAY_NAME can all be read from the returned cursor.
Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);	
}

@Override public void onActivityResult(int reqCode, int resultCode, Intent data) {
		
	// Cancelled picks and other request codes are ignored. Inside, any exception is caught and
	// printed, so a failed lookup just leaves the fragment as it was.
	if (resultCode == Activity.RESULT_OK) {
        switch (reqCode) {	
			case (1234) :
				ContentResolver cr = getContext().getContentResolver();
	    		try {
	    			String result = "";
	    			Uri uri = data.getData();
	    			Cursor cursor = null;
	    			cursor = getContext().getContentResolver().query(uri, null,null,null,null);
	    			cursor.moveToFirst();  
	    			
	    			String phoneNo  = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	    			String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
	    			String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	    			// Dashes become spaces because "-" separates the fields of the result string
	    			// built below.
	    			if(name!=null) name=name.replaceAll("-"," ");
	    			else           name="";
					// Email and birthday default to a single space, so an unfound field still puts
					// a non-empty part between its dashes.
					String phone="";
					String email = " ";
					String dateofbirth = " ";
	    			
			        /*************contact number***************/
					if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
						Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);

						// Only the last number is kept, with its dashes removed.
						while (phones.moveToNext()) {
							String phno = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							if(phno!=null) {
								phno=phno.replaceAll("-","");
								phone=phno;
							} else {
								phone="";
							}
						}
						phones.close();
			  /**************email*********************/
						Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
						// As with phones, the last email row wins.
						while (emails.moveToNext()) {
				            email  = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				        }
					    emails.close();
			    /******************birthdate*************/
						String projection[] = {ContactsContract.CommonDataKinds.Event.START_DATE,ContactsContract.CommonDataKinds.Event.TYPE,ContactsContract.Data.MIMETYPE};
		                // Selects birthday events only; the contact id is bound as an argument,
		                // not joined into the text.
		                String where = ContactsContract.CommonDataKinds.Event.TYPE + "=" + ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY + " and " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' and "+ContactsContract.Data.CONTACT_ID + " = ?";
		                String[] selectionArgs = new String[]{id};
			            String sortOrder = ContactsContract.Contacts.DISPLAY_NAME;
			            Cursor birthdayCur = cr.query(ContactsContract.Data.CONTENT_URI, projection, where, selectionArgs, sortOrder);
			            if(birthdayCur.getCount() > 0){
			              	while (birthdayCur.moveToNext()){
			            							// Dashes become slashes, e.g. "1990-05-17" becomes
			            							// "1990/05/17"; with several birthday rows, the last
			            							// one wins.
			            							String birthday = birthdayCur.getString(birthdayCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
									if(birthday!=null) {
			            	                          birthday=birthday.replace("-","/");
			        	                              dateofbirth = birthday;
						                             } else {
						                              dateofbirth = " ";
						                             }
				            }
			            }
			            birthdayCur.close();
					}
	    	   cursor.close();	
	    	// Only a three-part date is rewritten, with the month lowered by one, e.g.
	    	// "1990/05/17" becomes "1990/4/17". The single-space default splits into one part and
	    	// is left alone. A yearless "--05-17" becomes "//05/17", splits into four parts and is
	    	// also left alone, as is any date whose parts fail to parse.
	    	if(dateofbirth.length() > 0) { //2009/0/17
	    		String birthdate[] = dateofbirth.split("/");
	    		if(birthdate.length == 3) {
					try {	dateofbirth = (int)Integer.parseInt(birthdate[0]) + "/" + (int)(Integer.parseInt(birthdate[1])-1) + "/" + (int)Integer.parseInt(birthdate[2]);	}
	    			catch (Exception e) {	}
	    		}
	    	}
					
	    			if(id!="" && !"".equals(name)){
	    				phone = phone.trim();
	    			
	    			contactNames.add(name);
	    			result = id+"-"+name+"-"+phoneNo.replace("-","")+"-"+email+"-"+dateofbirth;					
	    			Intent intent = new Intent(context,AddEvent.class);
	    			intent.putExtra("contact_details", result);
	    			startActivity(intent);
	    			}
	    			
	    		}catch (Exception e) {
	    			e.printStackTrace();
	    		}
			break;
        }

   }
}   
  /**
   * Inserts an empty raw contact and returns the id parsed from the new row's URI.
   */
  private long getRawContactId() {
		// Inserting an empty contact
		ContentValues contentValues = new ContentValues();
		Uri rawContactUri = getContext().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, contentValues);
		return ContentUris.parseId(rawContactUri);
 }
	/**
	 * Writes a structured-name data row for the given raw contact, storing displayName as the
	 * given name.
	 */
	private void insertContactDisplayName(Uri addContactsUri, long rawContactId, String displayName) {
		ContentValues contentValues = new ContentValues();

		// Each contact must has an ID value.
		contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);

		// ContactsContract.Data.MIMETYPE specifies the insert data type. This
		// statement means set the contact name data.
		contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

		// The name is stored as the given name.
		contentValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayName);


		getContext().getContentResolver().insert(addContactsUri, contentValues);
	}
	private void insertContactPhoneNumber(Uri addContactsUri, long rawContactId, String phoneNumber, String numberType) {

		// Create a ContentValues object.
		ContentValues contentValues = new ContentValues();

		// Each contact must has an id.
		contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);

		// Each contact must has a mime type.
		contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

		// Put phone number value.
		contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);

		// Calculate phone type from the given type name.
		int phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
		// equalsIgnoreCase on the literal handles a null numberType; any value other than home,
		// mobile or work stays TYPE_HOME.
		if("home".equalsIgnoreCase(numberType))       phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
		else if("mobile".equalsIgnoreCase(numberType))phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
		else if("work".equalsIgnoreCase(numberType))  phoneContactType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;

		// Put phone type value.
		contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, phoneContactType);

		// Insert new contact data into phone contact list.
		getContext().getContentResolver().insert(addContactsUri, contentValues);
}
}
