/*
 * Shows a searchable list of languages and saves the chosen code and native name in Preferences.
 * The app language and the device language are pinned at the top. onCreate builds the list from
 * the default locale, the app locale and a string-array resource. Each array entry holds a
 * bracketed code and a pipe-separated name pair. onCreate then wires the item click and the search
 * filter. Picking an item re-applies the language. Unless the screen was opened with the
 * "pref_call" extra, it also starts Main before finishing.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.app.LocaleManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.Locale;

public class LanguageList extends AppCompatActivity {
	ArrayList<LanguageObj> langs = new ArrayList<LanguageObj>();
	Context context;
	Button backButton;
	private ListView listView;

	TextView title;
	boolean isNoTitleCalled = false;
	/**
	 * Set when the launching intent has a "pref_call" extra; finishActivity then just closes this
	 * screen without starting Main.
	 */
	boolean is_payment_call = false;
    boolean isDarkTheme = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window setup runs before super.onCreate. A failure to enable edge-to-edge is swallowed,
		// and the remaining setup still runs.
		try { EdgeToEdge.enable(this); } catch (Exception ignored) {}
        // Passing false selects the non-light appearance for the status bar and, on the next line,
        // the navigation bar.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightNavigationBars(false);
        // On Q and above the system is told not to add a contrast scrim behind the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}
		// On P and above the window may extend into the display cutout on the short edges.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			getWindow().getAttributes().layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		super.onCreate(savedInstanceState);
		
		// The device language name and code both come from the JVM default locale.
		String phoneLanguage = getPhoneLocale().getDisplayLanguage();
		String phoneLanguageCode = getPhoneLocale().getLanguage().trim();
		
		Utils.setLanguage(getBaseContext());
		String appLanguage = getAppLocale(getBaseContext()).getDisplayLanguage();
		String appLanguageCode = getPhoneLocale().getLanguage().trim();
		
		setContentView(R.layout.lang_listview);
		this.context = getBaseContext();

		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.event);
		Utils.setTitleFont(title, context, false);
		Button add = (Button) this.findViewById(R.id.style);
			
		// The back button is shown only when Preferences allows it, and it simply finishes the
		// activity.
		if(Preferences.getIsShownBackButton(context))
		{	
			add.setBackgroundResource(R.drawable.back);

			add.setVisibility(View.VISIBLE);
			add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					 finish();    
			    }
			});
		}
		else
			add.setVisibility(View.GONE);
		
		 // Without the "pref_call" extra the back button is hidden, whatever the preference above
		 // said.
		 if((getIntent().hasExtra("pref_call")))
			is_payment_call = true;
		 else
				add.setVisibility(View.GONE);
		// From here on context is the activity itself. The click listener, the Preferences writes
		// and the Main intent in finishActivity all use it rather than the base context.
		this.context = this;
		
		SearchView searchView = (SearchView) findViewById(R.id.searchView);
		searchView.setVisibility(View.VISIBLE);
		searchView.setIconifiedByDefault(false);

		// Framework view ids are looked up by name to drop the default backgrounds and tint the
		// icons dark gray. Any failure is swallowed and leaves the default look.
		try {
			// Remove underline or override search box background
			View searchPlate = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null));
			if (searchPlate != null) {
				searchPlate.setBackgroundColor(Color.TRANSPARENT);
			}

			// Remove the text field background
			EditText searchText = searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
			if (searchText != null) {
				searchText.setBackground(null);
			}

			// Style the clear (X) icon
			ImageView closeButton = searchView.findViewById(getResources().getIdentifier("android:id/search_close_btn", null, null));
			if (closeButton != null) {
				closeButton.setColorFilter(Color.DKGRAY);
			}

			// Style the search icon (magnifier)
			ImageView searchIcon = searchView.findViewById(getResources().getIdentifier("android:id/search_button", null, null));
			if (searchIcon != null) {
				searchIcon.setColorFilter(Color.DKGRAY);
			}

			ImageView magIcon = searchView.findViewById(getResources().getIdentifier("android:id/search_mag_icon", null, null));
			if (magIcon != null) {
				magIcon.setColorFilter(Color.DKGRAY);
			}
		} catch (Exception ignored) {}
		

		// Equal codes give one pinned row at index 0. Otherwise index 0 holds the app language and
		// index 1 the device language. These placeholders have an empty English name until a
		// matching array entry replaces them.
		if(phoneLanguageCode.equalsIgnoreCase(appLanguageCode))
		{
			langs.add(new LanguageObj(phoneLanguage , "", phoneLanguageCode));
		}
		else
		{
			langs.add(new LanguageObj(appLanguage , "", appLanguageCode));
			langs.add(new LanguageObj(phoneLanguage , "", phoneLanguageCode));
		}
		
		String[] languages = this.getResources().getStringArray(R.array.languages);
		for(int i = 0; i < languages.length; i++)
		{
			String language = languages[i];
			// An entry such as "[fr]French|Français" gives code "fr". Removing "[fr]" leaves
			// "French|Français", which splits into name "French" and nativeName "Français". An
			// entry without brackets or without a pipe throws here.
			String code = language.substring(language.indexOf('[')+1, language.indexOf(']'));

			String lan= language.replace( "[" + code + "]", "");
			
			String name = lan.split( "\\|" )[0];
			String nativeName = lan.split( "\\|" )[1];
			
			code=code.trim();
			
			// Matching entries overwrite the pinned rows instead of being appended, so each pinned
			// language appears once. With device "en" and app "de", the "de" entry lands at index
			// 0 and the "en" entry at index 1.
			if(code.equalsIgnoreCase(phoneLanguageCode) || code.equalsIgnoreCase(appLanguageCode))
			{
				if(phoneLanguageCode.equalsIgnoreCase(appLanguageCode))
				{
					langs.set(0, new LanguageObj(nativeName,name,code));
				}
				else
				{
					if(code.equalsIgnoreCase(phoneLanguageCode))
						langs.set(1, new LanguageObj(nativeName,name,code));
					else
						langs.set(0, new LanguageObj(nativeName,name,code));
				}
			}
			else
				langs.add(new LanguageObj(nativeName,name,code));	
		}

		Log.i("TAG","___________________________________________________");
		Log.i("TAG",languages.length + "    " + languages.toString());
		Log.i("TAG","___________________________________________________");
		Log.i("TAG",langs.size() + "     " + langs.toString());
		
		CustomLanguageListAdapter adapter = new CustomLanguageListAdapter(LanguageList.this, langs);
		listView = (ListView) this.findViewById(R.id.event_list);
		listView.setAdapter(adapter);
		ColorDrawable sage = new ColorDrawable(context.getResources().getColor(R.color.list_divider));
		listView.setDivider(sage);
		listView.setDividerHeight(1);
		// Saves the tapped language's code and native name, then finishActivity applies them.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView a, View v, int position, long id) {
				LanguageObj language = (LanguageObj) a.getItemAtPosition(position);
				Preferences.setLanguageCode(context , language.code);
				
				Preferences.setLanguageName(context , language.nativeName);
                finishActivity();
			}
		});
		// Both submit and each text change run the adapter's filter, so the list narrows as the
		// user types.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				adapter.getFilter().filter(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				adapter.getFilter().filter(newText);
				return true;
			}
		});
		
          // Main reads this flag and opens TabView instead of this screen from then on.
          Preferences.setIsLanguageListShown(context, true);
		  applyDisplayCutouts();
	}

	private void applyDisplayCutouts() {
		// System-bar and cutout insets are combined into one set. The header takes the top and
		// side padding, and the container and footer take side padding only. The root layout takes
		// the bottom inset. The insets are returned unconsumed.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.header), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			// Pad the header, content and footer away from system bars and the display cutout
			v.setPadding(insets.left, insets.top, insets.right, 0);
			findViewById(R.id.container).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.footer).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.main_layout).setPadding(0,0,0,insets.bottom);
  			return windowInsets;
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Re-applies the saved language before leaving. Without "pref_call" it starts Main, which
	 * routes to TabView after any password check because the list-shown flag is now set.
	 */
	void finishActivity(){
        Utils.setLanguage(getBaseContext());

		if(!is_payment_call)
	        startActivity(new Intent(context,Main.class));
		finish();
	}


	public static Locale getPhoneLocale() {
		return Locale.getDefault();
	}

	/**
	 * On API 33 and above this returns the first per-app locale from LocaleManager. If that list
	 * is empty, or on older versions, it falls back to the resources configuration locale.
	 */
	public static Locale getAppLocale(Context context) {
		if (Build.VERSION.SDK_INT >= 33) {
			LocaleManager manager = context.getSystemService(LocaleManager.class);
			if (manager != null) {
				LocaleList list = manager.getApplicationLocales();
				if (!list.isEmpty()) return list.get(0);
			}
		}
		return context.getResources().getConfiguration().locale;
	}

}
