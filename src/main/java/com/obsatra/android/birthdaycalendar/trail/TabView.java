/*
 * Hosts the app's four main pages (calendar, list, add and export) in a swipeable pager with an
 * icon-and-title tab strip, and brokers the runtime permissions those pages need. A page asks
 * through CheckContactPermissions or CheckExportPermissions, which record requestType and either
 * continue at once or start a request. The answer comes back through onRequestPermissionsResult or
 * onActivityResult, and the proceed methods then look up the right page through the adapter and
 * call it back. The activity also gathers ad consent before it starts the ad SDK, counts
 * home-screen visits to pace interstitials, and recreates itself when the saved language changes.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TabView extends AppCompatActivity {

	/**
	 * handleFullScreenAdLogic compares the count from HomeScreenVisitCounter.increaseVisit against
	 * this value with >=, so the first interstitial attempt happens on the visit that brings the
	 * count to 11.
	 */
	private static final int VISIT_LIMIT_FOR_FULL_SCREEN_ADS = 11;
	/**
	 * These page indices match the order of the addFragment calls in onCreate and the order of
	 * tabTitles and tabIcons. proceedAfterContactPermission and proceedExportAfterPermission cast
	 * pages fetched at the literal positions 0 to 3, so all of these must change together.
	 */
	static final int calendarPosition = 0;
	static final int listPosition = 1;
	static final int addViewPosition = 2;
	static final int exportPosition = 3;
	/**
	 * Request codes must stay distinct. Runtime requests (300, 100, 200) are told apart in
	 * onRequestPermissionsResult, and settings or document-picker launches (101, 102, 2296) are
	 * told apart in onActivityResult.
	 */
	private static final int NOTIFICATION_PERMISSION_CONSTANT = 300;
	private static final int CONTACT_PERMISSION_CONSTANT = 100;
	private static final int CONTACT_REQUEST_PERMISSION_SETTING = 101;
	private static final int REQUEST_PERMISSION_SETTING = 1011;
	private static final int REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE = 2296;
	private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 200;
	private static final int EXPORT_REQUEST_PERMISSION_SETTING = 102;
	/**
	 * Values stored in requestType so that proceedAfterContactPermission knows which page asked
	 * for contacts. EXPORT_CALL has no branch there, because export results go through
	 * proceedExportAfterPermission instead.
	 */
	static int ADDVIEW_CALL = 1;
	static int CALENDAR_CALL = 2;
	static int LIST_CALL = 3;
	static int EXPORT_CALL = 4;
	/**
	 * Adapter for the view pager.
	 */
	public class ViewPagerAdapter2 extends FragmentStateAdapter {
		/**
		 * Holds the fragment instances that createFragment hands to the pager. Once the activity
		 * is recreated, the pager shows the pages the fragment manager restored instead, so
		 * getItem looks those up first.
		 */
		private final List<Fragment> mFragmentList = new ArrayList<>();

		/**
		 * Sole constructor.
		 */
		public ViewPagerAdapter2(FragmentActivity activity) {
			super(activity);
		}

		/**
		 * FragmentStateAdapter tags its attached fragments "f" plus getItemId, and getItemId
		 * defaults to the position, so page 3 is found under "f3". Recreated pages are preferred
		 * over the fresh, unattached instances in mFragmentList.
		 */
		public Fragment getItem(int position) {
			Fragment restored = getSupportFragmentManager().findFragmentByTag("f" + getItemId(position));
			return restored != null ? restored : mFragmentList.get(position);
		}

		@NonNull
		@Override
		public Fragment createFragment(int position) {
			// Returns the prebuilt instance whose list index equals the page position; an index
			// outside the list yields null.
			if (mFragmentList != null &&  position >= 0 && position < mFragmentList.size()) {
				return mFragmentList.get(position);
			}else {
				return null;
			}
		}

		@Override
		public int getItemCount() {
			return mFragmentList.size();
		}

		/**
		 * The insert index must not exceed the current size or List.add throws. onCreate adds
		 * indices 0 to 3 in order, so list index and page position stay equal.
		 */
		public void addFragment(int position, Fragment fragment) {
			this.mFragmentList.add(position, fragment);
		}
	}

	// Titles of the individual pages (displayed in tabs)
	private static final int[] tabTitles = 
    		new int[]{ 	R.string.calendar, R.string.list, R.string.add, R.string.export};
	private TabLayout tabLayout;
	private ViewPager2 viewPager;

	private ViewPagerAdapter2 viewPagerAdapter;
	Context context;
	AdView mAdView;
	Resources resources;
	/**
	 * Set by CheckContactPermissions, and by CheckExportPermissions below Android 11, then read
	 * when a permission result arrives. The default 0 matches none of the call constants, so
	 * proceedAfterContactPermission does nothing until a page has asked.
	 */
	int requestType = 0;
	/**
	 * Language code captured in onCreate. onResume compares it with the stored preference to
	 * detect a change made while this instance was alive.
	 */
	String langCode = "";

	/**
	 * Limits CheckNotificationPermissions to one run per activity instance.
	 */
	boolean isNotificationPermissionCheck = false;

	private ConsentInformation consentInformation;
	/**
	 * initializeMobileAdsSdk can be reached both from the consent callback and directly from
	 * requestConsentForm. This flag lets only the first of those calls initialize the SDK and load
	 * ads.
	 */
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
	/**
	 * Keeps requestConsentForm from issuing a second consent update on the same instance.
	 */
	boolean isConsentFormShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}
			}.execute();
		} catch (Throwable ignored) {
		}

		// Window appearance is configured before super.onCreate and setContentView. A failure to
		// enable edge-to-edge is swallowed so the activity still starts.
		try {
			EdgeToEdge.enable(this);
		} catch (Exception e) {
		}
		// Passing false asks for light-coloured system bar icons, suited to dark bar backgrounds.
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
				.setAppearanceLightStatusBars(false);
		WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
				.setAppearanceLightNavigationBars(false);
		// setNavigationBarContrastEnforced exists only from Android 10 (Q), hence the version
		// check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			getWindow().setNavigationBarContrastEnforced(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// From Android 9 (P) the window may lay content into display cutouts on the short
			// edges; applyDisplayCutouts then pads the tab strip away from them.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode =
					WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}


		super.onCreate(savedInstanceState);

		// The language is applied and its code saved before the layout is inflated, so onResume
		// has a baseline to compare against.
		Utils.setLanguage(getBaseContext());
		langCode = Preferences.getLanguageCode(getBaseContext());
		setContentView(R.layout.home_tabs_layout);
		context = this;
		resources = getResources();



		// Must follow setContentView because it looks up the ad view in the inflated layout and
		// hides it until an ad loads.
		requestConsentForm();

		viewPager = findViewById(R.id.viewPager);
		tabLayout = findViewById(R.id.tabLayout);

        viewPagerAdapter = new ViewPagerAdapter2(this);
        viewPagerAdapter.addFragment(0, new CalendarStyleFragment());
        viewPagerAdapter.addFragment(1, new ListStyleFragment());
        viewPagerAdapter.addFragment(2, new AddViewFragment());
        viewPagerAdapter.addFragment(3, new ExportFragment());
        viewPager.setAdapter(viewPagerAdapter);
        // A limit of 4 covers every page, so all four fragments stay created as the user swipes.
        // The permission callbacks cast and call into these live pages.
        viewPager.setOffscreenPageLimit(4);

        // Set up tab layout with ViewPager2
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
            // Each tab gets a custom view inflated without a parent. The position indexes tabIcons
            // and tabTitles, so both arrays need one entry per page.
            View customView = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.tab_indicator, null);
            ImageView icon = customView.findViewById(R.id.icon);
            TextView title = customView.findViewById(R.id.title);

            icon.setImageResource(tabIcons[position]);
            title.setText(tabTitles[position]);

            tab.setCustomView(customView);
        }).attach();


        // The first child of the TabLayout is the strip holding one view per tab. Backgrounds are
        // set on these views by hand: every tab starts unselected, then the current one is marked.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tabView = tabStrip.getChildAt(i);
            tabView.setBackgroundResource(R.drawable.tab_unselected);
        }


        // getSelectedTabPosition is -1 when no tab is selected, and getChildAt(-1) returns null,
        // hence the check.
        View selectedTabView = tabStrip.getChildAt(tabLayout.getSelectedTabPosition());
        if (selectedTabView != null) {
            selectedTabView.setBackgroundResource(R.drawable.tab_selected);
        }


        // The listener swaps the two drawables whenever the selection moves, so exactly the
        // selected tab keeps the selected background.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View selectedTabView = tabStrip.getChildAt(tab.getPosition());
                selectedTabView.setBackgroundResource(R.drawable.tab_selected);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View unselectedTabView = tabStrip.getChildAt(tab.getPosition());
                unselectedTabView.setBackgroundResource(R.drawable.tab_unselected);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


		// A NoSuchMethodError thrown while checking notification permission is printed instead of
		// aborting onCreate.
		try {
			CheckNotificationPermissions();
		}catch (NoSuchMethodError e) {
			e.printStackTrace();
		}

		applyDisplayCutouts();
			
	}

	private void applyDisplayCutouts(){
		// Applies window insets to the root layout each time they change.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_layout),
				(v, windowInsets) -> {
					Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
					Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
					Insets ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
					// Bottom padding is the larger of the navigation bar and keyboard heights. For
					// example, a 48 px bar with an 800 px keyboard gives 800 px, keeping content
					// above the keyboard; with the keyboard closed it falls back to 48 px.
					int bottomNavAndIme = Math.max(bars.bottom,ime.bottom);
					v.setPadding(0, 0, 0, bottomNavAndIme);
					// Only the tab strip is shifted sideways, by the combined bar and cutout
					// insets, which matters mostly in landscape.
					findViewById(R.id.tabLayout).setPadding(insets.left, 0, insets.right, 0);
					// The insets are returned unconsumed so that child views still receive them.
					return windowInsets;
				});
	}

	@Override
	protected void onActivityResult(int requestCode , int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// The app settings screen gives no grant result, so the permission is checked again after
		// the user returns. Nothing happens if it is still denied.
		if(requestCode == CONTACT_REQUEST_PERMISSION_SETTING){
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
					== PackageManager.PERMISSION_GRANTED) {
                
				
				proceedAfterContactPermission();
				
			}
		}else if(requestCode == EXPORT_REQUEST_PERMISSION_SETTING){
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

				proceedExportAfterPermission();

			}

		}else if (requestCode == REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE && resultCode == RESULT_OK) {

			// The document picker started by SaveToFile_API30 returns the created file's Uri here,
			// and the export page writes into it.
			if (data.getData() != null) {
				createInvoice(data.getData());
			}
		}
		
		
	}
	/**
	 * Proceeds at once if contacts access is granted. Otherwise it either explains and
	 * re-requests, sends the user to settings, or makes the first system request, and the result
	 * returns via onRequestPermissionsResult or onActivityResult.
	 */
	void CheckContactPermissions(int type){
		
		requestType = type;
        try {
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
					== PackageManager.PERMISSION_GRANTED) {

				proceedAfterContactPermission();

			}else {

				//Requesting Permission
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_CONTACTS)) {
					// Show an explanation to the user asynchronously -- don't block
					// this thread waiting for the user's response! After the user
					// sees the explanation, try again to request the permission.
					showContactPermissionsDialog(true);
				} else {
					// No rationale together with an earlier ask (the flag saved just below) means
					// the system will not show its prompt again, so the user is offered the
					// settings screen instead. On the very first ask the flag is false and the
					// system prompt is used.
					if (Preferences.getContactPermission(context)) {
						showContactPermissionsDialog(false);
					} else {
						ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.READ_CONTACTS},
								CONTACT_PERMISSION_CONSTANT);
					}
				}
				// The flag is recorded on every non-granted path, so a later call that sees no
				// rationale takes the settings route.
				Preferences.saveContactPermission(context,true);

				// CONTACT_PERMISSION_CONSTANT is an
				// app-defined int constant. The callback method gets the
				// result of the request.
			}
		}catch (Exception e){
			// Any exception from the permission checks is shown to the user as a toast rather than
			// propagated.
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * With true, the Grant button re-issues the system request. With false, it opens this app's
	 * details in system settings under CONTACT_REQUEST_PERMISSION_SETTING, and onActivityResult
	 * re-checks on return.
	 */
	void showContactPermissionsDialog(boolean showSystemDialog){
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);

		Resources resources = context.getResources();
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
		TextView dialogText = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);

		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.bmessageDialogNo);
		Button dialogButtonOK = (Button) dialog.findViewById(R.id.bmessageDialogYes);

		dialogTitle.setText(R.string.perms_title);
		dialogText.setText(resources.getString(R.string.perms_content));
		dialogButtonOK.setText(resources.getString(R.string.grant));
		dialogButtonCancel.setText(resources.getString(R.string.cancel));

		//Button callback
		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if(showSystemDialog) {
					ActivityCompat.requestPermissions(TabView.this,
							new String[]{Manifest.permission.READ_CONTACTS},
							CONTACT_PERMISSION_CONSTANT);
				}else {
					// Send to Android system Settings App
					Intent intent = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, CONTACT_REQUEST_PERMISSION_SETTING);
					Toast.makeText(getBaseContext(), R.string.contacts_permission, Toast.LENGTH_LONG).show();
				}
			}	
		});
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				dialog.dismiss();
			}	
		});

		dialog.show();
		
	}
	/**
	 * Routes the granted contacts permission to the page that asked, according to requestType:
	 * page 2 for add, page 0 for calendar, page 1 for list. Each cast relies on the page order set
	 * in onCreate.
	 */
	private void proceedAfterContactPermission(){

		if(requestType == ADDVIEW_CALL){

			((AddViewFragment) viewPagerAdapter.getItem(2)).proceedAfterPermission();

		}else if(requestType == CALENDAR_CALL){

			((CalendarStyleFragment) viewPagerAdapter.getItem(0)).proceedAfterPermission();

		}else if(requestType == LIST_CALL){

			((ListStyleFragment) viewPagerAdapter.getItem(1)).proceedAfterPermission();

		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// An empty grantResults array means the request was cancelled and is treated as a denial
		// in every branch below.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == CONTACT_PERMISSION_CONSTANT){

			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				
				proceedAfterContactPermission();
	

			} else {
	            //Checking again
	            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                        Manifest.permission.READ_CONTACTS)) {

	            	// The rationale is still allowed, so the user is offered the in-app dialog
	            	// again. Otherwise the denial is final and only a toast is shown.
	            	showContactPermissionsDialog(true);

	            } else {
	            	Toast.makeText(getBaseContext(), R.string.permission_failed, Toast.LENGTH_LONG).show();
			}	
		}
		}else if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT){

			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				proceedExportAfterPermission();

				
			} else {
			
				//Checking again
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					
					showExportPermissionsDialog(true);

				} else {
					Toast.makeText(getBaseContext(), R.string.permission_failed, Toast.LENGTH_LONG).show();
}
				 
			}
		} else if (requestCode == NOTIFICATION_PERMISSION_CONSTANT){
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Recording the grant makes CheckNotificationPermissions skip its prompt on later
				// launches. A denial stores nothing.
				Preferences.saveNotificationPermission(getBaseContext(), true);
			}
		}
		
	}
	
	/**
	 * From Android 11 (R) export proceeds with no storage-permission check and requestType left
	 * unchanged. Earlier versions check WRITE_EXTERNAL_STORAGE first.
	 */
	void CheckExportPermissions(int type){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			proceedExportAfterPermission();
		} else {
			requestType = type;

			if (isExportPermissionGranted()) {
				proceedExportAfterPermission();
			} else {
				requestExportPermission();
			}
		}
	}


	private boolean isExportPermissionGranted() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
	}

	private void requestExportPermission() {
		CheckExportPermissionsForOldVersions();
	}

	
	/**
	 * Follows the same decision path as CheckContactPermissions, but for external storage, using
	 * the separate saved write flag and the export request codes.
	 */
	void CheckExportPermissionsForOldVersions(){
		try {
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED) {

				proceedExportAfterPermission();

			}else {

				//Requesting Permission
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					// Show an explanation to the user *asynchronously* -- don't block
					// this thread waiting for the user's response! After the user
					// sees the explanation, try again to request the permission.
					showExportPermissionsDialog(true);
				} else {
					// A previous ask with no rationale now means the system prompt is blocked, so
					// the settings route is offered instead.
					if (Preferences.getWritePermission(context)) {
						showExportPermissionsDialog(false);
						
					} else {
						ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								EXTERNAL_STORAGE_PERMISSION_CONSTANT);
					}
				}
				Preferences.saveWritePermission(context,true);

				// EXTERNAL_STORAGE_PERMISSION_CONSTANT is an
				// app-defined int constant. The callback method gets the
				// result of the request.
			}
		}catch (Exception e){
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	
	/**
	 * Has the same layout and button behaviour as showContactPermissionsDialog, but requests
	 * external storage, and the settings route returns under EXPORT_REQUEST_PERMISSION_SETTING.
	 */
	void showExportPermissionsDialog(boolean showSystemDialog){
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);

		Resources resources = context.getResources();
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
		TextView dialogText = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);

		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.bmessageDialogNo);
		Button dialogButtonOK = (Button) dialog.findViewById(R.id.bmessageDialogYes);

		dialogTitle.setText(R.string.perms_title);
		dialogText.setText(resources.getString(R.string.perms_content));
		dialogButtonOK.setText(resources.getString(R.string.grant));
		dialogButtonCancel.setText(resources.getString(R.string.cancel));
		
		//Button callback
		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {				
				dialog.dismiss();
				if(showSystemDialog){
					ActivityCompat.requestPermissions(TabView.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							EXTERNAL_STORAGE_PERMISSION_CONSTANT);
				}else {
                // Send to Android system Settings App
					Intent intent = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivityForResult(intent, EXPORT_REQUEST_PERMISSION_SETTING);

					Toast.makeText(getBaseContext(), R.string.storage_permission, Toast.LENGTH_LONG).show();
				}
			}	
		});
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				dialog.dismiss();
			}	
		});
		
		dialog.show();
		
	}
	
	/**
	 * Hands the export page at position 3 the go-ahead once storage access is settled.
	 */
	private void proceedExportAfterPermission(){

		((ExportFragment) viewPagerAdapter.getItem(3)).proceedAfterPermission();

	}	
	
	/**
	 * Opens the system create-document picker with a suggested file name and MIME type. The chosen
	 * Uri arrives in onActivityResult under REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE and is
	 * forwarded to createInvoice.
	 */
	public void SaveToFile_API30(String fileName, String type){

		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);

		intent.setType(type);
		intent.putExtra(Intent.EXTRA_TITLE, fileName);

		// EXTRA_INITIAL_URI is available only from Android 8 (O).
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
		}

		
		startActivityForResult(intent, REQUEST_PERMISSION_SETTING_ANDROID_R_WRITE);
	}

	
	/**
	 * Passes the picked document Uri to the export page at position 3.
	 */
	private void createInvoice(Uri documentUri) {
			
		((ExportFragment) viewPagerAdapter.getItem(3)).createInvoice(documentUri);

	}

	/**
	 * Prompts only on Android 13 and later, where POST_NOTIFICATIONS is a runtime permission. The
	 * prompt is also skipped when the user chose Never, when a grant was already saved, or when
	 * the permission is already held.
	 */
	private void CheckNotificationPermissions(){
		
		if(!isNotificationPermissionCheck) {
			isNotificationPermissionCheck = true;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				if (Preferences.getIsAskNotificationPermission(getBaseContext())) {
					if (!Preferences.getNotificationPermission(getBaseContext())) {

						if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

							//Requesting Permission
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.POST_NOTIFICATIONS)) {
								// Show an explanation to the user *asynchronously* -- don't block
								// this thread waiting for the user's response! After the user
								// sees the explanation, try again to request the permission.
								showNotificationPermissionDialog(false);
							} else {
								showNotificationPermissionDialog(true);
							}
						}
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Uses three buttons. Grant requests the permission or opens settings. Later only dismisses,
	 * so the prompt can return the next time the activity is created. Never stores a flag that
	 * stops future prompts.
	 */
	void showNotificationPermissionDialog(boolean showSystemDialog){
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(true);

		Resources resources = context.getResources();
		TextView dialogTitle = (TextView) dialog.findViewById(R.id.title);
		TextView dialogText = (TextView) dialog.findViewById(R.id.tvmessagedialogtext);

		Button dialogButtonCancel = (Button) dialog.findViewById(R.id.bmessageDialogNo);
		Button dialogButtonOK = (Button) dialog.findViewById(R.id.bmessageDialogYes);
		Button dialogButtonSettings = (Button) dialog.findViewById(R.id.bmessageDialogCancel);
		
		// This button is made visible here for the third, Later, choice; the contacts and export
		// dialogs leave it as the layout sets it.
		dialogButtonSettings.setVisibility(View.VISIBLE);



		dialogTitle.setText(R.string.perms_title);
		dialogText.setText(resources.getString(R.string.permission_alert_notification));
		dialogButtonOK.setText(resources.getString(R.string.grant));
		dialogButtonSettings.setText(resources.getString(R.string.later));
		dialogButtonCancel.setText(resources.getString(R.string.never));
		

		//Button callback
		dialogButtonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {				
				dialog.dismiss();
				if(showSystemDialog){
					
					ActivityCompat.requestPermissions(TabView.this,
							new String[]{Manifest.permission.POST_NOTIFICATIONS},
							NOTIFICATION_PERMISSION_CONSTANT);
				}else {
					// Send to Android system Settings App
					Intent intent = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
			   		startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
					Toast.makeText(getBaseContext(), R.string.enable_notifications, Toast.LENGTH_LONG).show();
					
				}
			}	
		});
		dialogButtonSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {	
				dialog.dismiss();
			}	
		});
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {	
				dialog.dismiss();
				Preferences.saveIsAskNotificationPermission(context, false);
			}	
		});
		
		dialog.show();
		
	}

	private void requestConsentForm(){

		try{
			mAdView = findViewById(R.id.adView);
			// The banner stays hidden until an ad actually loads. A missing view is ignored.
			mAdView.setVisibility(View.GONE);
		} catch (Exception e) {
		}


		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		if(!isConsentFormShown){
			isConsentFormShown = true;
			ConsentRequestParameters params = new ConsentRequestParameters
					.Builder()
					.setTagForUnderAgeOfConsent(false)
					.build();
			// The consent update runs asynchronously. On success the form is shown only if
			// required, and after it closes, or fails, ads start if consent now allows them.
			consentInformation.requestConsentInfoUpdate(
					this,
					params,
					() -> {
						// The consent information state was updated.
						// You are now ready to check if a form is available.
						UserMessagingPlatform.loadAndShowConsentFormIfRequired(
								this,
								formError -> {
									if (formError != null) {
										// Consent gathering failed.
										Log.w(
												"TAG",
												String.format(
														"%s: %s",
														formError.getErrorCode(),
														formError.getMessage()));
									}

									// Consent has been gathered.
									if (consentInformation.canRequestAds()) {
										initializeMobileAdsSdk();
									}
								}
						); },
					formError -> {
						// Consent gathering failed.
						Log.w(
								"TAG",
								String.format(
										"%s: %s",
										formError.getErrorCode(),
										formError.getMessage()));
					}
			);
		}
		// Also checks right away, so consent already stored from an earlier session starts ads
		// without waiting for the update. The atomic flag prevents a second initialization when
		// the callback fires later.
		if (consentInformation.canRequestAds()) {
			initializeMobileAdsSdk();

		}
	}

	private void initializeMobileAdsSdk() {
		// getAndSet returns the previous value, so only the first caller sees false and continues.
		if (isMobileAdsInitializeCalled.getAndSet(true)) {
			return;
		}
		MobileAds.initialize(this);

		// Preloads an interstitial so handleFullScreenAdLogic can show one once the visit
		// threshold is reached.
		InterstitialAdManager.loadAd(this);

		try {
			mAdView = findViewById(R.id.adView);
			mAdView.setVisibility(View.GONE);
			mAdView.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					// The banner becomes visible only after an ad has loaded into it.
					mAdView.setVisibility(View.VISIBLE);
				}

				public void onAdFailedToLoad(int errorCode) {
					mAdView.setVisibility(View.GONE);
				}
			});
			
			AdRequest adRequest = new AdRequest.Builder().build();
			
			mAdView.loadAd(adRequest);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If another screen changed the language, a new instance is started and this one finished,
		// so onCreate applies the new language; no visit is counted in that case.
		if(!langCode.equalsIgnoreCase(Preferences.getLanguageCode(getBaseContext()))){
			Intent intent = new Intent(context,TabView.class);
		    startActivity(intent);
		    finish();
		}else {
			handleFullScreenAdLogic();
		}
	}

	private void handleFullScreenAdLogic() {
			// Each resume with an unchanged language counts one visit. For example, if the counter
			// returns 11 and an ad is loaded, the counter is reset and the ad shown. If no ad is
			// loaded, one is requested and the count stays, so the next resume, at 12, tries
			// again.
			int currentVisits = HomeScreenVisitCounter.increaseVisit(this);
			Log.i("Tag","Visits : "+currentVisits);
			if (currentVisits >= VISIT_LIMIT_FOR_FULL_SCREEN_ADS) {
				if (InterstitialAdManager.isLoaded()) {
					HomeScreenVisitCounter.resetVisits(this);
					InterstitialAdManager.showAd(this);
				}else {
					InterstitialAdManager.loadAd(this);
				}
			}
	}

	/**
	 * An instance field initialized at construction, before onCreate runs, so the tab mediator can
	 * index it by page position.
	 */
	private final int[] tabIcons = {
			R.drawable.tab_calendar,
			R.drawable.tab_list,
			R.drawable.tab_add,
			R.drawable.tab_export
	};
}
