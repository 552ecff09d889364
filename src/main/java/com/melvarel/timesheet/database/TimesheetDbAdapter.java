package com.melvarel.timesheet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.ProjectRecord;
import com.melvarel.timesheet.Timesheet;
import com.melvarel.timesheet.TimeRecord;
import com.melvarel.timesheet.TimesheetUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * Simple timesheet database access helper class. Defines the basic CRUD operations
 * for time entries and projects.
 * 
 */
public class TimesheetDbAdapter {

    private final static String DATABASE_NAME = "timesheet.db";
    private final static int DATABASE_VERSION = 5;

    private SimpleDateFormat dateFormat;
    
    private DatabaseHelper helper;

    private SQLiteDatabase db;
    
    private ItemQuery tables;

    /**
     * Static, so every new adapter replaces it for all instances. DatabaseHelper, a static class,
     * reads it in onCreate.
     */
    private static Context context;

    /**
     * Create a new timesheet row using the details of the given time entry.
     * If the row is successfully created return the new rowId for that timesheet,
     * otherwise return a -1 to indicate failure.
     * 
     * @param timeEntry
     *            the time entry holding the timesheet row details
     * @return rowId or -1 if failed
     */
    public long insertTime(TimeRecord timeEntry){
        ContentValues initialValues = new ContentValues();
        initialValues.put("date", timeEntry.getDate());
        initialValues.put("arrive", timeEntry.getArrive());
        initialValues.put("leave", timeEntry.getLeave());
        initialValues.put("pause", timeEntry.getPause());
        initialValues.put("expense", timeEntry.getExpense());
        initialValues.put("mileage", timeEntry.getMileage());
        initialValues.put("comment", timeEntry.getComment());
        initialValues.put("week", timeEntry.getWeek());
        initialValues.put("project_id", timeEntry.getProjectId());
        initialValues.put("task_id", timeEntry.getTaskId());
        // Stored as yyyy-MM-dd HH:mm:ss text, using the shared dateFormat.
        initialValues.put("creation_date", dateFormat.format(timeEntry.getCreationDate()));
        
        // Returns -1 if the insert fails.
        return db.insert("time", null, initialValues);
    }
    

    /**
     * Looks up the project id and date of the given time entry.
     * Both values are null if the entry is not found.
     */
    private String[] getProjectAndDate(long timesheetId) {
        // Both slots stay null when no row has this id or the query fails.
        String[] projectAndDate = new String[2];
        Cursor cursor = null;
        try {
            cursor = db.query("time", new String[] {"project_id", "date"},
                    "_id = '" + timesheetId + "'", null, null, null, null, null);

            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                projectAndDate[0] = cursor.getString(0);
                projectAndDate[1] = cursor.getString(1);
            }
        } catch (SQLException e) {
            Log.e("DbAdapter", e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return projectAndDate;
    }

    /**
     * Delete the timesheet entry with the given id.
     * 
     * @param timesheetId
     *            id of timesheet entry to delete
     * @return number of entries deleted
     */
    public int deleteTimeEntry(long timesheetId){
        String whereClause = "_id = " + timesheetId;
        // Counted before deleting, so the return value is the number of rows matched, 0 or 1.
        int total = countTime(whereClause, null);
        db.delete("time", whereClause, null);
        return total;
    }

    /**
     * Bulk delete entries matching a group by project and date clause.
     * @param timesheetId
     * @return number of entries deleted
     */
    public int deleteProjectDayEntries(long timesheetId, Timesheet timesheet) {
        String[] projectAndDate = getProjectAndDate(timesheetId);
        String whereClause = "project_id = " + projectAndDate[0] + " and date = '" + projectAndDate[1] + "' and " + timesheet.getFilterClause();
        String deleteSql = "delete from time where " + whereClause;
        // Must run before the delete, because afterwards the matching rows are gone and the count
        // would be zero.
        int total = countTime(whereClause, null);
        db.execSQL(deleteSql);
        return total;
    }

    /**
     * Bulk delete entries matching a group by project and week clause.
     * @param timesheetId
     * @return number of entries deleted
     */
    public int deleteProjectWeekEntries(long timesheetId, Timesheet timesheet) {
        String[] projectAndDate = getProjectAndDate(timesheetId);
        String[] weekRange = TimesheetUtils.getWeekRange(context, projectAndDate[1]);
        // Both bounds are compared as text and are inclusive.
        String whereClause = "date >= '" + weekRange[0] + "' and date <= '" + weekRange[1] + "' and " +
                "project_id = " + projectAndDate[0] + " and " + timesheet.getFilterClause();
        String deleteSql = "delete from time where " + whereClause;
        int total = countTime(whereClause, null);
        db.execSQL(deleteSql);
        return total;
    }

    /**
     * Bulk delete entries matching a group by project and month clause.
     * @param timesheetId
     * @return number of entries deleted
     */
    public int deleteProjectMonthEntries(long timesheetId, Timesheet timesheet) {
        String[] projectAndDate = getProjectAndDate(timesheetId);
        String whereClause = "";
        String deleteSql = "";
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat monthFmt = new SimpleDateFormat("yyyy-MM");
        try {
            Date dateObj = dateFmt.parse(projectAndDate[1]);
            String month = monthFmt.format(dateObj);
            // Compares year and month, e.g. '2020-03' for 2020-03-15.
            whereClause = "project_id = " + projectAndDate[0] + " and strftime('%Y-%m', date) = '" + month
                    + "' and " + timesheet.getFilterClause() + ";";
            deleteSql = "delete from time where " + whereClause;
        } catch (ParseException pe) {
            Log.e("DbAdapter", pe.getMessage(), pe);
        }
        
        int total = countTime(whereClause, null);
        db.execSQL(deleteSql);
        return total;
    }

    /**
     * Bulk delete entries matching a group by project and year clause.
     * @param timesheetId
     * @return number of entries deleted
     */
    public int deleteProjectYearEntries(long timesheetId, Timesheet timesheet) {
        String[] projectAndDate = getProjectAndDate(timesheetId);
        String whereClause = "";
        String deleteSql = "";
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat yearFmt = new SimpleDateFormat("yyyy");
        try {
            Date dateObj = dateFmt.parse(projectAndDate[1]);
            String year = yearFmt.format(dateObj);
            // Compares the four-digit year, e.g. '2020' for 2020-03-15.
            whereClause = "project_id = " + projectAndDate[0] + " and strftime('%Y', date) = '" + year
                    + "' and " + timesheet.getFilterClause() + ";";
            deleteSql = "delete from time where " + whereClause;
        } catch (ParseException pe) {
            Log.e("DbAdapter", pe.getMessage(), pe);
        }

        int total = countTime(whereClause, null);
        db.execSQL(deleteSql);
        return total;
    }

    /**
     * Delete all timesheet entries by the project id given.
     * 
     * @param projectId
     *            id of project
     * @return true if deleted, false otherwise
     */
    public boolean deleteTimeByProject(long projectId) {
        // True only if at least one time row was removed.
        return db.delete("time", "project_id=" + projectId, null) > 0;
    }

    /**
     * Update the timesheet using the details provided. The timesheet to be updated
     * is specified using the timesheetId, and it is altered to use the project,
     * date, Arrive, Leave, pause, expense, mileage, comment, week and task
     * values of the given time entry.
     * 
     * @param timesheetId
     *            id of row to update
     * @param timeEntry
     *            the time entry to hold the timesheet details            
     * @return true if the time period was successfully updated, false otherwise
     */
    public boolean updateTime(long timesheetId, TimeRecord timeEntry) {
        // creation_date is left unchanged, unlike updateProject, which rewrites it.
        ContentValues args = new ContentValues();
        args.put("date", timeEntry.getDate());
        args.put("arrive", timeEntry.getArrive());
        args.put("leave", timeEntry.getLeave());
        args.put("pause", timeEntry.getPause());
        args.put("expense", timeEntry.getExpense());
        args.put("mileage", timeEntry.getMileage());
        args.put("comment", timeEntry.getComment());
        args.put("week", timeEntry.getWeek());
        args.put("project_id", timeEntry.getProjectId());
        args.put("task_id", timeEntry.getTaskId());

        return db.update("time", args, "_id=" + timesheetId, null) > 0;
    }


    public int countTime(String whereClause, String groupBy) {
        return countTime(whereClause, null, groupBy);
    }

    /**
     * Returns the number of rows the query yields. With a groupBy this is the number of groups,
     * not rows, and it is 0 on an SQLException.
     */
    public int countTime(String whereClause, String[] whereParams, String groupBy){
        int total = 0;
        Cursor mCountCursor = null;
        try {
            mCountCursor = db.query("time", new String[]{"_id" }, whereClause, whereParams,
                    groupBy, null, null);
            if ( mCountCursor.getCount() != 0 &&     mCountCursor.moveToFirst()  ) {
                total = mCountCursor.getCount();
            }
        } catch (SQLException e) {
            Log.e("DbAdapter", e.getMessage(), e);
        } finally {
            if ( mCountCursor != null && !mCountCursor.isClosed() ) {
                mCountCursor.close();
            }
        }

        return total;
    }

    public TimeRecord getTimeEntry(long timesheetId) {
        TimeRecord time = null;
        Cursor cTimeEntry = null;
        try {
            cTimeEntry = db.query(true, "time", new String[] {"_id",
                            "date", "arrive", "leave",
                            "pause", "expense", "mileage",
                            "comment", "week", "project_id", "task_id" },
                    "_id=" + timesheetId, null, null, null, null, null);
            if ( cTimeEntry.getCount() != 0 && cTimeEntry.moveToFirst() ) {
                // Indices follow the projection order. _id at index 0 is not read, and
                // creation_date is not fetched.
                String mDate = cTimeEntry.getString(1);
                String mArrive = cTimeEntry.getString(2);
                String mLeave = cTimeEntry.getString(3);
                String mPause = cTimeEntry.getString(4);
                String mExpense = cTimeEntry.getString(5);
                String mMileage = cTimeEntry.getString(6);
                String mComment = cTimeEntry.getString(7);
                String mWeek = cTimeEntry.getString(8);
                long mProject = cTimeEntry.getLong(9);
                long mTask = cTimeEntry.getLong(10);

                time = new TimeRecord(mDate, mArrive, mLeave, mPause, mExpense, mMileage,
                        mComment, mWeek, mProject, mTask);
            }
        } catch (SQLException e) {
            Log.e("DbAdapter", e.getMessage(), e);
        } finally {
            if ( cTimeEntry != null && !cTimeEntry.isClosed() ) {
                cTimeEntry.close();
            }
        }

        return time;
    }

    /**
     * Fills in the week of rows whose week is null or empty. whereClause is appended verbatim
     * after that condition, so an empty string adds no filter; any other value must begin with its
     * own connective.
     */
    public void updateWeeks(String whereClause) {
        Calendar calendar = TimesheetUtils.getWeekCalendar(context);
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        db.beginTransaction();
        int progress = 0;
        Cursor searchCursor = db.rawQuery("select _id, date from time where (week" +
                " is null or week = '')" + whereClause, null);
        for(searchCursor.moveToFirst(); !searchCursor.isAfterLast(); searchCursor.moveToNext()) {
            // The stored week is the formatted week start followed directly by the week number,
            // with nothing between them.
            db.execSQL("update time set " +
                    "week = '" + TimesheetUtils.formatWeekStart(context, searchCursor.getString(1), calendar, dayFormat) +
                    TimesheetUtils.getWeekNumberOfDate(context, searchCursor.getString(1), calendar) +
                    "' where _id = " + searchCursor.getString(0) + ";");
            // commit every 20 rows
            if(++progress % 20 == 0) {
                db.setTransactionSuccessful();
                db.endTransaction();
                db.beginTransaction();
            }
        }
        // Commits the last partial batch. Fewer than 20 rows never reach the in-loop commit.
        if(db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        searchCursor.close();
    }
    
    /**
     * Sets week to null in batches of 1500 ids, then clears any rows that are left. updateWeeks
     * later recomputes them.
     */
    public void clearWeeks() {
        Cursor mCursor = db.rawQuery("select max(_id) from time", null);
        int max = 0;
        for(mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
            max = mCursor.getInt(0);
        }
        mCursor.close();
        int batchStart = 0;
        db.beginTransaction();
        while(batchStart <= max && max > 1500) {
            db.execSQL("update time set week" +
                    " = null where _id between " + batchStart + " and " + (batchStart + 1500) + ";");
            db.setTransactionSuccessful();
            db.endTransaction();
            batchStart += 1500;
            db.beginTransaction();
        }
        if(db.inTransaction()) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        db.beginTransaction();
        db.execSQL("update time set week" +
                " = null where week is not null;");
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Create a new project using the details provided. If the project is
     * successfully created return the new rowId for that project, otherwise
     * return a -1 to indicate failure.
     * 
     * @param project
     *            the project holding the details to store
     * @return rowId or -1 if failed
     */
    public long insertProject(ProjectRecord project) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("title", project.getTitle());
        initialValues.put("rate", project.getRate());
        initialValues.put("ot_type", project.getOtType());
        initialValues.put("ot_level", project.getOtLevel());
        initialValues.put("ot_rate", project.getOtRate());
        initialValues.put("color", project.getColor());
        initialValues.put("vat", project.getVat());
        initialValues.put("mileage_rate", project.getMileageRate());
        initialValues.put("target", project.getTarget());
        initialValues.put("comment", project.getComment());
        initialValues.put("creation_date", dateFormat.format(project.getCreationDate()));
        
        return db.insert("project", null, initialValues);
    }

    /**
     * Delete the project with the given projectId.
     * 
     * @param projectId
     *            id of project to delete
     * @return true if deleted, false otherwise
     */
    public boolean deleteProject(long projectId){
        return db.delete("project", "_id=" + projectId, null) > 0;
    }

    /**
     * Update the project using the details provided. The project to be updated
     * is specified using the projectId, and it is altered to use the values
     * of the given project.
     * 
     * @param projectId
     *            id of project to update
     * @param project
     *            the project holding the new details
     * @return true if the project was successfully updated, false otherwise
     */
    public boolean updateProject(long projectId, ProjectRecord project){
        ContentValues args = new ContentValues();
        args.put("title", project.getTitle());
        args.put("rate", project.getRate());
        args.put("ot_type", project.getOtType());
        args.put("ot_level", project.getOtLevel());
        args.put("ot_rate", project.getOtRate());
        args.put("color", project.getColor());
        args.put("vat", project.getVat());
        args.put("mileage_rate", project.getMileageRate());
        args.put("target", project.getTarget());
        args.put("comment", project.getComment());
        // Overwrites the stored creation date with the one on the given project.
        args.put("creation_date", dateFormat.format(project.getCreationDate()));

        return db.update("project", args, "_id=" + projectId, null) > 0;
    }

    public int countProjects(String whereClause, String groupBy){
        int total = 0;
        Cursor mCountCursor = null;
        try {
            mCountCursor = db.query("project", new String[]{"_id" }, whereClause, null,
                    groupBy, null, null);
            if ( mCountCursor.getCount() != 0 &&     mCountCursor.moveToFirst()  ) {
                total = mCountCursor.getCount();
            }
        } catch (SQLException e) {
            Log.e("DbAdapter", e.getMessage(), e);
        } finally {
            if ( mCountCursor != null && !mCountCursor.isClosed() ) {
                mCountCursor.close();
            }
        }

        return total;
    }

    /**
     * Return the id and title of all projects in the database, ordered by title
     * 
     * @return array of {id, title} pairs
     */
    public CharSequence[][] getProjectList(){
        Cursor mCursor = null;
        String[][] projectList = null;
        try {
            mCursor = db.query(true, "project", new String[] { "_id",
                            "title"}, null, null, null, null, "title", null);
            if ( mCursor.getCount() > 0 ) {
                // moveToNext starts from before the first row, so getPosition runs from 0 to
                // count-1 and matches the array index.
                projectList = new String[mCursor.getCount()][2];
                while(mCursor.moveToNext()) {
                    projectList[mCursor.getPosition()][0] = mCursor.getString(0);
                    projectList[mCursor.getPosition()][1] = mCursor.getString(1);
                }
            } else {
                // With no projects the result is an empty array. It stays null only if the query
                // throws.
                projectList = new String[0][];
            }
        } catch ( SQLException e ) {
            Log.e("DbAdapter", e.getMessage(), e);
        } finally {
            if ( mCursor != null && !mCursor.isClosed() ) {
                mCursor.close();
            }
        }

        // May return null if the query failed.
        return projectList;
    }

    /**
     * Return a Cursor over the projects matching the given criteria
     * 
     * @return Cursor over matching projects, ordered by title
     */
    public Cursor queryProjects(String criteria){
        // The caller owns the returned cursor and must close it. A null criteria returns all
        // projects.
        return db.query("project", new String[] { "_id",
                        "title", "rate", "ot_type",
                        "ot_level", "ot_rate", "color",
                        "vat", "mileage_rate", "target",
                        "comment", "creation_date" }, criteria, null, null, null,
                        "title", null);
    }

    /**
     * Return the project that matches the given projectId
     * 
     * @param projectId
     *            id of project to retrieve
     * @return the matching project, or null if not found
     */
    public ProjectRecord getProject(long projectId) {
        ProjectRecord project = null;
        Cursor cProject = null;
        try {
            cProject = db.query(true, "project", new String[] { "_id",
                            "title", "rate", "ot_type",
                            "ot_level", "ot_rate", "color", "vat",
                            "mileage_rate", "target", "comment"}, "_id=" + projectId, null,
                    null, null, null, null);
            if ( cProject.getCount() != 0 && cProject.moveToFirst() ) {
                // Indices follow the projection order, with index 0 (_id) unused.
                String mTitle = cProject.getString(1);
                String mRate = cProject.getString(2);
                int mOtType = cProject.getInt(3);
                String mOtLevel = cProject.getString(4);
                String mOtRate = cProject.getString(5);
                int mColor = cProject.getInt(6);
                String mVat = cProject.getString(7);
                String mMileageRate = cProject.getString(8);
                String mTarget = cProject.getString(9);
                String mComment = cProject.getString(10);

                project = new ProjectRecord(mTitle, mRate, mOtType, mOtLevel, mOtRate, mColor, mVat,
                        mMileageRate, mTarget, mComment);
            }
        } catch (SQLException e) {
            Log.e("DbAdapter", e.getMessage(), e);
        } finally {
            if ( cProject != null && !cProject.isClosed() ) {
                cProject.close();
            }
        }

        return project;
    }


    /**
     * Public method to just run a raw select query on the database.
     * @param sql the SQL to execute
     * @param params any parameters for the SQL
     * @return a database cursor containing the results.
     */
    public Cursor rawQuery(String sql, String[] params) {
        // The caller owns the returned cursor and must close it.
        return db.rawQuery(sql, params);
    }

    /**
     * Database helper class. Handles creation and upgrades.
     * 
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table project (_id" +
                    " integer primary key autoincrement, " +
                    "title text not null, " +
                    "rate integer, " +
                    "ot_type integer, " +
                    "ot_level integer, " +
                    "ot_rate integer, " +
                    "color integer, " +
                    "vat text, " +
                    "mileage_rate integer, " +
                    "target integer, " +
                    "comment text, " +
                    "creation_date date);");
            db.execSQL("create table time (" +
                    "_id integer primary key autoincrement, " +
                    "date text not null, " +
                    "arrive time, " +
                    "leave time, " +
                    "pause integer, " +
                    "expense integer, " +
                    "mileage integer, " +
                    "comment text, " +
                    "week text, " +
                    "project_id integer, " +
                    "task_id integer, " +
                    "creation_date date);");
            // The default project always gets _id 1. Its title comes from a string resource and is
            // placed directly inside the SQL literal.
            db.execSQL("insert into project(_id, title" +
                    ", rate, color, ot_type, " +
                    "creation_date) values(1, '" + context.getText(R.string.default_project) +
                    "', 0, -16751105, 0, (DATETIME('now')));");
            db.execSQL("create table task (_id" +
                    " integer primary key autoincrement, title text);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DbAdapter", "Upgrading from version " + oldVersion + " to "
                    + newVersion + ", which will keep all data");
            boolean upgraded = false;
            if(oldVersion == 1) {
                db.execSQL("alter table project add column mileage_rate" +
                        " integer;");
                db.execSQL("alter table time add column expense" +
                        " integer;");
                db.execSQL("alter table time add column mileage" +
                        " integer;");
                clearDerivedColumns(db);
                upgraded = true;
            }
            // Steps cascade. An old version of 1 runs every step, 2 runs the last two, and 3 runs
            // only the last one. An old version of 4 runs no step at all.
            if(oldVersion == 2 || upgraded) {
                db.execSQL("alter table project add column target" +
                        " integer;");
                upgraded = true;
            }
            if(oldVersion == 3 || upgraded) {
                db.execSQL("create table task (_id" +
                        " integer primary key autoincrement, title text);");
                db.execSQL("alter table time add column task_id integer;");
                db.execSQL("alter table project rename to tmp_project;");
                db.execSQL("create table project (_id" +
                        " integer primary key autoincrement, " +
                        "title text not null, " +
                        "rate integer, " +
                        "ot_type integer, " +
                        "ot_level integer, " +
                        "ot_rate integer, " +
                        "color integer, " +
                        "vat text, " +
                        "mileage_rate integer, " +
                        "target integer, " +
                        "comment text, " +
                        "creation_date date);");
                // the old table stored the title in a column named "project"
                db.execSQL("insert into project(_id, title" +
                        ", rate, ot_type, ot_level" +
                        ", ot_rate, color, vat" +
                        ", mileage_rate, target, comment" +
                        ", creation_date) " +
                        "select _id, project, rate" +
                        ", ot_type, ot_level, ot_rate" +
                        ", color, vat, mileage_rate" +
                        ", target, comment, creation_date" +
                        " from tmp_project;");
                db.execSQL("drop table tmp_project;");
            }
        }

        /**
         * Clears week, expense and mileage on time rows in batches of 1500 ids, committing after
         * each batch. For example, a max id of 4000 gives the ranges 0-1500, 1500-3000 and
         * 3000-4500. BETWEEN is inclusive, so each boundary id is updated twice.
         */
        public void clearDerivedColumns(SQLiteDatabase db) {
            Cursor mCursor = db.rawQuery("select max(_id) from time", null);
            int max = 0;
            for(mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
                max = mCursor.getInt(0);
            }
            mCursor.close();
            int batchStart = 0;
            db.beginTransaction();
            // The batch loop runs only when the largest id is above 1500. Smaller tables are
            // handled by the single pass below.
            while(batchStart <= max && max > 1500) {
                db.execSQL("update time set week" +
                        " = null, expense = '', mileage" +
                        " = '' where _id between " + batchStart +
                        " and " + (batchStart + 1500) + ";");
                db.setTransactionSuccessful();
                db.endTransaction();
                batchStart += 1500;
                db.beginTransaction();
            }
            if(db.inTransaction()) {
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            // This final pass only touches rows whose week is still non-null. It also blanks
            // mileage_rate on every project.
            db.beginTransaction();
            db.execSQL("update time set week" +
                    " = null, expense = '', mileage" +
                    " = '' where week is not null;");
            db.execSQL("update project set mileage_rate = '';");
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     * 
     * @param theContext the Context within which to work
     */
    public TimesheetDbAdapter(Context theContext) {
        context = theContext;
        // Format for creation_date values written by insertTime, insertProject and updateProject.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        helper = new DatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Check if database is open
     * 
     * @return boolean true if open, false otherwise
     */
    public boolean isOpen() {
        return this.db != null ? this.db.isOpen() : false;
    }

    /**
     * Close the connection to the database
     */
    public void close() {
        if ( this.db != null ) {
            this.db.close();
        } else {
            this.db = null;
        }
    }

    /**
     * Get current database
     * 
     * @return SQLiteDatabase database object
     */
    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * Get open tables
     * 
     * @return ItemQuery wrapper over the open database
     */
    public ItemQuery getTables() {
        return tables;
    }

    /**
     * Open the database for writing, falling back to read-only access if
     * it cannot be opened for writing.
     */
    public void open() {
        try {
            // Falls back to a read-only handle when the writable open fails, so later writes
            // through db may throw.
            db = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            // read only
            db = helper.getReadableDatabase();
        }
        // tables is built anew on each open, so it never keeps a closed database.
        tables = new ItemQuery(context, db);
    }
}
