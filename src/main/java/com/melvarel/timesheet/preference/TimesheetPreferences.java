/*
 * Reads and writes the app's settings in the default SharedPreferences, with keys taken from
 * string resources. List-style settings are stored as strings and parsed to numbers when read. The
 * Dropbox key and its authorized flag are written and cleared together. The first-run marker lives
 * in a separate private file, "timesheetPreference", and applyRegionDefaults checks it, so
 * saveProgramFirstRun must be called after applyRegionDefaults or the week defaults are written
 * again on every call.
 */
package com.melvarel.timesheet.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.TimesheetUtils;

/**
 * utility class for retrieving user preferences
 */
public class TimesheetPreferences {

    /**
     * The value is stored as a string and parsed on each read, default "1"; a stored value that is
     * not a plain integer makes Integer.parseInt throw NumberFormatException, and the same holds
     * for every getter here that parses.
     */
    public static int getSortTimePreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString(context.getString(R.string.key_sort_time_preference), "1"));
    }

    public static int getSortCsvPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString(context.getString(R.string.key_sort_csv_preference), "1"));
    }

    /**
     * Returns the stored pattern string as is, falling back to "yyyy-MM-dd" when unset.
     */
    public static String getDateFormatPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(context.getString(R.string.key_format_time_preference), "yyyy-MM-dd");
    }

    public static int getThemePreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString(context.getString(R.string.key_theme_preference), "1"));
    }

    public static String getLanguagePreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(context.getString(R.string.key_language_preference), "default");
    }

    /**
     * Returns null when no location has been saved, so callers must handle null.
     */
    public static String getSdcardLocationPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(context.getString(R.string.key_sdcard_location_preference), null);
    }

    /**
     * Determine if the application is authorized with Dropbox
     */
    public static boolean isDropboxAuthorized(Context context) {
        return getBooleanPreference(context, context.getString(R.string.key_dropbox_authorize), false);
    }

    /**
     * Both flags must be true; the upload flag is not read when the app is not authorized.
     */
    public static boolean isDropboxUploadEnabled(Context context) {
        return isDropboxAuthorized(context) && getBooleanPreference(context, context.getString(R.string.key_dropbox_upload_preference), false);
    }

    public static String getDropboxAuthKey(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(context.getString(R.string.key_dropbox_auth_key), null);
    }

    /**
     * Key and authorized flag go into one editor and one commit, so both are saved together.
     */
    public static void saveDropboxAuthKey(Context context, String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.key_dropbox_auth_key), key);
        editor.putBoolean(context.getString(R.string.key_dropbox_authorize), true);
        editor.commit();
    }

    /**
     * After removal both keys are absent, so isDropboxAuthorized falls back to false and
     * getDropboxAuthKey to null.
     */
    public static void clearDropboxAuth(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove(context.getString(R.string.key_dropbox_auth_key));
        editor.remove(context.getString(R.string.key_dropbox_authorize));
        editor.commit();
    }

    public static int getProjectPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString(context.getString(R.string.key_project_preference), "0"));
    }

    /**
     * Written with putLong, so it must be read with getLong as getLastProject does;
     * SharedPreferences throws ClassCastException when the stored type differs.
     */
    public static void saveLastProject(Context context, long id) {
        setLongPreference(context, context.getString(R.string.key_last_project_preference), id);
    }

    public static long getLastProject(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(context.getString(R.string.key_last_project_preference), 0L);
    }

    /**
     * Parsed as an int and widened to long, so a stored value outside the int range throws
     * NumberFormatException.
     */
    public static long getDefaultProjectPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return Integer.parseInt(prefs.getString(context.getString(R.string.key_default_project_preference), "0"));
    }

    public static String getEncodingPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(context.getString(R.string.key_encoding_preference), "ISO-8859-1");
    }

    /**
     * Stored as a string to match the other list settings and overwrites any value the user chose;
     * commit writes synchronously.
     */
    public static void setDefaultWeekDay(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.key_week_day_preference), "2");
        editor.commit();
    }

    public static void setDefaultWeekNumber(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(R.string.key_week_number_preference), "4");
        editor.commit();
    }

    /**
     * Stored with putInt and read back with getInt under the same key, default 0.
     */
    public static void saveListTimeId(Context context, int id) {
        setIntPreference(context, context.getString(R.string.value_list_time_id), id);
    }

    public static int getListTimeId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(context.getString(R.string.value_list_time_id), 0);
    }

    public static void saveListProjectId(Context context, int id) {
        setIntPreference(context, context.getString(R.string.value_list_project_id), id);
    }

    public static int getListProjectId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(context.getString(R.string.value_list_project_id), 0);
    }

    /**
     * Generic helpers on the default preferences; each setter opens its own editor and commits
     * synchronously.
     */
    public static boolean getBooleanPreference(Context context, String key, boolean defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(key, defValue);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setLongPreference(Context context, String key, long value) {
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(context).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void setIntPreference(Context context, String key, int value) {
        SharedPreferences.Editor editor = PreferenceManager.
                getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Outside the US, sets the week defaults on the first run.
     */
    public static void applyRegionDefaults(Context context, CountryProvider countryProvider) {
        // The comparison is case-sensitive, so "US" does not match; a null country code throws
        // NullPointerException.
        if (!(countryProvider.getCountryCode().equals("us")
                || countryProvider.getCountryCode().equals("usa"))) {
            // -1 means no first-run date has been saved yet; this method does not record the run
            // itself.
            if (getProgramFirstRun(context) == -1) {
                setDefaultWeekNumber(context);
                setDefaultWeekDay(context);
            }
        }
    }

    public static int getProgramFirstRun(Context context) {
        // Uses the private "timesheetPreference" file, not the default preferences used everywhere
        // else.
        SharedPreferences prefs = context.getSharedPreferences("timesheetPreference", Context.MODE_PRIVATE);
        return prefs.getInt("programFirstRun", -1);
    }

    public static void saveProgramFirstRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("timesheetPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The today key must be a numeric string that fits in an int, otherwise Integer.parseInt
        // throws and nothing is saved.
        editor.putInt("programFirstRun", Integer.parseInt(TimesheetUtils.getTodayKey()));
        editor.commit();
    }
}
