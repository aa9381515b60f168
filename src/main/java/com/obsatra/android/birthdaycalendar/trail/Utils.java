/*
 * Static helpers with no state of their own. Each call reads the clock, Preferences or the given
 * Context afresh. They apply the stored language code to the process and a Context, and format
 * times and numbers in the resulting app locale. Date work goes through DateSerializer: stepping a
 * recurring date, the next birthday, age and zodiac sign. Text can be written to external storage.
 * updateNextBirthdayReminders uses getNextBirthdayDate to rewrite stale next-birthday dates
 * through the Event content provider. Shared int and String codes are also defined here.
 */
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
import android.text.format.DateUtils;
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

public class Utils {
    public static final String WHERE = "where";
    public static final String TITLE = "title";
    public static final String DATE = "date";
    public static final String LANG_CODE = "lang_code";
    public static final String LANG_NAME = "lang_name";
    public static final int IS_YEAR_AVAILABLE = 2;
    public static final int IS_YEAR_NOT_AVAILABLE = 1;

    public static String getMonthAsString(int month, Context context) {
        // month indexes R.array.list_month directly, so a value outside the array's bounds throws
        // ArrayIndexOutOfBoundsException.
        return context.getResources().getStringArray(R.array.list_month)[month];
    }

    public static String getMonthShortName(int month, Context context) {
        // French keeps 4 leading characters and other languages keep 3. A shorter name is returned
        // whole because substring would throw on it; in French a 3-character name comes back as
        // is.
        int length;
        if (Preferences.getLanguageCode(context).equalsIgnoreCase("fr")) {
            length = 4;
        } else {
            length = 3;
        }
        String monthAsString = getMonthAsString(month, context);
        if (monthAsString.length() < length) {
            return monthAsString;
        }
        return monthAsString.substring(0, length);
    }

    public static boolean getIsVietnameseLang(Context context) {
        // The stored code is compared ignoring case, so "VI" and "vi" both match.
        if (Preferences.getLanguageCode(context).equalsIgnoreCase("vi")) {
            return true;
        }
        return false;
    }

    public static boolean getIsEnglishLang(Context context) {
        // Also decides whether setTitleFont applies its custom font without forceFont.
        if (Preferences.getLanguageCode(context).equalsIgnoreCase("en")) {
            return true;
        }
        return false;
    }

    public static Context setLanguage(Context context) {
        // The stored language code becomes the JVM default locale and the configuration locale.
        // That lets getAppLocale, SimpleDateFormat and resource lookups follow it.
        String languageCode = Preferences.getLanguageCode(context);
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        // Works on a copy so the resources' live Configuration is only replaced through
        // updateConfiguration below.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // From API 24 the locale list is what resource lookup reads, so the default LocaleList and
        // the configuration's list are both replaced with this single locale.
        if (Build.VERSION.SDK_INT >= 24) {
            configuration.setLocale(locale);
            LocaleList newLocaleList = ApiModelHelper.newLocaleList(new Locale[]{locale});
            LocaleList.setDefault(newLocaleList);
            configuration.setLocales(newLocaleList);
        } else {
            configuration.locale = locale;
        }
        // Makes right-to-left languages mirror the layout.
        configuration.setLayoutDirection(locale);
        Resources resources = context.getResources();
        // Updates the passed context's own resources in place. Callers that ignore the returned
        // context, such as WidgetProvider, depend on this step.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // The returned context carries the same configuration and suits wrapping a base context.
        return context.createConfigurationContext(configuration);
    }

    public static String buildTimeString(Context context, int hourOfDay, int minute) {
        // Only hour and minute are set, so the date stays today's and does not matter to the
        // output.
        Calendar calendar = Calendar.getInstance();
        // Seconds keep the current time but are not formatted.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // 12-hour clock with an AM/PM marker in the app locale. With an English locale, hourOfDay
        // 13 and minute 5 give "01:05 PM".
        return new SimpleDateFormat("hh:mm a", getAppLocale(context)).format(calendar.getTime());
    }

    public static final int PREF_REQUEST = 1892;
    public static final int PREF_RESPONSE = 1893;
    public static final String CONTACT_DETAILS = "contact_details";
    public static final String PREF_CALL = "pref_call";
    public static final String PREF_RETURN = "pref_return";

    public static void SaveToFile(Context context, Resources resources, String fileName, String data) {
        // Without mounted external storage a toast is shown and nothing is written.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(context, R.string.no_sd_card, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Toast.makeText(context, R.string.saving, Toast.LENGTH_SHORT).show();
            String appName = context.getResources().getString(R.string.app_name);
            // The folder is named after the app's name string and sits directly under the external
            // storage root. mkdir creates only that last level.
            String folderPath = Environment.getExternalStorageDirectory().getPath() + File.separator + appName + File.separator;
            File folder = new File(folderPath);
            if (!folder.exists()) {
                // The mkdir result is not checked. If the folder still does not exist, creating
                // the file throws and the catch below reports it.
                folder.mkdir();
            }
            // LF becomes CRLF, so "a\nb" is written as "a\r\nb".
            String text = data.replace("\n", "\r\n");
            // The name is trimmed first, then each listed character becomes an underscore. For
            // example " My file:1.txt " becomes "My_file_1.txt".
            String safeName = fileName.trim().replace(" ", "_").replace("\\", "_").replace("/", "_").replace(":", "_").replace("*", "_");
            safeName = safeName.replace("?", "_").replace("\"", "_").replace("'", "_").replace("<", "_").replace(">", "_").replace("|", "_");
            File file = new File(folderPath + safeName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream opens without append, so saving the same name again replaces the
            // old content.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            try {
                // The writer uses the platform default charset.
                outputStreamWriter.append(text);
            } finally {
                // The writer is closed first so its buffered text is flushed into the stream
                // before the stream closes.
                outputStreamWriter.close();
                fileOutputStream.close();
            }
            Toast.makeText(context, resources.getString(R.string.saved_at) + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any failure, including a null data or fileName, is reported only as a toast with the
            // exception message.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            System.err.println(e.getStackTrace());
        }
    }

    /**
     * Steps a recurring date forward by one interval of repeatBy. Week-based codes add fixed
     * milliseconds and keep the time of day. Month- and year-based codes rebuild the date from
     * DateSerializer fields on receivingDate, clamped to the target month's length. REPEAT_NO and
     * unknown codes return nextPaymentDate unchanged.
     */
    public static long calculateNextPaymentDate(int repeatBy, long nextPaymentDate, int receivingDate) {
        long timeInMillis;
        if (repeatBy == REPEAT_DAILY) {
            timeInMillis = nextPaymentDate + DateUtils.DAY_IN_MILLIS;
        } else if (repeatBy == REPEAT_WEEKLY) {
            timeInMillis = nextPaymentDate + DateUtils.WEEK_IN_MILLIS;
        } else if (repeatBy == REPEAT_TWO_WEEKS) {
            // Fixed steps are whole days × 86,400,000 ms: 1209600000 is 14 days, 1814400000 is 21
            // days, and so on up to 4838400000 for 56 days.
            timeInMillis = nextPaymentDate + 1209600000;
        } else if (repeatBy == REPEAT_THREE_WEEKS) {
            timeInMillis = nextPaymentDate + 1814400000;
        } else if (repeatBy == REPEAT_FOUR_WEEKS) {
            // From four weeks on, the step exceeds Integer.MAX_VALUE (2,147,483,647), so the
            // literal needs the L suffix to compile.
            timeInMillis = nextPaymentDate + 2419200000L;
        } else if (repeatBy == REPEAT_FIVE_WEEKS) {
            timeInMillis = nextPaymentDate + 3024000000L;
        } else if (repeatBy == REPEAT_SIX_WEEKS) {
            timeInMillis = nextPaymentDate + 3628800000L;
        } else if (repeatBy == REPEAT_SEVEN_WEEKS) {
            timeInMillis = nextPaymentDate + 4233600000L;
        } else if (repeatBy == REPEAT_EIGHT_WEEKS) {
            timeInMillis = nextPaymentDate + 4838400000L;
        } else {
            if (repeatBy == REPEAT_MONTHLY) {
                DateSerializer dateSerializer = new DateSerializer(nextPaymentDate);
                int month = dateSerializer.getMonth();
                int year = dateSerializer.getYear();
                // Months here are 0-based and compared with Calendar constants, so December (11)
                // rolls over to January of the next year.
                if (month != Calendar.DECEMBER) {
                    month++;
                } else {
                    year++;
                    month = Calendar.JANUARY;
                }
                Calendar calendar = Calendar.getInstance();
                // Day 1 is set only to read the target month's length. Setting receivingDate
                // directly could roll over into the next month, for example day 31 in a 30-day
                // month.
                calendar.set(year, month, 1);
                int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                // receivingDate is clamped to the month's last day. With 31 and a 28-day February
                // the result is 28 February. The next step starts again from receivingDate 31 and
                // gives 31 March, not 28 March.
                if (daysInMonth >= receivingDate) {
                    return new DateSerializer(year, month, receivingDate, 0, 0).getSerializedDate();
                }
                return new DateSerializer(year, month, daysInMonth, 0, 0).getSerializedDate();
            } else if (repeatBy == REPEAT_TWO_MONTHS) {
                DateSerializer dateSerializer = new DateSerializer(nextPaymentDate);
                int month = dateSerializer.getMonth();
                int year = dateSerializer.getYear();
                int newMonth = month + 2;
                // Only months 10 and 11 overflow. November (10) becomes 10 − 10 = 0, January of
                // next year.
                if (newMonth > Calendar.DECEMBER) {
                    newMonth = month - 10;
                    year++;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, newMonth, 1);
                int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (daysInMonth >= receivingDate) {
                    return new DateSerializer(year, newMonth, receivingDate, 0, 0).getSerializedDate();
                }
                return new DateSerializer(year, newMonth, daysInMonth, 0, 0).getSerializedDate();
            } else if (repeatBy == REPEAT_THREE_MONTHS) {
                DateSerializer dateSerializer = new DateSerializer(nextPaymentDate);
                int month = dateSerializer.getMonth();
                int year = dateSerializer.getYear();
                int newMonth = month + 3;
                // October (9) + 3 = 12 overflows and becomes 9 − 9 = 0, January of next year.
                if (newMonth > Calendar.DECEMBER) {
                    newMonth = month - 9;
                    year++;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, newMonth, 1);
                int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (daysInMonth >= receivingDate) {
                    return new DateSerializer(year, newMonth, receivingDate, 0, 0).getSerializedDate();
                }
                return new DateSerializer(year, newMonth, daysInMonth, 0, 0).getSerializedDate();
            } else if (repeatBy == REPEAT_SIX_MONTHS) {
                DateSerializer dateSerializer = new DateSerializer(nextPaymentDate);
                int month = dateSerializer.getMonth();
                int year = dateSerializer.getYear();
                int newMonth = month + 6;
                // July (6) + 6 = 12 overflows and becomes 6 − 6 = 0, January of next year.
                if (newMonth > Calendar.DECEMBER) {
                    newMonth = month - 6;
                    year++;
                }
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, newMonth, 1);
                int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (daysInMonth >= receivingDate) {
                    return new DateSerializer(year, newMonth, receivingDate, 0, 0).getSerializedDate();
                }
                return new DateSerializer(year, newMonth, daysInMonth, 0, 0).getSerializedDate();
            } else if (repeatBy != REPEAT_YEARLY) {
                return nextPaymentDate;
            } else {
                DateSerializer dateSerializer = new DateSerializer(nextPaymentDate);
                int month = dateSerializer.getMonth();
                // Same month one year later. A receivingDate of 29 in February becomes 28 in a
                // non-leap year.
                int year = dateSerializer.getYear() + 1;
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, 1);
                int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (daysInMonth >= receivingDate) {
                    return new DateSerializer(year, month, receivingDate, 0, 0).getSerializedDate();
                }
                return new DateSerializer(year, month, daysInMonth, 0, 0).getSerializedDate();
            }
        }
        return timeInMillis;
    }
    /**
     * calculateNextPaymentDate tells these codes apart by value, so the values must stay as they
     * are even though they are not in interval order.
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
     * The title font is applied only for English or when forceFont is set. A missing or
     * unreadable asset leaves the current typeface.
     */
    public static void setTitleFont(TextView textView, Context context, boolean forceFont) {
        if (getIsEnglishLang(context) || forceFont) {
            try {
                textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/kaushan.ttf"));
            } catch (Exception e) {
            }
        }
    }

    public static void setTitleFont(TextView textView, Context context) {
        // Without forceFont, only English gets the custom title font.
        setTitleFont(textView, context, false);
    }

    public static String getDateDifference(long from, long to) {
        // Each instant is truncated to whole days since the epoch in UTC before subtracting. It
        // counts day boundaries crossed, not 24-hour spans: 23:00 to 01:00 UTC the next day gives
        // "1 Days". The label is fixed English text.
        return ((to / DateUtils.DAY_IN_MILLIS) - (from / DateUtils.DAY_IN_MILLIS)) + " Days";
    }

    /**
     * Age in full years for a birth year, 0-based month and day. A date in the future gives 0.
     */
    public static int getAge(int year, int month, int day) {
        Calendar birth = Calendar.getInstance();
        // Hour and minute are zeroed, but seconds and milliseconds keep the current values from
        // getInstance.
        birth.set(year, month, day, 0, 0);
        Calendar now = Calendar.getInstance();
        if (birth.after(now)) {
            return 0;
        }
        int years = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // One year is subtracted when this year's birthday has not yet come. Born 10 June with
        // today 1 June gives the year difference minus 1. On the birthday itself the full
        // difference is returned.
        return (birth.get(Calendar.MONTH) > now.get(Calendar.MONTH) || (birth.get(Calendar.MONTH) == now.get(Calendar.MONTH) && birth.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH))) ? years - 1 : years;
    }

    /**
     * Task states and priority levels reuse the same small ints; TASK_STATE_WAITING and
     * PRIORITY_LEVEL_HIGH are both 3. A value means something only within its own field.
     */
    public static final int TASK_STATE_NOT_STARTED = 1;
    public static final int TASK_STATE_STARTED = 2;
    public static final int PRIORITY_LEVEL_LOW = 1;
    public static final int PRIORITY_LEVEL_NORMAL = 2;
    public static final int PRIORITY_LEVEL_HIGH = 3;
    public static final int TASK_STATE_WAITING = 3;
    public static final int TASK_STATE_COMPLETED = 4;

    /**
     * The month is 1-based (3 = March). Pisces covers 19 February onward and 1–20 March. Any
     * other month/day pair gives an empty string.
     */
    public static String getZodiacSign(Context context, int month, int day) {
        // Each level tests the two day ranges of one sign and falls through to the next level only
        // when both miss. For example, month 4, day 20 misses Aries (ending 19 April) and matches
        // the Taurus range.
        if ((month != 3 || day < 21 || day > 31) && (month != 4 || day < 1 || day > 19)) {
            if ((month != 4 || day < 20 || day > 31) && (month != 5 || day < 1 || day > 20)) {
                if ((month != 5 || day < 21 || day > 31) && (month != 6 || day < 1 || day > 20)) {
                    if ((month != 6 || day < 21 || day > 31) && (month != 7 || day < 1 || day > 22)) {
                        if ((month != 7 || day < 23 || day > 31) && (month != 8 || day < 1 || day > 22)) {
                            if ((month != 8 || day < 23 || day > 31) && (month != 9 || day < 1 || day > 22)) {
                                if ((month != 9 || day < 23 || day > 30) && (month != 10 || day < 1 || day > 22)) {
                                    if ((month != 10 || day < 23 || day > 31) && (month != 11 || day < 1 || day > 21)) {
                                        if ((month != 11 || day < 22 || day > 31) && (month != 12 || day < 1 || day > 21)) {
                                            if ((month != 12 || day < 22 || day > 31) && (month != 1 || day < 1 || day > 19)) {
                                                if ((month != 1 || day < 20 || day > 31) && (month != 2 || day < 1 || day > 18)) {
                                                    // Any February day from 19 on is Pisces, with no
                                                    // upper bound. The last test catches 1–20 March.
                                                    if (month != 2 || day < 19) {
                                                        return (month != 3 || day < 1 || day > 20) ? "" : context.getString(R.string.zodiac_pisces);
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
     * Next occurrence of a 0-based month and day relative to today. It falls this year only if
     * strictly later than today, so a birthday falling today moves to next year.
     */
    public static long getNextBirthdayDate(int month, int day) {
        // A DateSerializer built with no arguments supplies today's day, month and year for the
        // comparisons.
        DateSerializer dateSerializer = new DateSerializer();
        int thisDay = dateSerializer.getDay();
        int thisMonth = dateSerializer.getMonth();
        int year = dateSerializer.getYear();
        // Four cases: a later month or a later day in the current month stays in this year, and
        // anything else, including today, goes to next year.
        if (month > thisMonth) {
            if (month == Calendar.FEBRUARY) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, 1);
                // Day 29 in a year whose February has 28 days is moved to 28, so the date stays in
                // February and does not roll into March.
                if (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) == 28 && day == 29) {
                    day = 28;
                }
            }
            return new DateSerializer(year, month, day, 0, 0).getSerializedDate();
        } else if (month != thisMonth) {
            int nextYear = year + 1;
            if (month == Calendar.FEBRUARY) {
                Calendar calendar = Calendar.getInstance();
                // Leap-year status is checked for next year, the year the date will actually fall
                // in.
                calendar.set(nextYear, month, 1);
                if (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) == 28 && day == 29) {
                    day = 28;
                }
            }
            return new DateSerializer(nextYear, month, day, 0, 0).getSerializedDate();
        } else if (day > thisDay) {
            if (month == Calendar.FEBRUARY) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, 1);
                if (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) == 28 && day == 29) {
                    day = 28;
                }
            }
            return new DateSerializer(year, month, day, 0, 0).getSerializedDate();
        } else {
            // Same month with a day that is today or already past moves to next year.
            int nextYear = year + 1;
            if (month == Calendar.FEBRUARY) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(nextYear, month, 1);
                if (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) == 28 && day == 29) {
                    day = 28;
                }
            }
            return new DateSerializer(nextYear, month, day, 0, 0).getSerializedDate();
        }
    }

    /**
     * Finds Event rows whose stored next birthday is earlier than today at midnight, recomputes
     * each from its stored month and day, and writes it back by row id. Rows dated today are not
     * selected. A past row whose birthday falls today moves to next year, because
     * getNextBirthdayDate treats today as passed.
     */
    public static void updateNextBirthdayReminders(Context context) {
        DateSerializer dateSerializer = new DateSerializer();
        // Rebuilding today with hour and minute 0 puts the cutoff at the start of the day, so
        // earlier times today do not count as past.
        DateSerializer today = new DateSerializer(dateSerializer.getYear(), dateSerializer.getMonth(), dateSerializer.getDay(), 0, 0);
        ContentResolver contentResolver = context.getContentResolver();
        String selection = Event.NEXT_BIRTHDAY_DATE + " < " + today.getSerializedDate();
        Cursor query = contentResolver.query(Event.CONTENT_URI, CalendarStyleFragment.PROJECTION, selection, null, Event.DEFAULT_SORT_ORDER);
        if (query.getCount() > 0) {
            query.moveToFirst();
            for (int i = 0; i < query.getCount(); i++) {
                long id = query.getLong(query.getColumnIndex(Event._ID));
                // The stored MONTH must use the same 0-based convention that getNextBirthdayDate
                // expects.
                long nextBirthdayDate = getNextBirthdayDate(query.getInt(query.getColumnIndex(Event.MONTH)), query.getInt(query.getColumnIndex(Event.DATE)));
                ContentValues contentValues = new ContentValues();
                contentValues.put(Event.NEXT_BIRTHDAY_DATE, nextBirthdayDate);
                // One update per row, addressed by appending the row id to the content URI.
                contentResolver.update(ContentUris.withAppendedId(Event.CONTENT_URI, id), contentValues, null, null);
                query.moveToNext();
            }
        }
        // The cursor is closed after all rows are updated, and a failure on close is ignored.
        if (query != null) {
            try {
                query.close();
            } catch (Exception e) {
            }
        }
    }

    public static String englishToLocalizedNumber(Context context, double number) {
        try {
            // Formats in the app locale with at most 2 fraction digits and no grouping. 1234.567
            // gives "1234.57" in English and "1234,57" in German. If formatting throws,
            // String.valueOf(number) is returned.
            NumberFormat numberFormat = NumberFormat.getInstance(getAppLocale(context));
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setGroupingUsed(false);
            return numberFormat.format(number);
        } catch (Exception e) {
            return String.valueOf(number);
        }
    }

    public static String localizedToEnglishNumber(Context context, String number) {
        // Null, empty or blank input gives "0" without parsing.
        if (number == null || number.trim().isEmpty()) {
            return "0";
        }
        try {
            DecimalFormat localFormat = new DecimalFormat();
            // Separators come from the app locale, so "1234,5" in a comma-decimal locale parses as
            // 1234.5.
            localFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(getAppLocale(context)));
            localFormat.setParseIntegerOnly(false);
            // US symbols with up to three fraction digits and no grouping. 1234.5 gives "1234.5",
            // and 0.12345 rounds to "0.123".
            DecimalFormat englishFormat = new DecimalFormat("##0.###", new DecimalFormatSymbols(Locale.US));
            englishFormat.setGroupingUsed(false);
            // DecimalFormat.parse stops at the first character it cannot use, so "12abc" gives
            // "12". Only input with no leading number throws and returns "0".
            return englishFormat.format(localFormat.parse(number.trim()));
        } catch (Exception e) {
            return "0";
        }
    }

    public static Locale getAppLocale(Context context) {
        // The first locale of the current resources configuration. After setLanguage it is the
        // stored language.
        if (Build.VERSION.SDK_INT >= 24) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    public static String getLocalizedAge(Context context, int age) {
        // The age picks the plural form and also fills the format argument, so 1 and 5 can use
        // different wording.
        return context.getResources().getQuantityString(R.plurals.age_format, age, age);
    }
}
