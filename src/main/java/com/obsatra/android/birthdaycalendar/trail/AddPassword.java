/*
 * Lets the user set, change or remove the app password and its hint, both stored through
 * Preferences. onCreate checks whether a password is stored and uses the answer to label the two
 * buttons, hide or show the old-password row, and choose each button's action. With no password,
 * save calls savePassword and cancel just closes the screen. With a password, save calls
 * updatePassword, which checks the old password and then hands off to savePassword, and cancel
 * calls removePassword. applyDisplayCutouts pads the layout around the system bars, display
 * cutouts and keyboard.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class AddPassword extends AppCompatActivity {
	EditText oldPassword,newPassword,newPasswordAgain,hint;
	Button cancel,save;
	TableRow oldPasswordRow;
	/**
	 * Set once in onCreate and never changed after that; both click listeners branch on it, so it
	 * fixes the screen's mode for its whole life.
	 */
	boolean isPasswordProtected=false;
	private Resources resources;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Any exception from enabling edge-to-edge is swallowed, so the screen still opens without
		// it.
		try {EdgeToEdge.enable(this);} catch(Exception e) {}
		WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		windowInsetsController.setAppearanceLightStatusBars(false);
		windowInsetsController.setAppearanceLightNavigationBars(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)    getWindow().setNavigationBarContrastEnforced(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)    getWindow().getAttributes().layoutInDisplayCutoutMode =
				WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated after the language has been
        // applied.
        Utils.setLanguage(getBaseContext());
        setContentView(R.layout.add_password);
        // Cached here for the toast messages shown by savePassword, updatePassword and
        // removePassword.
        resources=getResources();
        
        TextView title=(TextView)findViewById(R.id.title);
        title.setText(R.string.password);
		Utils.setTitleFont(title,getBaseContext(),false);

		// The view with id style serves as the back button; it is shown only when the preference
		// asks for it, and tapping it just finishes this activity.
		Button backButton=(Button)findViewById(R.id.style);
		if(Preferences.getIsShownBackButton(getBaseContext())) {
			backButton.setBackgroundResource(R.drawable.back);
			backButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} else {
			backButton.setVisibility(View.GONE);
		}

        oldPasswordRow=(TableRow)findViewById(R.id.old_password_row);
        oldPassword=(EditText)findViewById(R.id.old_password);
        newPassword=(EditText)findViewById(R.id.new_password);
        newPasswordAgain=(EditText)findViewById(R.id.new_password_again);
        hint=(EditText)findViewById(R.id.hint);
        save=(Button)findViewById(R.id.save);
        cancel=(Button)findViewById(R.id.cancel);
        // Only null counts as having no password; any stored string, even an empty one, puts the
        // screen into change/remove mode.
        isPasswordProtected=(Preferences.getPassword(getBaseContext())==null?false:true);
        if(isPasswordProtected) {
        	save.setText(R.string.change_password); 
        	cancel.setText(R.string.remove_password);
        } else {
        	// There is no old password to confirm when none is stored.
        	oldPasswordRow.setVisibility(View.GONE); 
        	save.setText(R.string.set_password); 
        	cancel.setText(R.string.cancel);
        }

		save.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if(isPasswordProtected) updatePassword();
				else                    savePassword();
			}
		});
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if(isPasswordProtected) removePassword();
				else                    finish();
			}
		});

		// Prefilling the stored hint means saving again keeps the same hint unless the user edits
		// it.
		String passwordHint=Preferences.getPasswordHint(getBaseContext());
		if(passwordHint!=null) hint.setText(passwordHint);
		applyDisplayCutouts();
    }

	private void applyDisplayCutouts() {
		final View header = findViewById(R.id.header);
		ViewCompat.setOnApplyWindowInsetsListener(header, (v, windowInsets) -> {
			// Header padding covers both system bars and cutouts so the title clears a notch; the
			// table and footer only take the side insets.
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			v.setPadding(insets.left, insets.top, insets.right, 0);
			findViewById(R.id.tablelayout).setPadding(insets.left, 0, insets.right, 0);
			findViewById(R.id.footer).setPadding(insets.left, 0, insets.right, 0);

			final Insets insetsBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			final Insets insetsIme = windowInsets.getInsets(WindowInsetsCompat.Type.ime());
			// The larger of the bar and keyboard bottoms wins, e.g. nav bar 48 and keyboard 800
			// gives 800, so the buttons stay above an open keyboard.
			final int imePadding = Math.max(insetsBars.bottom, insetsIme.bottom);
			findViewById(R.id.main_layout).setPadding(0, 0, 0, imePadding);

			// Returned unconsumed, so child views still receive the insets.
			return windowInsets;
		});
	}

	/**
	 * Checks run in order (empty, shorter than 5, confirmation mismatch), and the first failure
	 * only shows a toast and keeps the screen open; e.g. "abcd" fails on length, and "abcde"
	 * against "abcdf" fails on the match. The hint is saved even when empty.
	 */
	protected void savePassword() {
    	String pass=newPassword.getText().toString();
    	String confirmPass=newPasswordAgain.getText().toString();
    	if(pass.length()==0) {
    		Toast.makeText(getBaseContext(),resources.getString(R.string.empty_newpassword), Toast.LENGTH_LONG).show();
    	} else if(pass.length()<5) {
    		Toast.makeText(getBaseContext(),resources.getString(R.string.newpassword_length), Toast.LENGTH_LONG).show();
    	} else if(!pass.equals(confirmPass)) {
    		Toast.makeText(getBaseContext(),resources.getString(R.string.newpassword_match), Toast.LENGTH_LONG).show();
    	} else {
            String passwordHint=hint.getText().toString();
            Preferences.savePassword(getBaseContext(),pass);
            Preferences.savePasswordHint(getBaseContext(),passwordHint);
    		Toast.makeText(getBaseContext(),resources.getString(R.string.newpassword_updated), Toast.LENGTH_LONG).show();
    		finish();
    	}
    }
    
	/**
	 * An empty old password is rejected before the stored one is read; a match hands off to
	 * savePassword, so a new password faces the same rules as a first one.
	 */
	protected void updatePassword() {
    	String oldPass=oldPassword.getText().toString();
    	if(oldPass.length()==0) {
    		Toast.makeText(getBaseContext(),resources.getString(R.string.empty_oldpassword), Toast.LENGTH_LONG).show();
    	} else {
        	String pass=Preferences.getPassword(getBaseContext());
        	if(!pass.equals(oldPass)) Toast.makeText(getBaseContext(),resources.getString(R.string.incorrect_oldpassword), Toast.LENGTH_LONG).show();
        	else                      savePassword();
    	}
    }
    
	/**
	 * Uses the same old-password check as updatePassword, then writes null for both password and
	 * hint, which is the state onCreate reads as having no password.
	 */
	protected void removePassword() {
    	String oldPass=oldPassword.getText().toString();
    	if(oldPass.length()==0) {
    		Toast.makeText(getBaseContext(),resources.getString(R.string.empty_oldpassword), Toast.LENGTH_LONG).show();
    	} else {
    		String pass=Preferences.getPassword(getBaseContext());
        	if(!pass.equals(oldPass)) Toast.makeText(getBaseContext(),resources.getString(R.string.incorrect_oldpassword), Toast.LENGTH_LONG).show();
        	else {
        		Preferences.savePassword(getBaseContext(),null);
        		Preferences.savePasswordHint(getBaseContext(),null);
        		Toast.makeText(getBaseContext(),resources.getString(R.string.password_removed), Toast.LENGTH_LONG).show();
        		finish();
        	}
    	}
    }
}
