package com.melvarel.timesheet;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melvarel.timesheet.backup.BackupFiles;
import com.melvarel.timesheet.filter.DurationValidator;
import com.melvarel.timesheet.filter.HourMinuteValidator;
import com.melvarel.timesheet.filter.NumericValidator;
import com.melvarel.timesheet.filter.TimeOfDayValidator;
import com.melvarel.timesheet.preference.TimesheetPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimesheetUtils {

    public static boolean hasGoogleAccount(Context context) {
        AccountManager mgr = AccountManager.get(context);
        // The result is true when at least one account of type "com.google" exists on the device.
        Account[] accts = mgr.getAccountsByType("com.google");
        return accts.length > 0;
    }

    /**
     * Checks and returns if both queried packages are installed on the device.
     *
     * @param context activity context.
     * @return <code>true</code> if installed packages with both queried names are found; else <code>false</code>
     */
    public static boolean isAppInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        boolean timesheetInstalled;
        // The result is true only when both packages are installed. If the first is missing, the
        // lookup throws and the second is never checked. GET_ACTIVITIES only changes what the
        // returned info contains, not the check itself.
        try {
            pm.getPackageInfo("com.melvarel.timesheet", PackageManager.GET_ACTIVITIES);
            pm.getPackageInfo("com.melvarel.timesheetpro", PackageManager.GET_ACTIVITIES);
            timesheetInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            timesheetInstalled = false;
        }
        return timesheetInstalled;
    }

    public static void applyLocale(Context ctx) {
        Locale.getDefault();
        Locale locale;
        // Only the language is kept, so a system locale with a country, such as en_GB, becomes
        // plain "en". The preference value "default" means the system language is followed.
        if (TimesheetPreferences.getLanguagePreference(ctx).equals("default")) {
            // set the default system language setting
            locale = (new Locale(Resources.getSystem().getConfiguration().locale.getLanguage()));
        } else {
            // set the language according to preference
            locale = (new Locale(TimesheetPreferences.getLanguagePreference(ctx)));
        }
        // Changing the JVM default also changes every formatter in this class that uses the
        // default locale, such as the SimpleDateFormat and DecimalFormat instances.
        Locale.setDefault(locale);

        // set the language
        Configuration config = new Configuration();
        config.locale = locale;
        // This updates only this context's resources, so text loaded before this call keeps the
        // old language.
        ctx.getResources().updateConfiguration(config, null);
    }

    public static void showPopupDialog(Context ctx, int msgId) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.popup_one_dialog);
        dialog.setTitle(R.string.validating);
        // The dialog cannot be cancelled, so the OK button is the only way to close it.
        dialog.setCancelable(false);

        // show error
        TextView mTextMessage = (TextView) dialog.findViewById(R.id.popup_text);
        mTextMessage.setText(msgId);
        // ok button
        final Button mOkButton = (Button) dialog.findViewById(R.id.ok_button);
        mOkButton.setText(R.string.ok);
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mOkButton) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    public static void showShortToast(Context context, int resourceId) {
        showToastResource(context, resourceId, Toast.LENGTH_SHORT);
    }

    public static void showToastMessage(Context context, String message) {
        showToastText(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToastWithDuration(Context context, int resourceId, int duration) {
        showToastResource(context, resourceId, duration);
    }

    private static void showToastResource(Context context, int resource, int duration) {
        Toast toast = Toast.makeText(context, resource, duration);
        toast.show();
    }

    private static void showToastText(Context context, String message, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.show();
    }

    /**
     * Returns a number in the form of a String with a two digit decimal place minimum formatting pattern.
     *
     * @param value the value to be formatted
     *
     * @return the formatted value
     */
    public static String formatAmount(double value) {
        // Exactly two decimals are always shown, and the integer part has no grouping separators:
        // 1234.5 gives "1234.50". DecimalFormat rounds half-even by default, so 0.125 gives
        // "0.12". The decimal separator follows the default locale.
        NumberFormat nf = new DecimalFormat("###0.00");
        return nf.format(value);
    }

    /**
     * Returns a formatted time HH:mm String value.
     *
     * @param time time value in seconds, positive or negative
     *
     * @return the formatted time HH:mm String value
     */
    public static String formatSeconds(int time) {
        String sign = "";
        if (time < 0) {
            time = Math.abs(time);
            sign = "-";
        }
        // hour and minute
        int hour = (time / 60 / 60);
        int minute = (time / 60) % 60;

        // format values
        NumberFormat nf = new DecimalFormat("00");

        return sign + nf.format(hour) + ":" + nf.format(minute);
    }

    /**
     * Returns time in seconds calculated from time in the form of a String object.
     *
     * @param time the time string
     *
     * @return the number of seconds
     */
    public static int parseTimeToSeconds(String time) {
        int sum = 0;
        if (time != null && !time.equals("")) {
            String[] parts = splitTimeParts(time);
            // The string needs a number on each side of a colon, for example "01:30" gives 5400.
            // Null and the empty string give 0. Any other text without a colon, or with
            // non-digits, throws.
            sum = Integer.parseInt(parts[0]) * 60 * 60 + Integer.parseInt(parts[1]) * 60;
        }
        return sum;
    }

    /**
     * Checks if time has the correct format and if not shows popup dialog with error message.
     *
     * @param context caller activity
     * @param time    string
     *
     * @return value indicating if format is valid
     */
    public static boolean isValidTime(Context context, String time) {
        HourMinuteValidator hmv = new HourMinuteValidator();
        // The validator runs twice, once to decide on the dialog and once for the return value.
        // Both calls see the same input, so they give the same answer.
        if (!hmv.isValid(time)) {
            showPopupDialog(context, R.string.time_format);
        }
        return hmv.isValid(time);
    }

    /**
     * Checks if time has the correct format and if not shows popup dialog with error message.
     *
     * @param context caller activity
     * @param time    string
     *
     * @return value indicating if format is valid
     */
    public static boolean isValidDuration(Context context, String time) {
        DurationValidator dv = new DurationValidator();
        if (!dv.isValid(time)) {
            showPopupDialog(context, R.string.time_format);
        }
        return dv.isValid(time);
    }

    /**
     * Checks if the time of the day has the correct format and if not shows popup dialog with error message.
     *
     * @param context caller activity
     * @param time    string
     *
     * @return value indicating if format is valid
     */
    public static boolean isValidTimeOfDay(Context context, String time) {
        TimeOfDayValidator todv = new TimeOfDayValidator();
        if (!todv.isValid(time)) {
            showPopupDialog(context, R.string.time_format);
        }
        return todv.isValid(time);
    }

    /**
     * Checks if number has the correct format and if not shows popup dialog with error message.
     *
     * @param context caller activity
     * @param number  string
     *
     * @return value indicating if format is valid
     */
    public static boolean isValidNumber(Context context, String number) {
        NumericValidator vdv = new NumericValidator();
        if (!vdv.isValid(number)) {
            showPopupDialog(context, R.string.only_numbers);
        }
        return vdv.isValid(number);
    }

    /**
     * Returns value indicating if string value represents a number.
     *
     * @return if string value represents a number
     */
    public static boolean isNumeric(String value) {
        try {
            // The value must not be null, because parseDouble throws NullPointerException for
            // null, and that is not caught here. Surrounding whitespace, exponents such as "1e3",
            // and "NaN" all count as numeric.
            Double.parseDouble(value);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Returns name of a day described with date string.
     *
     * @param date the date String
     *
     * @return day name
     */
    public static String getDayName(Context context, String date) {
        // Only the year, month and day are replaced. The other calendar fields keep the current
        // time, which does not affect the weekday.
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
        c.set(Calendar.MONTH, Integer.parseInt(date.substring(5, 7)) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(8, 10)));
        int weekDay = c.get(Calendar.DAY_OF_WEEK);

        // days names
        String day = "";
        String[] days = context.getResources().getStringArray(R.array.days);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The days array is expected to
        // start with Monday, so Sunday maps to index 6 and each other day to its number minus 2.
        // The array needs at least seven entries.
        switch (weekDay) {
            case 1:
                day = days[6];
                break;
            case 2:
                day = days[0];
                break;
            case 3:
                day = days[1];
                break;
            case 4:
                day = days[2];
                break;
            case 5:
                day = days[3];
                break;
            case 6:
                day = days[4];
                break;
            case 7:
                day = days[5];
                break;
        }

        return day;
    }

    public static void openUrl(Context context, String urlString) {
        // create intent
        Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // set the data
        intent.setData(Uri.parse(urlString));

        // start activity
        context.startActivity(intent);
    }

    /**
     * Returns time parts array where hours are in the index no. 0 and minutes in the index no. 1.
     *
     * @param time HH:mm time String
     *
     * @return time collection
     */
    public static String[] splitTimeParts(String time) {
        // The character class matches a single colon, so "08:15" splits into "08" and "15". Any
        // further parts after a second colon are ignored by the callers that read only indexes 0
        // and 1.
        return time.split("[:]");
    }

    /**
     * Pads the number so it has two digits.
     *
     * @param value number to pad
     *
     * @return the new padded number
     */
    public static String padTwoDigits(int value) {
        // Only values below 10 get a leading zero: 5 gives "05", and 123 stays "123".
        return (value >= 10) ? String.valueOf(value) : "0" + String.valueOf(value);
    }

    /**
     * Returns today's date as a string in the yyyyMMdd order.
     *
     * @return today's date as a string in the yyyyMMdd order
     */
    public static String getTodayKey() {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // This gives eight digits in year, month, day order, so these keys sort in date order when
        // compared as strings.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        return df.format(c.getTime());
    }

    /**
     * Returns the date string of the beginning of the week.
     *
     * @param mContext       the activity context
     * @param date           the date string
     * @param fullDateFormat the date format
     *
     * @return the start of the week date
     */
    public static String formatWeekStart(Context mContext, String date, Calendar cal, SimpleDateFormat fullDateFormat) {
        // The date must be in yyyy-MM-dd form, because the year, month and day are cut from fixed
        // character positions. The month is one-based in the string and zero-based in Calendar.
        // The caller's calendar is changed, and its own first-day-of-week setting decides the
        // result.
        cal.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
        cal.set(Calendar.MONTH, Integer.parseInt(date.substring(5, 7)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(8, 10)));
        int firstDayOfWeek = cal.getFirstDayOfWeek();
        // This steps back to the calendar's first day of the week. If the date falls later in the
        // week, it moves back by the difference: with Monday (2) first, a Thursday (5) moves back
        // 3 days. If the date falls earlier in the numbering, it wraps: with Monday first, a
        // Sunday (1) moves back (7 - 2) + 1 = 6 days. If the two are equal, the date already
        // starts the week and is left alone.
        if (firstDayOfWeek < cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek));
        } else if (firstDayOfWeek > cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DAY_OF_MONTH, -((7 - firstDayOfWeek) + cal.get(Calendar.DAY_OF_WEEK)));
        }
        Date startDate = cal.getTime();
        return fullDateFormat.format(startDate);
    }

    /**
     * Returns a collection of first day and last day of the week.
     *
     * @param context the app context
     * @param date    the date String
     *
     * @return a collection of first day and last day of the week
     */
    public static String[] getWeekRange(Context context, String date) {
        String result[] = new String[2];
        // first read default week settings
        int weekFirst = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_number_preference), "1"));
        int weekDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_day_preference), "1"));

        // set values tag
        Calendar c = Calendar.getInstance(Locale.getDefault());
        // The week rules must be set before the date fields so that the step back and the
        // seven-day span follow the configured week rather than the locale's. The preferences
        // store these values as strings, and the default "1" means Sunday as first day and one
        // minimal day in the first week.
        c.setFirstDayOfWeek(weekDay);
        c.setMinimalDaysInFirstWeek(weekFirst);

        // get the week dates of the given date
        c.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
        c.set(Calendar.MONTH, Integer.parseInt(date.substring(5, 7)) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(8, 10)));
        int firstDayOfWeek = c.getFirstDayOfWeek();
        if (firstDayOfWeek < c.get(Calendar.DAY_OF_WEEK)) {
            c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek));
        } else if (firstDayOfWeek > c.get(Calendar.DAY_OF_WEEK)) {
            c.add(Calendar.DAY_OF_MONTH, -((7 - firstDayOfWeek) + c.get(Calendar.DAY_OF_WEEK)));
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = c.getTime();
        result[0] = df.format(startDate);
        // The end of the week is always six days after the start, so the range covers seven days
        // and may cross into another month or year.
        c.add(Calendar.DAY_OF_MONTH, 6);
        Date endDate = c.getTime();
        result[1] = df.format(endDate);
        return result;
    }

    /**
     * Returns a collection of first day and last day of the week calculated for the year set in preferences.
     *
     * @param context    the app context
     * @param weekNumber the week number
     *
     * @return a collection of first day and last day of the week calculated for the year set in preferences
     */
    public static String[] getWeekRangeByNumber(Context context, int weekNumber) {
        return getWeekDates(context, weekNumber, -1);
    }

    /**
     * Returns a collection of first day and last day of the week calculated for the specified year.
     * If year is set to <code>-1</code> the default app year is set.
     *
     * @param context    caller activity context
     * @param weekNumber the week number
     * @param year       the year number
     *
     * @return a collection of first day and last day of the week calculated for the specified year
     */
    public static String[] getWeekDates(Context context, int weekNumber, int year) {
        String result[] = new String[2];
        // first read default week settings
        int weekFirst = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_number_preference), "1"));
        int weekDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_day_preference), "1"));

        // set values tag
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setFirstDayOfWeek(weekDay);
        c.setMinimalDaysInFirstWeek(weekFirst);
        // Only the week number and year are set here. The day within that week comes from the
        // calendar's current fields, so the step back below is what pins the result to the first
        // day of the week.
        c.set(Calendar.WEEK_OF_YEAR, weekNumber);
        // Passing -1 as the year means the year from preferences, falling back to the current year
        // when that preference is unset.
        if (year == -1) {
            c.set(Calendar.YEAR, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_year_preference), getCurrentYear())));
        } else {
            c.set(Calendar.YEAR, year);
        }
        int firstDayOfWeek = c.getFirstDayOfWeek();
        if (firstDayOfWeek < c.get(Calendar.DAY_OF_WEEK)) {
            c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek));
        } else if (firstDayOfWeek > c.get(Calendar.DAY_OF_WEEK)) {
            c.add(Calendar.DAY_OF_MONTH, -((7 - firstDayOfWeek) + c.get(Calendar.DAY_OF_WEEK)));
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = c.getTime();
        result[0] = df.format(startDate);
        c.add(Calendar.DAY_OF_MONTH, 6);
        Date endDate = c.getTime();
        result[1] = df.format(endDate);
        return result;
    }

    /**
     * Returns formatted dates for the start and end week days.
     *
     * @param context    the caller activity
     * @param weekNumber the week number
     * @param year       the year number
     *
     * @return the formatted days range
     */
    public static String[] getFormattedWeekDates(Context context, int weekNumber, int year) {
        String result[] = new String[2];
        // first read default week settings
        int weekFirst = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_number_preference), "1"));
        int weekDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_day_preference), "1"));

        // set values tag
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setFirstDayOfWeek(weekDay);
        c.setMinimalDaysInFirstWeek(weekFirst);
        c.set(Calendar.WEEK_OF_YEAR, weekNumber);
        c.set(Calendar.YEAR, year);
        int firstDayOfWeek = c.getFirstDayOfWeek();
        if (firstDayOfWeek < c.get(Calendar.DAY_OF_WEEK)) {
            c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek));
        } else if (firstDayOfWeek > c.get(Calendar.DAY_OF_WEEK)) {
            c.add(Calendar.DAY_OF_MONTH, -((7 - firstDayOfWeek) + c.get(Calendar.DAY_OF_WEEK)));
        }

        // get the day of week
        SimpleDateFormat df = new SimpleDateFormat("EEE " + TimesheetPreferences.getDateFormatPreference(context));
        Date startDate = c.getTime();
        result[0] = df.format(startDate);
        c.add(Calendar.DAY_OF_MONTH, 6);
        Date endDate = c.getTime();
        result[1] = df.format(endDate);
        return result;
    }

    /**
     * Returns formatted dates for the start and end week days.
     *
     * @param context the caller activity
     * @param date    the date within the week to format
     *
     * @return the formatted days range
     */
    public static String[] getFormattedWeekDatesForDate(Context context, String date) {
        String result[] = new String[2];
        // first read default week settings
        int weekFirst = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_number_preference), "1"));
        int weekDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_day_preference), "1"));

        // set values tag
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setFirstDayOfWeek(weekDay);
        c.setMinimalDaysInFirstWeek(weekFirst);
        c.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
        c.set(Calendar.MONTH, Integer.parseInt(date.substring(5, 7)) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(8, 10)));
        int firstDayOfWeek = c.getFirstDayOfWeek();
        if (firstDayOfWeek < c.get(Calendar.DAY_OF_WEEK)) {
            c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek));
        } else if (firstDayOfWeek > c.get(Calendar.DAY_OF_WEEK)) {
            c.add(Calendar.DAY_OF_MONTH, -((7 - firstDayOfWeek) + c.get(Calendar.DAY_OF_WEEK)));
        }

        // get the day of week
        SimpleDateFormat df = new SimpleDateFormat("EEE " + TimesheetPreferences.getDateFormatPreference(context));
        Date startDate = c.getTime();
        result[0] = df.format(startDate);
        c.add(Calendar.DAY_OF_MONTH, 6);
        Date endDate = c.getTime();
        result[1] = df.format(endDate);
        return result;
    }

    /**
     * Returns week number of the year from <code>cal</code> for the date.
     *
     * @param date the date to calculate week number for
     *
     * @return the week number
     */
    public static int getWeekNumberOfDate(Context context, String date, Calendar cal) {
        cal.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
        cal.set(Calendar.MONTH, Integer.parseInt(date.substring(5, 7)) - 1);
        cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(8, 10)));
        int firstDayOfWeek = cal.getFirstDayOfWeek();
        // The week number is read after moving to the start of the week, so every day of one
        // configured week reports the same number as its first day.
        if (firstDayOfWeek < cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek));
        } else if (firstDayOfWeek > cal.get(Calendar.DAY_OF_WEEK)) {
            cal.add(Calendar.DAY_OF_MONTH, -((7 - firstDayOfWeek) + cal.get(Calendar.DAY_OF_WEEK)));
        }
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Returns week number of the year from a <code>Calendar</code>.
     *
     * @param context the app context
     * @param date    the date to calculate week number for
     *
     * @return the week number
     */
    public static int getWeekNumber(Context context, String date) {
        // first read default week settings
        int weekFirst = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_number_preference), "1"));
        int weekDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_day_preference), "1"));

        // set values tag
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setFirstDayOfWeek(weekDay);
        c.setMinimalDaysInFirstWeek(weekFirst);
        c.set(Calendar.YEAR, Integer.parseInt(date.substring(0, 4)));
        c.set(Calendar.MONTH, Integer.parseInt(date.substring(5, 7)) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date.substring(8, 10)));
        int firstDayOfWeek = c.getFirstDayOfWeek();
        if (firstDayOfWeek < c.get(Calendar.DAY_OF_WEEK)) {
            c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek));
        } else if (firstDayOfWeek > c.get(Calendar.DAY_OF_WEEK)) {
            c.add(Calendar.DAY_OF_MONTH, -((7 - firstDayOfWeek) + c.get(Calendar.DAY_OF_WEEK)));
        }
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Returns <code>Calendar</code> instance configured according to app preferences.
     *
     * @param context the app context
     *
     * @return calendar instance
     */
    public static Calendar getWeekCalendar(Context context) {
        // first read default week settings
        int weekFirst = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_number_preference), "1"));
        int weekDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_day_preference), "1"));

        // set values tag
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setFirstDayOfWeek(weekDay);
        c.setMinimalDaysInFirstWeek(weekFirst);
        return c;
    }

    /**
     * Returns <code>Calendar</code> instance configured according to app preferences including the year.
     *
     * @param context the app context
     *
     * @return calendar instance
     */
    public static Calendar getConfiguredCalendar(Context context) {
        // first read default week settings
        int weekFirst = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_number_preference), "1"));
        int weekDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_day_preference), "1"));

        // set values tag
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setFirstDayOfWeek(weekDay);
        c.setMinimalDaysInFirstWeek(weekFirst);
        c.set(Calendar.YEAR, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_year_preference), getCurrentYear())));
        return c;
    }

    public static boolean isWeekWithinYear(Context context, int currentWeekNumber) {
        // first read default week settings
        int weekFirst = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_number_preference), "1"));
        int weekDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_day_preference), "1"));

        // set values tag
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setFirstDayOfWeek(weekDay);
        c.setMinimalDaysInFirstWeek(weekFirst);
        c.set(Calendar.YEAR, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_year_preference), getCurrentYear())));
        // The highest week number depends on the year and on the first-day and minimal-days
        // settings, so it can be 52 or 53. A week number passes when it is at most that maximum.
        int max = c.getActualMaximum(Calendar.WEEK_OF_YEAR);
        return currentWeekNumber <= max;
    }

    public static boolean isWeekAtOrAfterFirst(Context context, int currentWeekNumber) {
        // first read default week settings
        int weekFirst = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_number_preference), "1"));
        int weekDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_day_preference), "1"));

        // set values tag
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setFirstDayOfWeek(weekDay);
        c.setMinimalDaysInFirstWeek(weekFirst);
        c.set(Calendar.YEAR, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_year_preference), getCurrentYear())));
        // A week number passes when it is at or above the lowest week number the configured
        // calendar allows for the preferred year.
        int min = c.getActualMinimum(Calendar.WEEK_OF_YEAR);
        return currentWeekNumber >= min;
    }

    public static int getWeeksInYear(Context context) {
        return getMaxWeekNumber(context, -1);
    }

    public static int getMaxWeekNumber(Context context, int year) {
        // first read default week settings
        int weekFirst = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_number_preference), "1"));
        int weekDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_day_preference), "1"));

        // set values tag
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setFirstDayOfWeek(weekDay);
        c.setMinimalDaysInFirstWeek(weekFirst);
        if (year == -1) {
            c.set(Calendar.YEAR, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_year_preference), getCurrentYear())));
        } else {
            c.set(Calendar.YEAR, year);
        }
        return c.getActualMaximum(Calendar.WEEK_OF_YEAR);
    }

    public static int getFirstWeekNumber(Context context) {
        // first read default week settings
        int weekFirst = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_number_preference), "1"));
        int weekDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_day_preference), "1"));

        // set values tag
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setFirstDayOfWeek(weekDay);
        c.setMinimalDaysInFirstWeek(weekFirst);
        c.set(Calendar.YEAR, Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_year_preference), getCurrentYear())));
        return c.getActualMinimum(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Applies app preferences regarding expense and mileage to timesheet.
     *
     * @param context caller activity
     * @param t       timesheet
     */
    public static void applyExpenseMileageSettings(Context context, Timesheet t) {
        t.setExpense(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_expense_preference), false));
        t.setExpenseVat(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_checkbox_expense_vat_preference), false));
        t.setMileage(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_mileage_preference), false));
        t.setMileageVat(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_checkbox_mileage_vat_preference), false));
    }

    /**
     * Returns order clause for timesheet query depending on filter mode.
     *
     * @param context caller activity
     * @param mode    filter mode
     *
     * @return order clause for timesheet query depending on filter mode
     */
    public static String getTimesheetOrderClause(Context context, int mode) {
        String query = "";
        switch (TimesheetPreferences.getSortTimePreference(context)) {
            case 1:
                // Mode 3 always groups by year, then month, then title, whatever the sort
                // preference. A sort value outside 1 to 4 gives an empty string, so the query has
                // no ordering. Each clause starts with a space so it can be appended directly.
                // strftime is an SQLite function and needs the date column in a form it can parse,
                // such as yyyy-MM-dd.
                query = (mode == 3) ? " order by strftime('%Y', date), strftime('%m', date), title" : " order by title asc, date asc, arrive asc, leave asc";
                break;
            case 2:
                query = (mode == 3) ? " order by strftime('%Y', date), strftime('%m', date), title" : " order by title asc, date desc, arrive desc, leave desc";
                break;
            case 3:
                query = (mode == 3) ? " order by strftime('%Y', date), strftime('%m', date), title" : " order by date asc, arrive asc, leave asc, title asc";
                break;
            case 4:
                query = (mode == 3) ? " order by strftime('%Y', date), strftime('%m', date), title" : " order by date desc, arrive desc, leave desc, title asc";
                break;
        }
        return query;
    }

    /**
     * Returns order clause of a plain SQL query for tasks. The order clause is based on app preference.
     *
     * @param context caller activity
     *
     * @return order clause of a plain SQL query
     */
    public static String getTaskOrderClause(Context context) {
        String query = "";
        switch (TimesheetPreferences.getSortCsvPreference(context)) {
            case 1:
                // The aliases p, t and tsk must match the ones used in the query this clause is
                // appended to. An unknown preference value leaves the clause empty.
                query = " order by p.title, t.date, tsk.title";
                break;
            case 2:
                query = " order by t.date, p.title, tsk.title";
                break;
            case 3:
                query = " order by tsk.title, t.date, p.title";
                break;
            case 4:
                query = " order by t.date, tsk.title, p.title";
                break;
        }
        return query;
    }

    public static String readRawResource(Context context, int id) {
        InputStream in = null;
        byte[] buffer = null;
        try {
            in = context.getResources().openRawResource(id);
            // Read in chunks until the end, since available() may be short of the whole size
            ByteArrayOutputStream out = new ByteArrayOutputStream(in.available());
            byte[] chunk = new byte[1024];
            int read;
            while ((read = in.read(chunk)) != -1) {
                out.write(chunk, 0, read);
            }
            buffer = out.toByteArray();
        } catch (FileNotFoundException ex) {
            Log.e("Utils", ex.getMessage(), ex);
        } catch (IOException ex) {
            Log.e("Utils", ex.getMessage(), ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        // The bytes are decoded with the platform default charset.
        return new String(buffer);
    }

    public static String getAppVersionName(Context context) {
        // The result stays an empty string when the lookup fails.
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("Utils", ex.getMessage(), ex);
        }
        return versionName;
    }

    public static String reformatDate(String date, Context context) {
        SimpleDateFormat storedFormat = new SimpleDateFormat("yyyy-MM-dd");
        String format = TimesheetPreferences.getDateFormatPreference(context);
        SimpleDateFormat displayFormat = new SimpleDateFormat(format);
        // If the input does not parse, the result is the pattern text "yyyy-MM-dd" rather than the
        // input. SimpleDateFormat.parse is lenient by default and reads only a leading match, so
        // trailing text is accepted.
        String result = "yyyy-MM-dd";
        try {
            Date d = storedFormat.parse(date);
            result = displayFormat.format(d);
        } catch (ParseException ignored) {
        }
        return result;
    }

    public static String formatWeekHeader(GregorianCalendar cal, Context context) {
        // first read default week settings
        int weekFirst = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_number_preference), "1"));
        int weekDay = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.key_week_day_preference), "1"));
        // The passed calendar is changed, so its week number below follows the app's week
        // settings.
        cal.setFirstDayOfWeek(weekDay);
        cal.setMinimalDaysInFirstWeek(weekFirst);

        String date = "";
        String dateFormat = TimesheetPreferences.getDateFormatPreference(context);
        // date
        if (dateFormat.equals("yyyy-MM-dd")) {
            // Calendar.MONTH is zero-based, so 1 is added. The day gets 0 added, which only pads
            // it to two digits.
            date = cal.get(Calendar.YEAR) + "-" +
                    addAndPadNumber(cal.get(Calendar.MONTH), 1) + "-" +
                    addAndPadNumber(cal.get(Calendar.DAY_OF_MONTH), 0);
        } else if (dateFormat.equals("dd-MM-yyyy")) {
            date = addAndPadNumber(cal.get(Calendar.DAY_OF_MONTH), 0) + "-" +
                    addAndPadNumber(cal.get(Calendar.MONTH), 1) + "-" +
                    cal.get(Calendar.YEAR);
        } else if (dateFormat.equals("MM-dd-yyyy")) {
            date = addAndPadNumber(cal.get(Calendar.MONTH), 1) + "-"
                    + addAndPadNumber(cal.get(Calendar.DAY_OF_MONTH), 0) + "-" + cal.get(Calendar.YEAR);
        } else if (dateFormat.equals("dd.MM.yyyy")) {
            date = addAndPadNumber(cal.get(Calendar.DAY_OF_MONTH), 0) + "."
                    + addAndPadNumber(cal.get(Calendar.MONTH), 1) + "." + cal.get(Calendar.YEAR);
        } else {
            date = cal.get(Calendar.YEAR) + "/"
                    + addAndPadNumber(cal.get(Calendar.DAY_OF_MONTH), 0) + "/" + addAndPadNumber(cal.get(Calendar.MONTH), 1);
        }

        // day
        String day = getDayShortName(cal, context);

        // now return formatted value
        return day + ", " + date + ", " + context.getText(R.string.week_short) + cal.get(Calendar.WEEK_OF_YEAR);
    }

    public static String formatDayHeader(GregorianCalendar cal, Context context) {
        String date = "";
        String dateFormat = TimesheetPreferences.getDateFormatPreference(context);
        // date
        if (dateFormat.equals("yyyy-MM-dd")) {
            // These formats show only the day and month in their own order, without the year.
            date = getDayShortName(cal, context) + ", " + addAndPadNumber(cal.get(Calendar.MONTH), 1) + "-"
                    + addAndPadNumber(cal.get(Calendar.DAY_OF_MONTH), 0);
        } else if (dateFormat.equals("dd-MM-yyyy")) {
            date = getDayShortName(cal, context) + ", " + addAndPadNumber(cal.get(Calendar.DAY_OF_MONTH), 0) + "-"
                    + addAndPadNumber(cal.get(Calendar.MONTH), 1);
        } else if (dateFormat.equals("MM-dd-yyyy")) {
            date = getDayShortName(cal, context) + ", " + addAndPadNumber(cal.get(Calendar.MONTH), 1) + "-"
                    + addAndPadNumber(cal.get(Calendar.DAY_OF_MONTH), 0);
        } else if (dateFormat.equals("dd.MM.yyyy")) {
            date = getDayShortName(cal, context) + ", " + addAndPadNumber(cal.get(Calendar.DAY_OF_MONTH), 0) + "."
                    + addAndPadNumber(cal.get(Calendar.MONTH), 1);
        } else {
            date = getDayShortName(cal, context) + ", " + cal.get(Calendar.YEAR) + "/"
                    + addAndPadNumber(cal.get(Calendar.DAY_OF_MONTH), 0) + "/" + addAndPadNumber(cal.get(Calendar.MONTH), 1);
        }
        return date;
    }

    /**
     * Returns a padded and incremented number.
     *
     * @param number calendar field represented by its number, e.g. day of month etc.
     * @param add    number to add
     *
     * @return the padded and incremented number
     */
    public static String addAndPadNumber(int number, int add) {
        String padded = null;
        // Examples: (0, 1) gives "01" for January, and (11, 1) gives "12". Values of 10 and above
        // are not padded.
        int sum = number + add;
        if (sum <= 9) {
            padded = "0" + Integer.toString(sum);
        } else {
            padded = Integer.toString(sum);
        }
        return padded;
    }

    public static String getDayShortName(GregorianCalendar cal, Context context) {
        String day = "";
        // DAY_OF_WEEK is always 1 to 7, with 1 for Sunday, so one of these branches always sets
        // the name.
        int d = cal.get(Calendar.DAY_OF_WEEK);
        if (d == 2) {
            day = context.getString(R.string.monday_short);
        } else if (d == 3) {
            day = context.getString(R.string.tuesday_short);
        } else if (d == 4) {
            day = context.getString(R.string.wednesday_short);
        } else if (d == 5) {
            day = context.getString(R.string.thursday_short);
        } else if (d == 6) {
            day = context.getString(R.string.friday_short);
        } else if (d == 7) {
            day = context.getString(R.string.saturday_short);
        } else if (d == 1) {
            day = context.getString(R.string.sunday_short);
        }
        return day;
    }

    public static void sendEmail(Context context, String recipient, String subject, String message, String defaultApp) {
        // open in e-mail app
        Intent intent = new Intent(Intent.ACTION_SEND).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // EXTRA_EMAIL must be a String array, even for a single recipient. The last argument is
        // used as the chooser title.
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                recipient
        });
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        intent.setType("text/html");
        context.startActivity(Intent.createChooser(intent, defaultApp));
    }

    /**
     * Saves a serializable object to a file.
     *
     * @param context activity context
     * @param object  the object to persist
     */
    public static void saveObject(Context context, Object object) {
        ObjectOutputStream out = null;
        try {
            // Each save replaces the whole file, because MODE_PRIVATE does not append. The object
            // and everything it references must be Serializable. Otherwise writeObject throws an
            // IOException, which is only logged.
            FileOutputStream fout = context.openFileOutput("timesheet.ser", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fout);
            out.writeObject(object);
        } catch (IOException ex) {
            Log.e("Utils", ex.getMessage(), ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Loads persisted object.
     *
     * @param context activity context
     *
     * @return persisted object
     */
    public static Object loadObject(Context context) {
        Object result = null;
        ObjectInputStream in = null;
        try {
            // This returns null when the file does not exist, cannot be read, or holds a class
            // that cannot be resolved. Callers must check for null and cast the result themselves.
            FileInputStream fin = context.openFileInput("timesheet.ser");
            in = new ObjectInputStream(fin);
            result = in.readObject();
        } catch (ClassNotFoundException ex) {
            Log.e("Utils", ex.getMessage(), ex);
        } catch (IOException ex) {
            Log.e("Utils", ex.getMessage(), ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Fires up an intent that refreshes widgets.
     *
     * @param context caller activity
     */
    public static void sendWidgetRefresh(Context context) {
        Intent intent = new Intent("com.melvarel.timesheet.WIDGET_REFRESH");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call and
        // only replaces its extras.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException ex) {
            Log.e("Utils", ex.getMessage(), ex);
        }
    }

    public static int getThemeResource(Context context) {
        // Any theme value other than 1, 2 or 3 falls back to the black theme.
        int result = R.style.Theme_Black;
        int theme = TimesheetPreferences.getThemePreference(context);
        switch (theme) {
            case 1:
                result = R.style.Theme_Black;
                break;
            case 2:
                result = R.style.Theme_White;
                break;
            case 3:
                result = R.style.Theme_BlackWhite;
                break;
        }
        return result;
    }

    public static int getDialogThemeResource(Context context) {
        int result = R.style.Theme_Dialog_Black;
        int theme = TimesheetPreferences.getThemePreference(context);
        switch (theme) {
            case 1:
                result = R.style.Theme_Dialog_Black;
                break;
            case 2:
                result = R.style.Theme_Dialog_White;
                break;
            case 3:
                result = R.style.Theme_Dialog_BlackWhite;
                break;
        }
        return result;
    }

    public static String getCurrentYear() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // This is returned as a string so it can serve as the default value for the year
        // preference read through getString.
        return Integer.toString(year);
    }

    public static boolean isNetworkConnected(Context context) {
        boolean result;
        // Get connectivity status to check if at least one network is connected
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cmgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only mobile and Wi-Fi are checked, so other connection types count as disconnected.
        // getNetworkInfo returns null for a type the device lacks, so null is checked first.
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
            // there is a connection, proceed
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns device info.
     *
     * @param context caller activity
     *
     * @return device info
     */
    public static String buildDeviceReport(Context context) {
        String excMessage = "";
        try {
            // A failure to prepare the backup or write the dump does not stop the report. The
            // exception message is added under "Error" instead.
            BackupFiles.prepareBackup(context);
            BackupFiles.exportDatabase(context, "timesheet.dmp");
        } catch (Exception ex) {
            Log.e("Utils", ex.getMessage(), ex);
            excMessage = ex.getMessage();
        }

        Configuration conf = context.getResources().getConfiguration();
        int size = (conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        String dpi = "";
        if (size == 1) {
            dpi = "LDPI";
        } else if (size == 2) {
            dpi = "MDPI";
        } else if (size == 3) {
            dpi = "HDPI";
        } else if (size == 4) {
            dpi = "XHDPI";
        } else if (size == 0) {
            dpi = "OTHER";
        }

        // Memory
        Runtime rt = Runtime.getRuntime();
        long freeMemorySize = rt.freeMemory();
        long totalMemorySize = rt.totalMemory();
        long maxHeapSize = rt.maxMemory();
        long availableProcessors = rt.availableProcessors();
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        int memoryClass = am.getMemoryClass();

        // Disk size
        File sysDir = Environment.getRootDirectory();
        StatFs sysStat = new StatFs(sysDir.getAbsolutePath());
        // The block size is held as a long, so each product is computed in long arithmetic and
        // does not overflow int on large volumes.
        long blockSize = sysStat.getBlockSize();
        long totalInternalBytes = sysStat.getBlockCount() * blockSize;
        long availableInternalBytes = sysStat.getAvailableBlocks() * blockSize;
        long freeInternalBytes = sysStat.getFreeBlocks() * blockSize;
        // SD card
        File sdcard = Environment.getExternalStorageDirectory();
        StatFs sdcardStat = new StatFs(sdcard.getAbsolutePath());
        long sdBlockSize = sdcardStat.getBlockSize();
        long totalSdBytes = sdcardStat.getBlockCount() * sdBlockSize;
        long availableSdBytes = sdcardStat.getAvailableBlocks() * sdBlockSize;
        long freeSdBytes = sdcardStat.getFreeBlocks() * sdBlockSize;

        // install and update dates
        String installDate = "not available";
        String updateDate = "not available";
        String hardware = "not available";
        String bootloader = "not available";
        String radio = "not available";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // firstInstallTime and lastUpdateTime hold milliseconds since the epoch and are only read
        // from API 9 onward. Otherwise the "not available" text stays in the report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                installDate = dateFormat.format(new Date(TimesheetUtils.getAppPackageInfo(context).firstInstallTime));
                updateDate = dateFormat.format(new Date(TimesheetUtils.getAppPackageInfo(context).lastUpdateTime));
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e("Utils", ex.getMessage(), ex);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            hardware = Build.HARDWARE;
            bootloader = Build.BOOTLOADER;
            radio = Build.RADIO;
        }

        return context.getText(R.string.bug_report_feedback) + "\n\n\n\n\n--- collected device info ---\n\n"
                + "Version: " + Build.VERSION.RELEASE + "\n"
                + "API level: " + Build.VERSION.SDK_INT + "\n"
                + "Device: " + Build.DEVICE + "\n"
                + "Brand: " + Build.BRAND + "\n"
                + "Model: " + Build.MODEL + "\n"
                + "Board: " + Build.BOARD + "\n"
                + "CPU: " + Build.CPU_ABI + "\n"
                + "Display: " + Build.DISPLAY + "\n"
                + "Type: " + Build.TYPE + "\n"
                + "Hardware: " + hardware + "\n"
                + "Product: " + Build.PRODUCT + "\n"
                + "Manufacturer: " + Build.MANUFACTURER + "\n"
                + "Bootloader: " + bootloader + "\n"
                + "Radio: " + radio + "\n"
                + "Locale: " + Locale.getDefault().getDisplayLanguage() + " (" + context.getResources().getConfiguration().locale + ")\n"
                + "Density: " + context.getResources().getDisplayMetrics().density + "\n"
                + "Screen: " + context.getResources().getDisplayMetrics().widthPixels + "x" + context.getResources().getDisplayMetrics().heightPixels + "\n"
                + "DPI: " + context.getResources().getDisplayMetrics().densityDpi + "\n"
                + "Bucket: " + dpi + "\n"
                + "Memory class: " + memoryClass + "\n"
                + "Memory (max/free/total): " + maxHeapSize + "/" + freeMemorySize + "/" + totalMemorySize + "\n"
                + "Heap (heap/free): " + Debug.getNativeHeapSize() + "/" + Debug.getNativeHeapFreeSize() + "\n"
                + "Processors: " + availableProcessors + "\n"
                + "Internal (total/available/free): " + totalInternalBytes + "/" + availableInternalBytes + "/" + freeInternalBytes + "\n"
                + "SD Card (total/available/free): " + totalSdBytes + "/" + availableSdBytes + "/" + freeSdBytes + "\n"
                + "First install: " + installDate + "\n"
                + "Last update: " + updateDate + "\n"
                + "Directory: " + BackupFiles.getDirectory(context) + "\n"
                + "Error: " + excMessage + "\n\n--- collected device info ---\n\n"
                + context.getText(R.string.bug_report_top);
    }

    /**
     * Sends prepared crash info as an e-mail message.
     *
     * @param context caller activity
     * @param toEmail recipient address
     * @param title   e-mail title
     * @param message report message
     */
    public static void sendBugReport(Context context, String toEmail, String title, String message) {
        // attach dump and database files
        ArrayList<Uri> attachmentUris = new ArrayList<Uri>();
        // This is the dump file that buildDeviceReport writes, so that method should run first for
        // the attachment to be current.
        File dumpFile = BackupFiles.getFile(context, "timesheet.dmp");
        attachmentUris.add(Uri.fromFile(dumpFile));
        File databaseFile = BackupFiles.getFile(context, "timesheet.db");
        attachmentUris.add(Uri.fromFile(databaseFile));
        // create intent
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // set data
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                toEmail
        });
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
        intent.setType("application/octet-stream");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachmentUris);

        // start app
        context.startActivity(Intent.createChooser(intent, context.getText(R.string.bug_report)));
    }

    /**
     * Returns app package info.
     *
     * @param context the activity context
     *
     * @return the package info
     */
    public static PackageInfo getAppPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Returns the name with current version of the app.
     *
     * @param context caller activity
     *
     * @return the name and version name
     */
    public static String getAppNameWithVersion(Context context) {
        // This stays null when the package lookup fails.
        String title = null;
        try {
            title = context.getText(R.string.app) + " " + getAppPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e("Utils", ex.getMessage(), ex);
        }
        return title;
    }

    /**
     * Returns value indicating if string value is null or empty.
     *
     * @param value the string value to check
     *
     * @return value indicating if string value is null or empty
     */
    public static boolean isNullOrEmpty(String value) {
        return (value == null) || (value.length() == 0);
    }

    /**
     * Returns an array by copying the specified <code>original</code> array and increasing the size until
     * <code>length</code> is met.
     *
     * @param original the original array
     * @param length   the maximum no. of elements, and naturally, the maximum length of the returned array
     * @param type     return array type
     *
     * @return the new copy of the original array
     */
    public static <T, U> T[] copyArray(U[] original, int length, Class<? extends T[]> type) {
        // This behaves like a copy from index 0. A length shorter than the original truncates the
        // result, and a longer one pads the end with nulls.
        if (length < 0) {
            throw new NegativeArraySizeException(Integer.toString(length));
        }
        return copyArrayRange(original, 0, length, type);
    }

    /**
     * Returns an array by copying the specified <code>original</code> array and increasing the size until
     * <code>toIndex</code> is met.
     *
     * @param original  the original array
     * @param fromIndex the starting index of the specified array
     * @param toIndex   the ending index of the specified array
     * @param type      return array type
     *
     * @return the new copy of the original array
     */
    public static <T, U> T[] copyArrayRange(U[] original, int fromIndex, int toIndex, Class<? extends T[]> type) {
        // The copied range is toIndex - fromIndex long, and only the part that overlaps the
        // original is copied. For example, an original of length 4 with fromIndex 1 and toIndex 6
        // gives a new array of length 5: three copied elements followed by two nulls. fromIndex
        // may equal original.length, which gives an array holding only nulls.
        if (fromIndex > toIndex) {
            throw new IllegalArgumentException();
        }
        int originalLength = original.length;
        if (fromIndex < 0 || fromIndex > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int newLength = toIndex - fromIndex;
        int copyLength = Math.min(newLength, originalLength - fromIndex);
        // The runtime element type comes from the requested array class, not from the original, so
        // a U[] can be copied into a wider T[]. System.arraycopy throws ArrayStoreException if an
        // element does not fit that component type.
        @SuppressWarnings("unchecked") T[] copy = (T[]) Array.newInstance(type.getComponentType(), newLength);
        System.arraycopy(original, fromIndex, copy, 0, copyLength);
        return copy;
    }

    /**
     * The check is strictly greater than Gingerbread, so the policy only changes from API 10
     * upward. permitAll applies to the calling thread only.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void relaxStrictMode() {
        // permit everything on the current thread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }
}
