package com.obsatra.android.birthdaycalendar.trail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatra.android.birthdaycalendar.trail.db.DateSerializer;
import com.obsatra.android.birthdaycalendar.trail.db.Event;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Static helpers shared across the app. calculateNextPaymentDate and getAge use 0-based months (11
 * = December), while getZodiacSign takes 1-based months (3 = March).
 */
public class Utils {
    public static final String WHERE = "where";
    public static final String TITLE = "title";
    public static final String DATE = "date";
    public static final String LANG_CODE = "lang_code";
    public static final String LANG_NAME = "lang_name";
    public static final int IS_YEAR_AVAILABLE = 2;
    public static final int IS_YEAR_NOT_AVAILABLE = 1;

    public static String getMonthAsString(int i, Context context) {
        return context.getResources().getStringArray(R.array.list_month)[i];
    }

    /**
     * Gives a three-letter abbreviation, or four letters for French. Names shorter than that are
     * returned whole.
     */
    public static String getMonthShortName(int i, Context context) {
        int i2;
        Resources resources = context.getResources();
        if (Preferences.getLanguageCode(context).equalsIgnoreCase("fr")) {
            i2 = 4;
        } else {
            i2 = 3;
        }
        String monthAsString = getMonthAsString(i, context);
        if (monthAsString.length() < i2) {
            return monthAsString;
        }
        return monthAsString.substring(0, i2);
    }

    public static boolean getIsVietnameseLang(Context context) {
        if (Preferences.getLanguageCode(context).equalsIgnoreCase("vi")) {
            return true;
        }
        return false;
    }

    public static boolean getIsEnglishLang(Context context) {
        if (Preferences.getLanguageCode(context).equalsIgnoreCase("en")) {
            return true;
        }
        return false;
    }

    /**
     * Applies the saved language process-wide: the JVM default locale, the default LocaleList on
     * API 24+, and the shared Resources. It then returns a context built on the new configuration,
     * which callers should use for localized strings. Layout direction follows the locale, so
     * right-to-left languages mirror the layout.
     */
    public static Context setLanguage(Context context) {
        String languageCode = Preferences.getLanguageCode(context);
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        if (Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(locale);
            ApiModelHelper.touch();
            // Created through ApiModelHelper so the API 24 class is only referenced inside this
            // version check.
            LocaleList newLocaleList = ApiModelHelper.newLocaleList(new Locale[]{locale});
            LocaleList.setDefault(newLocaleList);
            configuration.setLocales(newLocaleList);
        } else {
            configuration.locale = locale;
        }
        configuration.setLayoutDirection(locale);
        Resources resources = context.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    public static String buildTimeString(Context context, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE. Seconds keep the current time but
        // are not formatted.
        calendar.set(11, hourOfDay);
        calendar.set(12, minute);
        // Twelve-hour clock with an AM/PM marker: hour 13, minute 5 gives "01:05 PM" in an English
        // locale.
        return new SimpleDateFormat("hh:mm a", getAppLocale(context)).format(calendar.getTime());
    }

    public static final int PREF_REQUEST = 1892;
    public static final int PREF_RESPONSE = 1893;
    public static final String CONTACT_DETAILS = "contact_details";
    public static final String PREF_CALL = "pref_call";
    public static final String PREF_RETURN = "pref_return";

    /**
     * Writes data to a folder named after the app on external storage, overwriting any file of the
     * same name. Every failure is reported only as a toast.
     */
    public static void SaveToFile(Context context, Resources resources, String fileName, String data) {
        Boolean valueOf = Boolean.valueOf(Environment.getExternalStorageState().equals("mounted"));
        valueOf.getClass();
        if (!valueOf.booleanValue()) {
            Toast.makeText(context, (int) R.string.no_sd_card, 0).show();
            return;
        }
        try {
            Toast.makeText(context, (int) R.string.saving, 0).show();
            String string = context.getResources().getString(R.string.app_name);
            String str = Environment.getExternalStorageDirectory().getPath() + File.separator + string + File.separator;
            File file = new File(str);
            if (!file.exists()) {
                // mkdir creates just this one level; the storage root must already exist.
                file.mkdir();
            }
            // Line endings become CRLF so the file shows line breaks in editors that expect
            // Windows endings.
            String replace = data.replace("\n", "\r\n");
            // Spaces and characters reserved in common file systems become underscores, e.g. " My
            // list: 2/3" becomes "My_list__2_3".
            String replace2 = fileName.trim().replace(" ", "_").replace("\\", "_").replace("/", "_").replace(":", "_").replace("*", "_");
            String replace3 = replace2.replace("?", "_").replace("\"", "_").replace("'", "_").replace("<", "_").replace(">", "_").replace("|", "_");
            File file2 = new File(str + replace3);
            if (!file2.exists()) {
                file2.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            // No charset is given, so the platform default encoding is used.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            try {
                outputStreamWriter.append(replace);
            } finally {
                outputStreamWriter.close();
                fileOutputStream.close();
            }
            Toast.makeText(context, resources.getString(R.string.saved_at) + file2.getAbsolutePath(), 0).show();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), 0).show();
            System.err.println(e.getStackTrace());
        }
    }

    /**
     * Returns the due date that follows nextPaymentDate for a REPEAT_* code. Day and week codes
     * add a fixed number of milliseconds. Month-based codes move by calendar months and keep
     * receivingDate as the day, clamped to that month's last day. Any other code, REPEAT_NO
     * included, returns the input unchanged.
     */
    public static long calculateNextPaymentDate(int repeatBy, long nextPaymentDate, int receivingDate) {
        long timeInMillis;
        if (repeatBy == 2) {
            // This is plain millisecond addition, so across a daylight-saving change the local
            // time of day shifts by the offset.
            timeInMillis = nextPaymentDate + 86400000;
        } else if (repeatBy == 3) {
            timeInMillis = nextPaymentDate + 604800000;
        } else if (repeatBy == 6) {
            timeInMillis = nextPaymentDate + 1209600000;
        } else if (repeatBy == 7) {
            timeInMillis = nextPaymentDate + 1814400000;
        } else if (repeatBy == 10) {
            // From here the sums exceed int range and need the L suffix; 2419200000 ms is 28 days.
            timeInMillis = nextPaymentDate + 2419200000L;
        } else if (repeatBy == 11) {
            timeInMillis = nextPaymentDate + 3024000000L;
        } else if (repeatBy == 12) {
            timeInMillis = nextPaymentDate + 3628800000L;
        } else if (repeatBy == 13) {
            timeInMillis = nextPaymentDate + 4233600000L;
        } else if (repeatBy == 14) {
            timeInMillis = nextPaymentDate + 4838400000L;
        } else {
            if (repeatBy == 4) {
                DateSerializer dateSerializer = new DateSerializer(nextPaymentDate);
                int day = dateSerializer.getDay();
                int month = dateSerializer.getMonth();
                int year2 = dateSerializer.getYear();
                if (month != 11) {
                    month++;
                } else {
                    year2++;
                    month = 0;
                }
                Calendar instance = Calendar.getInstance();
                // Day 1 is set first so the month cannot roll over (e.g. when today is the 31st)
                // before its length is read.
                instance.set(year2, month, 1);
                int actualMaximum = instance.getActualMaximum(5);
                // E.g. receivingDate 31 lands on the 30th in a 30-day month, and on the 28th in a
                // non-leap February.
                if (actualMaximum >= receivingDate) {
                    return new DateSerializer(year2, month, receivingDate, 0, 0).getSerializedDate();
                }
                return new DateSerializer(year2, month, actualMaximum, 0, 0).getSerializedDate();
            } else if (repeatBy == 15) {
                DateSerializer dateSerializer2 = new DateSerializer(nextPaymentDate);
                int day2 = dateSerializer2.getDay();
                int month2 = dateSerializer2.getMonth();
                int year3 = dateSerializer2.getYear();
                int i = month2 + 2;
                // Wraps past December: November (10) + 2 gives January (0) of the next year.
                if (i > 11) {
                    i = month2 - 10;
                    year3++;
                }
                Calendar instance2 = Calendar.getInstance();
                instance2.set(year3, i, 1);
                int actualMaximum2 = instance2.getActualMaximum(5);
                if (actualMaximum2 >= receivingDate) {
                    return new DateSerializer(year3, i, receivingDate, 0, 0).getSerializedDate();
                }
                return new DateSerializer(year3, i, actualMaximum2, 0, 0).getSerializedDate();
            } else if (repeatBy == 8) {
                DateSerializer dateSerializer3 = new DateSerializer(nextPaymentDate);
                int day3 = dateSerializer3.getDay();
                int month3 = dateSerializer3.getMonth();
                int year4 = dateSerializer3.getYear();
                int i2 = month3 + 3;
                if (i2 > 11) {
                    i2 = month3 - 9;
                    year4++;
                }
                Calendar instance3 = Calendar.getInstance();
                instance3.set(year4, i2, 1);
                int actualMaximum3 = instance3.getActualMaximum(5);
                if (actualMaximum3 >= receivingDate) {
                    return new DateSerializer(year4, i2, receivingDate, 0, 0).getSerializedDate();
                }
                return new DateSerializer(year4, i2, actualMaximum3, 0, 0).getSerializedDate();
            } else if (repeatBy == 9) {
                DateSerializer dateSerializer4 = new DateSerializer(nextPaymentDate);
                int day4 = dateSerializer4.getDay();
                int month4 = dateSerializer4.getMonth();
                int year5 = dateSerializer4.getYear();
                int i3 = month4 + 6;
                if (i3 > 11) {
                    i3 = month4 - 6;
                    year5++;
                }
                Calendar instance4 = Calendar.getInstance();
                instance4.set(year5, i3, 1);
                int actualMaximum4 = instance4.getActualMaximum(5);
                if (actualMaximum4 >= receivingDate) {
                    return new DateSerializer(year5, i3, receivingDate, 0, 0).getSerializedDate();
                }
                return new DateSerializer(year5, i3, actualMaximum4, 0, 0).getSerializedDate();
            } else if (repeatBy != 5) {
                return nextPaymentDate;
            } else {
                DateSerializer dateSerializer5 = new DateSerializer(nextPaymentDate);
                int day5 = dateSerializer5.getDay();
                int month5 = dateSerializer5.getMonth();
                // Yearly keeps the month and clamps the day the same way, so receivingDate 29 in
                // February lands on the 28th in a non-leap year.
                int year6 = dateSerializer5.getYear() + 1;
                Calendar instance5 = Calendar.getInstance();
                instance5.set(year6, month5, 1);
                int actualMaximum5 = instance5.getActualMaximum(5);
                if (actualMaximum5 >= receivingDate) {
                    return new DateSerializer(year6, month5, receivingDate, 0, 0).getSerializedDate();
                }
                return new DateSerializer(year6, month5, actualMaximum5, 0, 0).getSerializedDate();
            }
        }
        return timeInMillis;
    }
    /**
     * calculateNextPaymentDate matches these codes as literal numbers, so the values must stay as
     * they are even though they are not in interval order.
     */
    public static final int REPEAT_NO = 1;
    public static final int REPEAT_DAILY = 2;
    public static final int REPEAT_WEEKLY = 3;
    public static final int REPEAT_MONTHLY = 4;
    public static final int REPEAT_YEARLY = 5;
    public static final int REPEAT_THREE_WEEKS = 7;
    public static final int REPEAT_THREE_MONTHS = 8;
    public static final int REPEAT_TWO_MONTHS = 15;
    public static final int REPEAT_SIX_MONTHS = 9;
    public static final int REPEAT_TWO_WEEKS = 6;
    public static final int REPEAT_FOUR_WEEKS = 10;
    public static final int REPEAT_FIVE_WEEKS = 11;
    public static final int REPEAT_SIX_WEEKS = 12;
    public static final int REPEAT_SEVEN_WEEKS = 13;
    public static final int REPEAT_EIGHT_WEEKS = 14;
    public static final int TYPE_FB = 1;
    public static final int TYPE_CONTACT = 2;
    public static final int TYPE_CUSTOM = 3;
    public static final String ALERT_MESSAGE = "alert_message";
    public static final String EVENT_ID = "event_id";
    public static final int REMIND_YES = 1;
    public static final int REMIND_NO = 0;
    public static final String TASK_ID_CSV = "task_id_csv";
    public static final int CALENDAR_PREVIOUS_MONTH_DAY = 1;
    public static final int CALENDAR_PRESENT_MONTH_DAY = 2;
    public static final int CALENDAR_TODAY = 3;
    public static final int CALENDAR_NEXT_MONTH_DAY = 4;

    /**
     * The title font is applied only for English or when z forces it. A missing or unreadable
     * asset leaves the current typeface.
     */
    public static void setTitleFont(TextView textView, Context context, boolean z) {
        if (getIsEnglishLang(context) || z) {
            try {
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/kaushan.ttf"));
            } catch (Exception e) {
            }
        }
    }

    public static void setTitleFont(TextView textView, Context context) {
        setTitleFont(textView, context, false);
    }

    /**
     * Each timestamp is truncated to whole UTC days before subtracting, so two times minutes apart
     * across UTC midnight count as 1 day. The label is always English.
     */
    public static String getDateDifference(long j, long j2) {
        long j3 = j / 86400000;
        return ((j2 / 86400000) - j3) + " Days";
    }

    /**
     * Age in full years for year i, 0-based month i2 and day i3. A date in the future gives 0.
     */
    public static int getAge(int i, int i2, int i3) {
        Calendar instance = Calendar.getInstance();
        instance.set(i, i2, i3, 0, 0);
        Calendar instance2 = Calendar.getInstance();
        if (instance.after(instance2)) {
            return 0;
        }
        int i4 = instance2.get(1) - instance.get(1);
        // Subtracts one year until this year's birthday has passed: born 10 May 2000, on 1 March
        // 2024 this gives 23.
        return (instance.get(2) > instance2.get(2) || (instance.get(2) == instance2.get(2) && instance.get(5) > instance2.get(5))) ? i4 - 1 : i4;
    }

    public static final int TASK_STATE_NOT_STARTED = 1;
    public static final int TASK_STATE_STARTED = 2;
    public static final int PRIORITY_LEVEL_LOW = 1;
    public static final int PRIORITY_LEVEL_NORMAL = 2;
    public static final int PRIORITY_LEVEL_HIGH = 3;
    public static final int TASK_STATE_WAITING = 3;
    public static final int TASK_STATE_COMPLETED = 4;

    /**
     * i is a 1-based month (3 = March) and i2 the day. Pisces covers 19 February onward and 1–20
     * March. Any other month/day pair gives an empty string.
     */
    public static String getZodiacSign(Context context, int i, int i2) {
        if ((i != 3 || i2 < 21 || i2 > 31) && (i != 4 || i2 < 1 || i2 > 19)) {
            if ((i != 4 || i2 < 20 || i2 > 31) && (i != 5 || i2 < 1 || i2 > 20)) {
                if ((i != 5 || i2 < 21 || i2 > 31) && (i != 6 || i2 < 1 || i2 > 20)) {
                    if ((i != 6 || i2 < 21 || i2 > 31) && (i != 7 || i2 < 1 || i2 > 22)) {
                        if ((i != 7 || i2 < 23 || i2 > 31) && (i != 8 || i2 < 1 || i2 > 22)) {
                            if ((i != 8 || i2 < 23 || i2 > 31) && (i != 9 || i2 < 1 || i2 > 22)) {
                                if ((i != 9 || i2 < 23 || i2 > 30) && (i != 10 || i2 < 1 || i2 > 22)) {
                                    if ((i != 10 || i2 < 23 || i2 > 31) && (i != 11 || i2 < 1 || i2 > 21)) {
                                        if ((i != 11 || i2 < 22 || i2 > 31) && (i != 12 || i2 < 1 || i2 > 21)) {
                                            if ((i != 12 || i2 < 22 || i2 > 31) && (i != 1 || i2 < 1 || i2 > 19)) {
                                                if ((i != 1 || i2 < 20 || i2 > 31) && (i != 2 || i2 < 1 || i2 > 18)) {
                                                    if (i != 2 || i2 < 19) {
                                                        return (i != 3 || i2 < 1 || i2 > 20) ? "" : context.getString(R.string.zodiac_pisces);
                                                    }
                                                    return context.getString(R.string.zodiac_pisces);
                                                }
                                                return context.getString(R.string.zodiac_aquarius);
                                            }
                                            return context.getString(R.string.zodiac_capricorn);
                                        }
                                        return context.getString(R.string.zodiac_sagittarius);
                                    }
                                    return context.getString(R.string.zodiac_scorpio);
                                }
                                return context.getString(R.string.zodiac_libra);
                            }
                            return context.getString(R.string.zodiac_virgo);
                        }
                        return context.getString(R.string.zodiac_leo);
                    }
                    return context.getString(R.string.zodiac_cancer);
                }
                return context.getString(R.string.zodiac_gemini);
            }
            return context.getString(R.string.zodiac_taurus);
        }
        return context.getString(R.string.zodiac_aries);
    }

    /**
     * Next occurrence of month i, day i2 relative to today. It falls this year only if strictly
     * later than today, so a birthday falling today moves to next year.
     */
    public static long getNextBirthdayDate(int i, int i2) {
        DateSerializer dateSerializer = new DateSerializer();
        int day = dateSerializer.getDay();
        int month = dateSerializer.getMonth();
        int year = dateSerializer.getYear();
        if (i > month) {
            if (i == 1) {
                Calendar instance = Calendar.getInstance();
                instance.set(year, i, 1);
                if (instance.getActualMaximum(5) == 28 && i2 == 29) {
                    i2 = 28;
                }
            }
            return new DateSerializer(year, i, i2, 0, 0).getSerializedDate();
        } else if (i != month) {
            int i3 = year + 1;
            if (i == 1) {
                Calendar instance2 = Calendar.getInstance();
                instance2.set(i3, i, 1);
                if (instance2.getActualMaximum(5) == 28 && i2 == 29) {
                    i2 = 28;
                }
            }
            return new DateSerializer(i3, i, i2, 0, 0).getSerializedDate();
        } else if (i2 > day) {
            if (i == 1) {
                Calendar instance3 = Calendar.getInstance();
                instance3.set(year, i, 1);
                if (instance3.getActualMaximum(5) == 28 && i2 == 29) {
                    i2 = 28;
                }
            }
            return new DateSerializer(year, i, i2, 0, 0).getSerializedDate();
        } else {
            int i4 = year + 1;
            if (i == 1) {
                Calendar instance4 = Calendar.getInstance();
                instance4.set(i4, i, 1);
                if (instance4.getActualMaximum(5) == 28 && i2 == 29) {
                    i2 = 28;
                }
            }
            return new DateSerializer(i4, i, i2, 0, 0).getSerializedDate();
        }
    }

    /**
     * Rolls forward every event whose stored next birthday is before today. getNextBirthdayDate
     * always returns a date after today, so each updated row leaves this filter.
     */
    public static void updateNextBirthdayReminders(Context context) {
        DateSerializer dateSerializer = new DateSerializer();
        // Rebuilt from year, month and day only, so the cut-off is today's date without the
        // current time.
        DateSerializer dateSerializer2 = new DateSerializer(dateSerializer.getYear(), dateSerializer.getMonth(), dateSerializer.getDay(), 0, 0);
        ContentResolver contentResolver = context.getContentResolver();
        String str = Event.NEXT_BIRTHDAY_DATE + " < " + dateSerializer2.getSerializedDate();
        Cursor query = contentResolver.query(Event.CONTENT_URI, CalendarStyleFragment.PROJECTION, str, null, Event.DEFAULT_SORT_ORDER);
        if (query.getCount() > 0) {
            query.moveToFirst();
            for (int i = 0; i < query.getCount(); i++) {
                long j = query.getLong(query.getColumnIndex("_id"));
                long nextBirthdayDate = getNextBirthdayDate(query.getInt(query.getColumnIndex(Event.MONTH)), query.getInt(query.getColumnIndex(Event.DATE)));
                ContentValues contentValues = new ContentValues();
                contentValues.put(Event.NEXT_BIRTHDAY_DATE, Long.valueOf(nextBirthdayDate));
                contentResolver.update(ContentUris.withAppendedId(Event.CONTENT_URI, j), contentValues, null, null);
                query.moveToNext();
            }
        }
        if (query != null) {
            try {
                query.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Formats in the app locale with at most two fraction digits and no grouping: 1234.567 becomes
     * "1234,57" with French symbols. Falls back to Java's plain form on failure.
     */
    public static String englishToLocalizedNumber(Context context, double number) {
        try {
            NumberFormat numberFormat = NumberFormat.getInstance(getAppLocale(context));
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setGroupingUsed(false);
            return numberFormat.format(number);
        } catch (Exception e) {
            return String.valueOf(number);
        }
    }

    /**
     * Inverse of englishToLocalizedNumber. It parses with the app locale's symbols and writes with
     * a dot and at most three decimals, so French "1234,5" becomes "1234.5". Null, blank or
     * unparseable input gives "0". Parsing stops at the first unusable character, so "12abc" gives
     * "12".
     */
    public static String localizedToEnglishNumber(Context context, String str) {
        if (str == null || str.trim().isEmpty()) {
            return "0";
        }
        try {
            DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(getAppLocale(context));
            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
            decimalFormat.setParseIntegerOnly(false);
            DecimalFormatSymbols decimalFormatSymbols2 = new DecimalFormatSymbols(Locale.US);
            DecimalFormat decimalFormat2 = new DecimalFormat("##0.###", decimalFormatSymbols2);
            decimalFormat2.setGroupingUsed(false);
            return decimalFormat2.format(decimalFormat.parse(str.trim()));
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * On API 24+ only the first locale of the list is used.
     */
    public static Locale getAppLocale(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    public static String getLocalizedAge(Context context, int age) {
        // age is passed twice: once to pick the plural form, once as the format argument.
        return context.getResources().getQuantityString(R.plurals.age_format, age, age);
    }
}
