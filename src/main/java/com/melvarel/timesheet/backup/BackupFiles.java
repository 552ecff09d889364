/*
 * Handles the backup folder and its dump files. prepareBackup copies the raw database file into
 * the folder. exportDatabase writes every table named in DbConstants.tableNames as tab-separated
 * text, and importDatabase reads such a file back into the open database in one transaction. The
 * two sides share the escape and unescape pair, so any value survives a round trip, whatever tabs,
 * line breaks or backslashes it holds.
 */
package com.melvarel.timesheet.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.melvarel.timesheet.DbConstants;
import com.melvarel.timesheet.ProjectStore;
import com.melvarel.timesheet.preference.TimesheetPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The backup folder and the dump files in it. A dump is UTF-8 text, one line per table and per
 * row, fields separated by tabs: "table", name, column names; then "row", values. In a value,
 * backslash, tab, line feed and carriage return are escaped with a backslash; \N is SQL null.
 */
public class BackupFiles {

    /**
     * getBackupPath adds this suffix, listBackupFiles strips it and importDatabase adds it again.
     * So exportDatabase takes a name with the suffix, and importDatabase takes one without it.
     */
    private static final String DUMP = ".dmp";

    /**
     * The folder "timesheet" under the storage location chosen in the settings, else under the
     * app's folder on external storage.
     */
    public static File getDirectory(Context context) {
        String location = TimesheetPreferences.getSdcardLocationPreference(context);
        // An empty setting is treated like a missing one.
        File root = location != null && location.length() > 0 ? new File(location) : context.getExternalFilesDir(null);
        return new File(root, "timesheet");
    }

    public static File getFile(Context context, String fileName) {
        return new File(getDirectory(context), fileName);
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A new backup file name from the current date and time, with ".dmp".
     */
    public static String getBackupPath(Context context) {
        // The fields are zero-padded and run from year to second, so the names sort by time as
        // text. Locale.US keeps the digits ASCII. Two calls in the same second give the same name.
        return "timesheet_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date()) + DUMP;
    }

    /**
     * The backup names without ".dmp", newest first.
     */
    public static String[] listBackupFiles(Context context) {
        List<String> names = new ArrayList<String>();
        // list() returns null when the folder does not exist; the loop then sees no names.
        String[] files = getDirectory(context).list();
        for ( String file : files != null ? files : new String[0] ) {
            if ( file.endsWith(DUMP) ) {
                names.add(file.substring(0, file.length() - DUMP.length()));
            }
        }
        // Reverse text order puts the newest timestamped name first; other names sort among them
        // by their text.
        Collections.sort(names, Collections.reverseOrder());
        return names.toArray(new String[names.size()]);
    }

    /**
     * Makes the folder and copies the database file into it as "timesheet.db".
     */
    public static void prepareBackup(Context context) throws IOException {
        getDirectory(context).mkdirs();
        // The file is copied byte for byte. The nested try blocks close each stream even when the
        // other stream fails.
        InputStream in = new FileInputStream(context.getDatabasePath("timesheet.db"));
        try {
            OutputStream out = new FileOutputStream(getFile(context, "timesheet.db"));
            try {
                byte[] buffer = new byte[8192];
                for ( int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Writes the rows of all tables to the file of that name (with its ".dmp") in the folder.
     */
    public static void exportDatabase(Context context, String fileName) throws IOException {
        SQLiteDatabase db = ProjectStore.getAdapter().getDb();
        getDirectory(context).mkdirs();
        // PrintWriter does not throw on write errors; it only sets a flag, which is checked after
        // closing.
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(getFile(context, fileName)), "UTF-8"));
        try {
            for ( String table : DbConstants.tableNames ) {
                // Rows are written in _id order, so each table must have an _id column.
                Cursor cursor = db.query(table, null, null, null, null, null, "_id");
                try {
                    out.print("table\t" + table);
                    for ( String column : cursor.getColumnNames() ) {
                        out.print("\t" + escape(column));
                    }
                    out.print("\n");
                    while ( cursor.moveToNext() ) {
                        out.print("row");
                        for ( int i = 0; i < cursor.getColumnCount(); i++ ) {
                            int type = cursor.getType(i);
                            // A text value that is literally \N is escaped to \\N, and unescape
                            // reads that back as the text \N, not null. Integers and text go
                            // through getString and escape.
                            out.print("\t" + (type == Cursor.FIELD_TYPE_NULL ? "\\N"
                                    : type == Cursor.FIELD_TYPE_FLOAT ? Double.toString(cursor.getDouble(i))
                                    : escape(cursor.getString(i))));
                        }
                        out.print("\n");
                    }
                } finally {
                    cursor.close();
                }
            }
        } finally {
            out.close();
        }
        // close() also sets the error flag if the final flush fails, so this check comes after it.
        if ( out.checkError() ) {
            throw new IOException("Cannot write " + fileName);
        }
    }

    /**
     * Replaces the rows of each table in the backup of that name (without ".dmp") by the rows it
     * holds, all in one transaction.
     */
    public static void importDatabase(Context context, String name) throws IOException {
        // If anything throws before setTransactionSuccessful, endTransaction rolls back, which
        // restores rows of tables that were already deleted.
        SQLiteDatabase db = ProjectStore.getAdapter().getDb();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(getFile(context, name + DUMP)), "UTF-8"));
        db.beginTransaction();
        try {
            String table = null;
            String[] columns = null;
            for ( String line; (line = in.readLine()) != null; ) {
                // The limit -1 keeps trailing empty fields; without it, a row ending in an empty
                // value would lose a field and fail the length check.
                String[] fields = line.split("\t", -1);
                // A table line naming a table that is not in tableNames falls to the error branch.
                if ( fields[0].equals("table") && Arrays.asList(DbConstants.tableNames).contains(fields[1]) ) {
                    table = fields[1];
                    columns = Arrays.copyOfRange(fields, 2, fields.length);
                    for ( int i = 0; i < columns.length; i++ ) {
                        columns[i] = unescape(columns[i]);
                    }
                    // Limit "0" reads only the table's column names. A dump may name fewer columns
                    // than the table; columns it lacks get their defaults on insert.
                    Cursor cursor = db.query(table, null, null, null, null, null, null, "0");
                    boolean known = Arrays.asList(cursor.getColumnNames()).containsAll(Arrays.asList(columns));
                    cursor.close();
                    if ( !known ) {
                        throw new IOException("Unknown columns in " + name + DUMP + ": " + line);
                    }
                    db.delete(table, null, null);
                } else if ( fields[0].equals("row") && table != null && fields.length == columns.length + 1 ) {
                    ContentValues values = new ContentValues();
                    for ( int i = 0; i < columns.length; i++ ) {
                        // Every value is put as a string or null; SQLite's type affinity for the
                        // column decides the stored type.
                        values.put(columns[i], unescape(fields[i + 1]));
                    }
                    // A failed insert throws an SQLException, not an IOException, and the import
                    // is rolled back as well.
                    db.insertOrThrow(table, null, values);
                } else {
                    throw new IOException("Not a backup line in " + name + DUMP + ": " + line);
                }
            }
            // A file with no table line, for example an empty one, is refused.
            if ( table == null ) {
                throw new IOException("No tables in " + name + DUMP);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            in.close();
        }
    }

    private static String escape(String value) {
        // Backslash is replaced first, so the backslashes added for tab, line feed and carriage
        // return are not doubled again.
        return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Reverses escape(); "\N" gives null.
     */
    private static String unescape(String value) {
        if ( value.equals("\\N") ) {
            return null;
        }
        StringBuilder result = new StringBuilder(value.length());
        for ( int i = 0; i < value.length(); i++ ) {
            char c = value.charAt(i);
            // A lone backslash at the end is kept. An unknown escape such as \x gives x, and \\
            // gives a single backslash.
            if ( c == '\\' && i + 1 < value.length() ) {
                c = value.charAt(++i);
                c = c == 't' ? '\t' : c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            result.append(c);
        }
        return result.toString();
    }

}
