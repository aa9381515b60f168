package com.obsatra.android.birthdaycalendar.trail.db;

import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Converts between date and time parts and the millisecond values stored in the database.
 */
public class DateSerializer {

    /**
     * Holds a Calendar in the device's default time zone and locale; every getter and setter works
     * on it.
     */
    private Calendar mDate;

    /**
     * Create a new DateSerializer on current date and time.
     */
    public DateSerializer() {
        // Seconds and milliseconds are cleared so that now is a whole minute; for example,
        // 10:15:42.300 becomes 10:15:00.000.
        mDate = Calendar.getInstance();
        mDate.set( Calendar.SECOND, 0 );
        mDate.set( Calendar.MILLISECOND, 0 );
    }

    /**
     * Create a new date serializer from serialized value.
     *
     * @param time The time as stored in database
     */
    public DateSerializer( long time ) {
        mDate = Calendar.getInstance();
        // The stored value is kept to the millisecond, and nothing is cut here.
        mDate.setTimeInMillis( time );
    }

    /**
     * Create a new date serializer based on a DatePicker.
     * Time is set to 0:00
     *
     * @param dp The DatePicker to take values from
     */
    public DateSerializer( DatePicker dp ) {
        // DatePicker months start at 0 like Calendar.MONTH, so the month is passed through
        // unchanged.
        this( dp.getYear(),
              dp.getMonth(),
              dp.getDayOfMonth(),
              0, 0 );
    }

    /**
     * Create a new date serializer based on a DatePicker and TimePicker
     *
     * @param dp The DatePicker to take values from
     * @param tp The TimePicker to take values from
     */
    public DateSerializer( DatePicker dp, TimePicker tp ) {
        this( dp.getYear(),
              dp.getMonth(),
              dp.getDayOfMonth(),
              tp.getCurrentHour(),
              tp.getCurrentMinute() );
    }

    /**
     * Create a new date serializer
     * Seconds and milliseconds is set to 0.
     *
     * @param year   Year
     * @param month  Month
     * @param day    Day
     * @param hour   Hour (24-hour clock)
     * @param minute Minute
     */
    public DateSerializer( int year, int month, int day, int hour, int minute ) {
        // Calendar is lenient by default, so out-of-range parts roll over. Month 12 gives January
        // of the next year, and day 31 in month 3 gives 1 May.
        mDate = Calendar.getInstance();
        mDate.set( Calendar.YEAR, year );
        mDate.set( Calendar.MONTH, month );
        mDate.set( Calendar.DAY_OF_MONTH, day );
        mDate.set( Calendar.HOUR_OF_DAY, hour );
        mDate.set( Calendar.MINUTE, minute );
        mDate.set( Calendar.SECOND, 0 );
        mDate.set( Calendar.MILLISECOND, 0 );
    }

    /**
     * Get serialized calendar value.
     *
     * @return The serialized value
     */
    public long getSerializedDate() {
        // The value is milliseconds since the epoch. The fields above are read in the default time
        // zone, so the same date picked in two zones stores different values.
        return mDate.getTimeInMillis();
    }

    /**
     * Get year (converted from milliseconds to calendar).
     *
     * @return Year
     */
    public int getYear() {
        return mDate.get( Calendar.YEAR );
    }

    /**
     * Set year (converted from milliseconds to calendar).
     *
     * @param year Year
     */
    public void setYear( int year ) {
        mDate.set( Calendar.YEAR, year );
    }

    /**
     * Get month (converted from milliseconds to calendar).
     *
     * @return Month
     */
    public int getMonth() {
        // Months are 0-based, so January is 0 and December is 11.
        return mDate.get( Calendar.MONTH );
    }

    /**
     * Set month (converted from milliseconds to calendar).
     *
     * @param month Month
     */
    public void setMonth( int month ) {
        mDate.set( Calendar.MONTH, month );
    }

    /**
     * Get day (converted from milliseconds to calendar).
     *
     * @return Day
     */
    public int getDay() {
        return mDate.get( Calendar.DAY_OF_MONTH );
    }

    /**
     * Set day (converted from milliseconds to calendar).
     *
     * @param day Day
     */
    public void setDay( int day ) {
        mDate.set( Calendar.DAY_OF_MONTH, day );
    }

    /**
     * Get hours (converted from milliseconds to calendar).
     *
     * @return Hours
     */
    public int getHours() {
        return mDate.get( Calendar.HOUR_OF_DAY );
    }

    /**
     * Set hours (converted from milliseconds to calendar).
     *
     * @param hours Hours
     */
    public void setHours( int hours ) {
        mDate.set( Calendar.HOUR_OF_DAY, hours );
    }

    /**
     * Get minutes (converted from milliseconds to calendar).
     *
     * @return Minutes
     */
    public int getMinutes() {
        return mDate.get( Calendar.MINUTE );
    }

    /**
     * Set minutes (converted from milliseconds to calendar).
     *
     * @param minutes Minutes
     */
    public void setMinutes( int minutes ) {
        mDate.set( Calendar.MINUTE, minutes );
    }
}
