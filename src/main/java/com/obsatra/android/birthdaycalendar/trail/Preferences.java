/*
 * Runs the settings screen of the birthday calendar and holds its preferences. Many static getters
 * and setters read and write the default SharedPreferences under keys taken from string resources,
 * and each getter falls back to a fixed default when nothing is stored. onCreate sets up the
 * edge-to-edge window, fills the static resources and store-URL fields, and embeds
 * SettingsFragment. That fragment wires each preference row to actions on the hosting activity by
 * casting getActivity(), and keeps the chosen operation and some rows in static fields that the
 * activity's callbacks read later. A backup first passes a storage-permission check, then goes
 * either to DBExportImport.exportDb or, on Android 11 and later, to a document the user picks,
 * into which the database file is copied.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.Preference.OnPreferenceClickListener;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.obsatra.android.birthdaycalendar.trail.db.DBExportImport;
import com.obsatra.android.birthdaycalendar.trail.db.DBProvider;
import com.obsatra.android.birthdaycalendar.trail.reminder.AlarmScheduler;
import com.obsatra.android.birthdaycalendar.trail.themes.BlackCalendar;
import com.obsatra.android.birthdaycalendar.trail.themes.BrownCalendar;
import com.obsatra.android.birthdaycalendar.trail.themes.RedBlue;
import com.obsatra.android.birthdaycalendar.trail.themes.RedCalendar;
import com.obsatra.android.birthdaycalendar.trail.themes.RedCream;
import com.obsatra.android.birthdaycalendar.trail.themes.Theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Preferences extends AppCompatActivity {
    /**
     * Static so SettingsFragment, a static nested class, can read string keys through it. It is
     * assigned in onCreate before the fragment transaction is committed, so the fragment's
     * onViewCreated finds it set.
     */
    private static Resources resources;
    private Context context;

    /**
     * Built from the package name in onCreate. The rate row opens it, and the tell-a-friend
     * message includes it.
     */
    private static String APP_PLAY_URL;

    /**
     * Operation codes kept in the static operation field. proceedAfterPermission reads that field
     * after any permission round trip ends, so the choice outlives the asynchronous request.
     */
    final static int OPERATION_BACKUP_SD = 1;
    final static int OPERATION_RESTORE_SD = 2;
    final static int OPERATION_BACKUP_DROPBOX = 3;
    final static int OPERATION_RESTORE_DROPBOX = 4;


    /**
     * Request codes for the document pickers. The backup code comes back to onActivityResult,
     * which then writes the backup into the chosen document.
     */
    private static final int REQUEST_PERMISSION_FILE_RESTORE_READ = 1244;
    private static final int REQUEST_PERMISSION_FILE_BACKUP_CREATE = 1248;
    /**
     * Request code for the runtime WRITE_EXTERNAL_STORAGE request, matched in
     * onRequestPermissionsResult.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;

    /**
     * Has the same value, 101, as REQUEST_PERMISSION_SETTING. A return from the notification
     * settings screen is therefore handled in the same onActivityResult branch as a return from
     * the storage settings screen.
     */
    private static final int REQUEST_PERMISSION_SETTING_1 = 101;
    private static final int NOTIFICATION_PERMISSION_CONSTANT = 102;
    /**
     * Set by the backup row before CheckPermissions runs, and read by proceedAfterPermission.
     */
    static int operation;
    /**
     * Static handles to rows of SettingsFragment, assigned in its onViewCreated. password and
     * langListPref are refreshed in onResume, and reminderTimeListener updates reminderTime, so
     * both callbacks depend on that assignment having happened.
     */
    static Preference password;
    static Preference reminderTime;
    static Preference langListPref;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //make immersive mode with background navigation bar
        try {
            // Any exception from enabling edge-to-edge is swallowed, so the rest of the window
            // setup and the screen still run.
            EdgeToEdge.enable(this);
        }catch (Exception e){
        }
        // Passing false to both appearance calls asks for light-colored status and navigation bar
        // icons.
        WindowInsetsControllerCompat windowInsetsController =
                WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(false);
        windowInsetsController.setAppearanceLightNavigationBars(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            //support on API 29
            getWindow().setNavigationBarContrastEnforced(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //support on API 28
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout and the title text are inflated after this
        // call.
        Utils.setLanguage(getBaseContext());
        setContentView(R.layout.preferences_layout);
        context = this;
        resources = getResources();
        TextView title;
        title = findViewById(R.id.title);
        title.setText(R.string.settings);
        Utils.setTitleFont(title, context, false);
        Button style;
        style = findViewById(R.id.style);
        // getIsShownBackButton returns true for any non-null context, so the back button branch is
        // taken; tapping it closes this activity.
        if (getIsShownBackButton(context)) {
            style.setBackgroundResource(R.drawable.back);
            style.setVisibility(View.VISIBLE);
            style.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Preferences.this.finish();
                }
            });
        } else {
            style.setVisibility(View.GONE);
        }
        // Assigned on every onCreate; the static field keeps the latest value for the fragment's
        // click handlers.
        APP_PLAY_URL = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // replace removes any fragment already in the container, so a recreated activity ends up
        // with a single SettingsFragment there.
        getSupportFragmentManager().beginTransaction()// Replace settings
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();
        applyDisplayCutouts();
    }


    private void applyDisplayCutouts() {

        //Applic insets to main content
        View header = findViewById(R.id.header);
        // One insets object, covering system bars and display cutout, pads three views. The header
        // gets left, top and right padding, the settings list gets left and right, and the outer
        // layout gets the bottom. The insets are returned unconsumed, so child views still receive
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(header, (v, windowInsets) -> {
            Insets safeDrawingInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(safeDrawingInsets.left, safeDrawingInsets.top, safeDrawingInsets.right, 0);
            findViewById(R.id.settings_container).setPadding(safeDrawingInsets.left, 0, safeDrawingInsets.right, 0);
            findViewById(R.id.main_layout).setPadding(0, 0, 0, safeDrawingInsets.bottom);
            return windowInsets;
        });
    }
    /**
     * Throws NullPointerException for a null context and otherwise returns true; nothing else is
     * read from the context.
     */
    public static boolean getIsShownBackButton(Context context) {
        final String INVALID_VALUE;
        INVALID_VALUE = "return value is null at method AAA";
        if (context == null) {
            throw new NullPointerException(INVALID_VALUE);
        }
        return true;
    }

    /**
     * Finishes this screen and starts it again with no transition animation, so every row is
     * rebuilt under the language now stored. SettingsFragment.onResume calls it.
     */
    private void restartActivity() {
        finish();
        Intent intent = new Intent(context, Preferences.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
    /**
     * Asks for confirmation in the shared dialog layout. Only the Yes button calls
     * DBProvider.resetDB and shows the success toast; No or back just dismisses the dialog.
     */
    protected void resetDB() {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        Resources resources = context.getResources();
        TextView title = dialog.findViewById(R.id.title);
        TextView message = dialog.findViewById(R.id.tvmessagedialogtext);
        Button buttonYes = dialog.findViewById(R.id.bmessageDialogYes);
        Button buttonNo = dialog.findViewById(R.id.bmessageDialogNo);
        title.setText(R.string.reset_title);
        message.setText(resources.getString(R.string.reset_alert));
        buttonYes.setText(resources.getString(R.string.yes));
        buttonNo.setText(resources.getString(R.string.no));
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DBProvider.resetDB(context);
                Toast.makeText(context, R.string.reset_success, Toast.LENGTH_LONG).show();
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * The message/rfc822 type targets email apps in the chooser. The subject is the app name plus
     * the feedback title, and the recipient comes from the email_addr string.
     */
    public void sendFeedback() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " " + resources.getString(R.string.feedback_title));
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{resources.getString(R.string.email_addr)});
        i.setType("message/rfc822");
        startActivity(Intent.createChooser(i, resources.getString(R.string.feedback_title)));
    }
    /**
     * Shares a plain-text message formatted from the app name and APP_PLAY_URL, which onCreate
     * must already have set.
     */
    public void tellAFriend() {
        String message = resources.getString(R.string.tell_a_friend_message,
                resources.getString(R.string.app_name), APP_PLAY_URL);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, resources.getString(R.string.app_name) + " App");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.tell_friend_title)));
    }
    /**
     * Stored as a plain string under preference_password. getPassword returns null until one is
     * saved, and the settings summary checks for that null.
     */
    public static void savePassword(Context context, String password) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getResources().getString(R.string.preference_password), password);
        // commit writes synchronously, so a getter called right after this returns sees the new
        // value; the other setters here work the same way.
        editor.commit();
    }
    public static String getPassword(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getResources().getString(R.string.preference_password), null);
    }
    public static void savePasswordHint(Context context, String hint) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getResources().getString(R.string.preference_password_hint), hint);
        editor.commit();
    }
    public static String getPasswordHint(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getResources().getString(R.string.preference_password_hint), null);
    }
    /**
     * The hour is stored as given. onTimeSet passes the picker's 0–23 hour, so 6 PM is saved as
     * 18.
     */
    public static void saveAlarmHours(Context context, int alarmHours) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(context.getResources().getString(R.string.preference_alarm_hours), alarmHours);
        editor.commit();
    }
    public static void saveAlarmMinutes(Context context, int alarmMinutes) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(context.getResources().getString(R.string.preference_alarm_minutes), alarmMinutes);
        editor.commit();
    }
    public static int getAlarmHours(Context context) { // default 10 A.M
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(context.getResources().getString(R.string.preference_alarm_hours), 10);
    }
    public static int getAlarmMinutes(Context context) { // default zero
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getInt(context.getResources().getString(R.string.preference_alarm_minutes), 0);
    }
    /**
     * ListPreference rows save their values as strings, so numeric settings are read as strings
     * and parsed. An unset key gives 1 here, and a stored value must parse as an int.
     */
    public static int getDefaultView(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultView = preferences.getString(context.getResources().getString(R.string.preference_view), null);
        return defaultView == null ? 1 : Integer.valueOf(defaultView);
    }
    /**
     * The same string-to-int parse, with 2 as the default when nothing is stored.
     */
    public static int getSortBy(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String sortBy = preferences.getString(context.getResources().getString(R.string.preference_sort_by), null);
        return sortBy == null ? 2 : Integer.valueOf(sortBy);
    }
    /**
     * Maps the stored list value to a theme: 1 RedBlue, 2 RedCream, 3 BrownCalendar, 4
     * BlackCalendar, 5 RedCalendar. An unset key becomes 5. Any other number, say 7, falls through
     * to the final return, so the result is RedCalendar in both cases.
     */
    public static Theme getCalendarTheme(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String calendarThemeString = preferences.getString(context.getResources().getString(R.string.preference_calendar), null);
        int calendarTheme = calendarThemeString == null ? 5 : Integer.valueOf(calendarThemeString);
        if (calendarTheme == 1) {
            return new RedBlue();
        } else if (calendarTheme == 2) {
            return new RedCream();
        } else if (calendarTheme == 3) {
            return new BrownCalendar();
        } else if (calendarTheme == 4) {
            return new BlackCalendar();
        } else if (calendarTheme == 5) {
            return new RedCalendar();
        }
        return new RedCalendar();
    }
    /**
     * Returns 2 whatever the context or the stored remind-display value.
     */
    public static int getReminderDisplay(Context context) {
        return 2;
    }
    /**
     * Also fixed at 2, without reading preferences.
     */
    public static int getReminderSound(Context context) {
        return 2;
    }
    /**
     * Reminders are on by default until the is_remind key is stored as false.
     */
    public static boolean getIsRemind(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.preference_is_remind), true);
    }
    /**
     * Only ever writes true. reminderTimeListener calls it once the user picks a reminder time;
     * until then getIsIntialReminderSet reports false.
     */
    public static void setIsIntialReminderSet(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getResources().getString(R.string.preference_is_reminder_set), true);
        editor.commit();
    }
    public static boolean getIsIntialReminderSet(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.preference_is_reminder_set), false);
    }
    public static boolean getIsShowZodiacSign(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.preference_show_zodiac_sign), true);
    }
    /**
     * Parsed from the stored list string, defaulting to 1 when unset; the snooze getter below
     * defaults to 15 minutes.
     */
    public static int getRemindBefore(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String remindBefore = preferences.getString(context.getResources().getString(R.string.preference_remind_before), null);
        return remindBefore == null ? 1 : Integer.valueOf(remindBefore);
    }
    public static int getSnoozeMins(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String snoozeMins = preferences.getString(context.getResources().getString(R.string.preference_snooze), null);
        return snoozeMins == null ? 15 : Integer.valueOf(snoozeMins);
    }
    /**
     * True until the user taps Never in the notification dialog. That stores false, and
     * CheckNotificationPermissions then stops early.
     */
    public static boolean getIsAskNotificationPermission(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.preference_is_ask_notification_perms), true);
    }
    public static void saveIsAskNotificationPermission(Context context, boolean isAsk) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getResources().getString(R.string.preference_is_ask_notification_perms), isAsk);
        editor.commit();
    }
    /**
     * Set to true only from onRequestPermissionsResult after a notification grant; a denial leaves
     * it unchanged.
     */
    public static boolean getNotificationPermission(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.preference_notification_perms), false);
    }
    public static void saveNotificationPermission(Context context, boolean isAllowed) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getResources().getString(R.string.preference_notification_perms), isAllowed);
        editor.commit();
    }

    /**
     * The language code and name are stored under separate keys. The settings row shows the name,
     * and SettingsFragment.onResume compares that name to detect a language change.
     */
    public static void setLanguageCode(Context context, String languageCode) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getString(R.string.preference_lang), languageCode);
        editor.commit();
    }

    public static String getLanguageCode(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getString(R.string.preference_lang), "en"); //in default show english language
    }

    public static void setLanguageName(Context context, String languageName) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(context.getString(R.string.preference_lang_name), languageName);
        editor.commit();
    }

    public static String getLanguageName(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(context.getString(R.string.preference_lang_name), "English"); //in default show english language
    }

    public static void setIsLanguageListShown(Context context, boolean isLSHOWN) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getString(R.string.preference_is_lang_shown), isLSHOWN);
        editor.commit();
    }

    public static boolean getIsLanguageListShown(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getString(R.string.preference_is_lang_shown), false); //in default not shown
    }

    /**
     * Builds the rows from R.xml.preferences and wires them up. Every key looked up in
     * onViewCreated must exist in that resource, because the results are used without null checks.
     * The casts of getActivity() require the host to be Preferences.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            return view;
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            final Context context = getContext();

            // Each list row shows its current entry label as its summary, and sends changes to
            // onPreferenceChange, which keeps that summary current.
            ListPreference calendarPref = findPreference(resources.getString(R.string.preference_calendar));
            calendarPref.setSummary(calendarPref.getEntry());
            calendarPref.setOnPreferenceChangeListener(this);

            // The summary shows the saved reminder time, formatted by Utils.buildTimeString; with
            // nothing stored that is 10:00.
            reminderTime = findPreference(Preferences.resources.getString(R.string.preference_remind_time));
            reminderTime.setSummary(Utils.buildTimeString(context, getAlarmHours(context), getAlarmMinutes(context)));
            reminderTime.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens a 12-hour picker preset to the saved time. The chosen time goes to the
                    // activity's reminderTimeListener, which saves it.
                    new TimePickerDialog(context, R.style.DialogTheme,
                            ((Preferences) getActivity()).reminderTimeListener,
                            getAlarmHours(context), getAlarmMinutes(context), false).show();
                    return true;
                }
            });

            ListPreference remindBeforePref = (ListPreference) findPreference(resources.getString(R.string.preference_remind_before));
            remindBeforePref.setSummary(remindBeforePref.getEntry());
            remindBeforePref.setOnPreferenceChangeListener(this);

            ListPreference snoozePref = (ListPreference) findPreference(resources.getString(R.string.preference_snooze));
            snoozePref.setSummary(snoozePref.getEntry());
            snoozePref.setOnPreferenceChangeListener(this);

            ListPreference remindDisplayPref = (ListPreference) findPreference(resources.getString(R.string.preference_remind_display));
            remindDisplayPref.setSummary(remindDisplayPref.getEntry());
            remindDisplayPref.setOnPreferenceChangeListener(this);

            // Tapping the password row only shows a message. The summary tells whether a password
            // is stored.
            password = findPreference(resources.getString(R.string.preference_password));
            password.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Toast.makeText(context, R.string.password_message, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            if (getPassword(context) == null) {
                password.setSummary(R.string.password_set_false);
            } else {
                password.setSummary(R.string.password_set_true);
            }

            Preference backupPref = findPreference(resources.getString(R.string.preference_backup));
            backupPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The operation is stored before the check, because the check may finish later
                    // through onRequestPermissionsResult or onActivityResult, and only then does
                    // proceedAfterPermission read it.
                    operation = OPERATION_BACKUP_SD;
                    ((Preferences) getActivity()).CheckPermissions();
                    return true;
                }
            });
            Preference restorePref = findPreference(resources.getString(R.string.preference_restore));
            restorePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The restore row only shows a message toast.
                    Toast.makeText(context, R.string.restore_message, Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            final String MANAGE_PEOPLE = resources.getString(R.string.preference_edit_birthdays);
            findPreference(MANAGE_PEOPLE).setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(new Intent(context, Search.class));
                    return true;
                }
            });

            langListPref = findPreference(getString(R.string.preference_lang));
            langListPref.setSummary(getLanguageName(context));
            langListPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // LanguageList is started with the pref_call extra set to true. A language
                    // picked there is noticed in onResume, which compares this row's summary with
                    // the stored language name.
                    Intent langListIntent = new Intent(context, LanguageList.class);
                    langListIntent.putExtra("pref_call", true);
                    startActivityForResult(langListIntent, 1892);

                    return true;
                }
            });

            findPreference(resources.getString(R.string.preference_reset)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((Preferences) getActivity()).resetDB();
                    return true;
                }
            });

            // Opens a fixed store page through ACTION_VIEW.
            findPreference(resources.getString(R.string.preference_download_pro)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final String APP_URL_PRO = "https://play.google.com/store/apps/details?id=com.obsatra.android.birthdaycalendar";
                    Intent proUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(APP_URL_PRO));
                    startActivity(proUrl);
                    return true;
                }
            });
            findPreference(resources.getString(R.string.preference_tell_a_friend)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((Preferences) getActivity()).tellAFriend();
                    return true;
                }
            });
            findPreference(resources.getString(R.string.preference_rate)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the store page for this package, using the URL built in onCreate.
                    String APP_URL = APP_PLAY_URL;
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(APP_URL));
                    startActivity(urlIntent);
                    return true;
                }
            });
            findPreference(resources.getString(R.string.preference_feedback)).setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((Preferences) getActivity()).sendFeedback();
                    return true;
                }
            });

            // The about row is shown but cannot be tapped.
            findPreference(resources.getString(R.string.preference_about)).setEnabled(false);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // Summaries are updated only for list rows. Returning true in every case lets the new
            // value be saved.
            if (preference instanceof ListPreference) {
                ListPreference list = (ListPreference) preference;
                // A change to the reminder display list triggers the notification-permission
                // prompt, which CheckNotificationPermissions limits to once per activity instance.
                if (list.getKey().equals(getString(R.string.preference_remind_display))) {
                    ((Preferences) getActivity()).CheckNotificationPermissions();
                }
                // The summary becomes the label that matches the new value. If the new value sits
                // at index 2 of the entry values, the third entry label is shown.
                int index = list.findIndexOfValue(newValue.toString());
                preference.setSummary((String) list.getEntries()[index]);
            }
            return true;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Refreshed on every resume, so the summary follows the stored password after the user
            // comes back from another screen.
            if (getPassword(getContext()) == null) {
                password.setSummary(R.string.password_set_false);
            } else {
                password.setSummary(R.string.password_set_true);
            }

            // Compared without regard to case. If the summary still reads "English" but another
            // name is now stored, the activity restarts so every row is rebuilt in that language.
            if (!(langListPref.getSummary().toString().equalsIgnoreCase(getLanguageName(getContext())))) {
                ((Preferences) getActivity()).restartActivity();
            }
        }
    }

    /**
     * Saves the picked time with synchronous commits, updates the static reminderTime row, and
     * marks that a reminder time has been set. Then it starts the AlarmScheduler activity.
     */
    private TimePickerDialog.OnTimeSetListener reminderTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            saveAlarmHours(context, hourOfDay);
            saveAlarmMinutes(context, minute);
            Preferences.reminderTime.setSummary(Utils.buildTimeString(context, hourOfDay, minute));
            setIsIntialReminderSet(context);
            Intent intent = new Intent(context, AlarmScheduler.class);
            Preferences.this.startActivity(intent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Runs after the user returns from the app settings screen. Write permission is checked
        // again, and the pending operation runs only if it is now granted.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            }
        } else if (requestCode == REQUEST_PERMISSION_FILE_BACKUP_CREATE) {
            // The backup is written only when the picker returned RESULT_OK with a non-null URI;
            // cancelling the picker does nothing.
            if (resultCode == Activity.RESULT_OK) {
                Uri fileBackupUri = null;
                if (result != null) {
                    fileBackupUri = result.getData();
                }
                if (fileBackupUri != null) {
                    createBackup(fileBackupUri);
                }
            }
        }
    }
    public static boolean getContactPermission(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.preference_contact_perms), false);
    }
    public static void saveContactPermission(Context context, boolean isAllowed) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getResources().getString(R.string.preference_contact_perms), isAllowed);
        editor.commit();
    }
    /**
     * Records that the write permission has been requested at least once.
     * CheckPermissionsForOldVersions uses it to tell a first request apart from an earlier
     * refusal.
     */
    public static boolean getWritePermission(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(context.getResources().getString(R.string.preference_write_perms), false);
    }
    public static void saveWritePermission(Context context, boolean isAllowed) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(context.getResources().getString(R.string.preference_write_perms), isAllowed);
        editor.commit();
    }
    //Checks storage permission before running the selected operation
    void CheckPermissions() {
        // From API 30 the backup goes to a document the user picks, which needs no storage
        // permission, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            proceedAfterPermission();
            return;
        }
        if (isPermissionGranted()) { // Granted.
            proceedAfterPermission();
        } else {
            requestPermission();
        }
    }
    /**
     * On API 30 and later this reports all-files access; below that, it reports the
     * WRITE_EXTERNAL_STORAGE grant.
     */
    private boolean isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // 30
            return Environment.isExternalStorageManager();
        } else {
            int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return result == PackageManager.PERMISSION_GRANTED;
        }
    }
    private void requestPermission() {
        CheckPermissionsForOldVersions();
    }
    void CheckPermissionsForOldVersions() {
        try {
            // shouldShowRequestPermissionRationale is false both before the first request and
            // after a permanent refusal, so the stored write flag separates the two cases. With
            // the flag set, the user is sent to app settings; without it, the system dialog is
            // shown directly.
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if ((ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    showPermissionsDialog(true);
                } else {
                    if (getWritePermission(context)) { // Permission was denied.
                        showPermissionsDialog(false);
                    } else { // Permission was never asked before.
                        ActivityCompat.requestPermissions(this, new String[]
                                {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                }
                // Set after every branch that lacked the permission, so the next call treats the
                // permission as already asked for.
                saveWritePermission(context, true);
            } else {
                proceedAfterPermission();
            }
        } catch (Exception e) {
            // Any exception is reported by showing its message in a toast.
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * With requestPermission true, the system request is shown again. With false, this app's page
     * in system settings opens, and onActivityResult rechecks the permission when the user
     * returns.
     */
    void showPermissionsDialog(boolean requestPermission) {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        Resources resources = context.getResources();
        TextView title = dialog.findViewById(R.id.title);
        TextView message = dialog.findViewById(R.id.tvmessagedialogtext);
        Button buttonYes = dialog.findViewById(R.id.bmessageDialogYes);
        Button buttonNo = dialog.findViewById(R.id.bmessageDialogNo);
        title.setText(R.string.perms_title);
        message.setText(resources.getString(R.string.perms_content));
        buttonYes.setText(resources.getString(R.string.grant));
        buttonNo.setText(resources.getString(R.string.cancel));
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (requestPermission) {
                    ActivityCompat.requestPermissions(Preferences.this, new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                    Toast.makeText(getBaseContext(), R.string.storage_permission,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    private void proceedAfterPermission() {

        // Only OPERATION_BACKUP_SD has an action. Below API 30 the export is handed to
        // DBExportImport.exportDb; from API 30 the user is asked where to create the backup file.
        switch (operation) {
            case OPERATION_BACKUP_SD:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // 30
                    backupFileRequest();
                } else {
                    DBExportImport.exportDb(context);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
            // An empty grantResults array means the request was interrupted, and it is treated as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                // If a rationale may still be shown, this was a plain denial and the explanation
                // dialog appears again. Otherwise the user chose not to be asked, and only a
                // failure toast appears.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionsDialog(true);
                } else {
                    Toast.makeText(getBaseContext(), R.string.permission_failed, Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == NOTIFICATION_PERMISSION_CONSTANT) {
            // Only a grant is stored; after a denial the flag stays false.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveNotificationPermission(getBaseContext(), true);
            }
        }
    }
    private void backupFileRequest() {
        Intent getBackupFileIntent;
        // Creates a new document through the system picker, with the SQLite MIME type and a
        // default file name. The result returns to onActivityResult with
        // REQUEST_PERMISSION_FILE_BACKUP_CREATE.
        getBackupFileIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        getBackupFileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getBackupFileIntent.setType("application/x-sqlite3");
        getBackupFileIntent.putExtra(Intent.EXTRA_TITLE, "Birthday Calendar Free.db");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Optionally, specify a URI for the Documents directory
            getBackupFileIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
        }
        startActivityForResult(getBackupFileIntent, REQUEST_PERMISSION_FILE_BACKUP_CREATE);
    }
    private void createBackup(Uri destinationFileUri) {
        try {
            // Opening in "w" mode writes over the picked document. A null descriptor skips the
            // copy and shows no toast.
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(destinationFileUri, "w");
            if (pfd != null) {
                FileOutputStream outputStream = null;
                File currentDb = DBExportImport.DATA_DIRECTORY_DATABASE;
                outputStream = new FileOutputStream(pfd.getFileDescriptor());
                FileChannel src = null;
                FileChannel dst = null;
                try {
                    // Copies the whole database file, src.size() bytes from offset 0, into the
                    // document through a channel transfer.
                    src = new FileInputStream(currentDb).getChannel();
                    dst = outputStream.getChannel();
                    long dstOffset = 0;
                    long srcCount = src.size();

                    src.transferTo(dstOffset, srcCount, dst);
                } catch (IOException ex) {
                    throw ex;
                } finally {
                    // The channels, output stream and descriptor are closed whether the copy
                    // succeeded or threw.
                    if (src != null) {
                        src.close();
                    }
                    if (dst != null) {
                        dst.close();
                    }
                    outputStream.close();
                    pfd.close();
                }
                // Shown only after the copy and the closing finish without an IOException; any
                // IOException shows the error toast instead.
                Toast.makeText(context, R.string.backup_success, Toast.LENGTH_LONG).show();
            }

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.backup_error, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Lets the user pick a file of any type. The result comes back with
     * REQUEST_PERMISSION_FILE_RESTORE_READ.
     */
    void restoreBackupFileRequest() {
        Intent intentBackup;
        intentBackup = new Intent(Intent.ACTION_GET_CONTENT);
        intentBackup.addCategory(Intent.CATEGORY_OPENABLE);
        intentBackup.setType("*/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Optionally, specify a URI for the Documents directory
            intentBackup.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.parse("/Documents"));
        }
        startActivityForResult(intentBackup, REQUEST_PERMISSION_FILE_RESTORE_READ);
    }
    /**
     * Copies the picked file over the app's data-directory database file, then passes that file to
     * DBExportImport.restoreDBFromAppDataDirectory. Returns true only once that call returns; an
     * IOException or an unopenable source gives false.
     */
    boolean saveFileToAppDataDirectoryAndRestoreBackupFile(Uri sourceFileUri) {
        boolean isRestored = false;
        try {
            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(sourceFileUri, "r");
            if (pfd != null) {
                FileInputStream inputStream = new FileInputStream(pfd.getFileDescriptor());
                File destinationFile = DBExportImport.getAppDataDirectoryDBFile(context);
                // Creates the destination if it is missing. The FileOutputStream then truncates
                // it, so any older content is replaced.
                if (!destinationFile.exists()) {
                    destinationFile.createNewFile();
                }
                FileOutputStream outputStream = new FileOutputStream(destinationFile);
                FileChannel src = null;
                FileChannel dst = null;
                try {
                    src = inputStream.getChannel();
                    dst = outputStream.getChannel();
                    long srcCount = src.size();
                    long dstOffset = 0;
                    src.transferTo(dstOffset, srcCount, dst);
                } catch (IOException ex) {
                    throw ex;
                } finally {
                    if (src != null) {
                        src.close();
                    }
                    if (dst != null) {
                        dst.close();
                    }
                    outputStream.close();
                    inputStream.close();
                    pfd.close();
                }
                DBExportImport.restoreDBFromAppDataDirectory(destinationFile, context);
                isRestored = true;
            } else {
                // A null descriptor produces this toast and a false result.
                Toast.makeText(context, R.string.no_restore_file, Toast.LENGTH_LONG).show();
            }
        } catch (IOException e) {
            // An IOException is printed, and the method returns false without a toast.
            e.printStackTrace();
        }
        return isRestored;
    }
    /**
     * The checks run in order: once per instance, then the stored ask flag, a stored grant, and
     * Android 13 (TIRAMISU) or later, where POST_NOTIFICATIONS is a runtime permission. Last comes
     * the live grant, and only a denied permission reaches a dialog.
     */
    private void CheckNotificationPermissions() {
        // only checked once per activity instance
        if (isNotificationPermissionCheck) {
            isNotificationPermissionCheck = true;
            return;
        }
        // Set before the early returns, so even when a later check stops the prompt, further list
        // changes in this instance do not run the checks again.
        isNotificationPermissionCheck = true;
        if (!getIsAskNotificationPermission(context)) { // was ask or done with
            return;
        }
        if (getNotificationPermission(context)) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_DENIED) {
            // A rationale of true means the user refused before, so the dialog leads to app
            // settings; otherwise it leads to the system request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) { // was denied before
                showNotificationPermissionDialog(false);
            } else {
                showNotificationPermissionDialog(true);
            }
        }
    }
    /**
     * A per-instance flag: each new activity instance starts at false and may prompt again.
     */
    boolean isNotificationPermissionCheck = false;
    void showNotificationPermissionDialog(boolean requestPermission) {
        final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
        dialog.setContentView(R.layout.dialog);
        dialog.setCancelable(true);
        Resources resources = context.getResources();
        TextView title = dialog.findViewById(R.id.title);
        TextView message = dialog.findViewById(R.id.tvmessagedialogtext);
        Button buttonYes = dialog.findViewById(R.id.bmessageDialogYes);
        Button buttonNo = dialog.findViewById(R.id.bmessageDialogNo);
        // The third button of the shared dialog layout is made visible here and serves as Later.
        Button buttonCancel = dialog.findViewById(R.id.bmessageDialogCancel);
        buttonCancel.setVisibility(View.VISIBLE);
        title.setText(R.string.perms_title);
        message.setText(resources.getString(R.string.permission_alert_notification));
        buttonYes.setText(resources.getString(R.string.grant));
        buttonCancel.setText(resources.getString(R.string.later));
        buttonNo.setText(resources.getString(R.string.never));
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (requestPermission) {
                    ActivityCompat.requestPermissions(Preferences.this, new String[]
                            {Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_CONSTANT);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING_1);
                    Toast.makeText(getBaseContext(), R.string.notification_permission,
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // Later only dismisses, so the prompt can return in another activity instance. Never,
        // below, stores false under the ask key, so the prompt is not shown again.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        buttonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveIsAskNotificationPermission(context, false);
            }
        });
        dialog.show();
    }
}
