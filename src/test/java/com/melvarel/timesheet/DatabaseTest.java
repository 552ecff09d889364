/*
 * Checks the database layer in two ways. First, a file built by hand with the version 3 tables and
 * rows is placed where the app opens its database, and opening the store must upgrade it to
 * version 5 with the old project and time rows intact. Second, an adapter that is closed and
 * opened again must still read the projects.
 */
package com.melvarel.timesheet;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.melvarel.timesheet.database.TimesheetDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The database: an older version is upgraded, and a reopened adapter reads on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Test
	public void version3DatabaseIsUpgradedWithItsProjectsAndTimes() {
		Context app = RuntimeEnvironment.getApplication();
		File file = app.getDatabasePath("timesheet.db");
		file.getParentFile().mkdirs();
		// Raw SQLite is used so the file carries the old schema and version number rather than
		// whatever the current adapter would create.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table project (_id integer primary key autoincrement, project text not null,"
				+ " rate integer, ot_type integer, ot_level integer, ot_rate integer, color integer, vat text,"
				+ " mileage_rate integer, target integer, comment text, creation_date date)");
		old.execSQL("create table time (_id integer primary key autoincrement, date text not null,"
				+ " arrive time, leave time, pause integer, expense integer, mileage integer, comment text,"
				+ " week text, project_id integer, creation_date date)");
		old.execSQL("insert into project(_id, project, rate, color, ot_type) values (1, 'Default', 0, -1, 0),"
				+ " (2, 'Old', 12, -1, 0)");
		old.execSQL("insert into time(date, arrive, leave, pause, project_id) values ('2024-03-04', '08:00',"
				+ " '12:00', '0', 2)");
		old.setVersion(3);
		// Closing releases the file so that ProjectStore's adapter opens it afresh and runs the
		// upgrade from version 3.
		old.close();

		assertEquals(5, ProjectStore.getAdapter().getDb().getVersion());
		assertEquals("Old", ProjectStore.get(2).getTitle());
		assertEquals("2024-03-04|2", ProjectStore.getEntry(1).getDate() + "|" + ProjectStore.getEntry(1).getProjectId());
	}

	@Test
	public void reopenedAdapterListsTheProjects() {
		TimesheetDbAdapter adapter = new TimesheetDbAdapter(RuntimeEnvironment.getApplication());
		adapter.open();
		adapter.close();
		adapter.open();
		// One project is expected: the single default project a new database starts with, as
		// ProjectTest also relies on.
		assertEquals(1, adapter.getTables().getProjects(true).size());
		adapter.close();
	}
}
