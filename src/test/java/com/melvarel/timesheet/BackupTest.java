/*
 * Drives TimeList's options menu and Tab's lifecycle under Robolectric, then checks the files in
 * the backup folder. A dump must contain the entries, and a restore must bring back a deleted
 * entry. A damaged dump must show the error dialog and leave the data as it was. A linked cloud
 * folder, given through the "cloud.dir" system property, must receive and return byte-identical
 * copies. A backup on exit must depend on its setting. The helpers insert rows straight into the
 * database, tick settings, step through the restore dialog and drain the main looper so that
 * background results arrive.
 */
package com.melvarel.timesheet;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.ListView;

import com.melvarel.timesheet.backup.BackupFiles;
import com.melvarel.timesheet.preference.SettingsActivity;
import com.melvarel.timesheet.preference.TimesheetPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Back up, restore and the cloud copy, from the time tab's options menu and Tab's exit. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	/**
	 * A fresh folder for each test serves as the cloud side.
	 */
	@Rule
	public TemporaryFolder cloud = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// a task's background part runs at once; its result waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Set before any activity is built.
		System.setProperty("cloud.dir", cloud.getRoot().getPath());
	}

	@After
	public void tearDown() {
		// Cleared so that later tests do not see this test's folder.
		System.clearProperty("cloud.dir");
	}

	@Test
	public void backupFromMenuWritesDumpFile() throws Exception {
		addEntry("backed up");
		TimeList list = Robolectric.buildActivity(TimeList.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_backup);
		// The progress dialog stays up until idle() delivers the task's result on the main looper.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		idle();
		assertFalse(progress.isShowing());
		File[] dumps = dumps();
		assertEquals(1, dumps.length);
		// The comment text of the inserted row must appear in the dump.
		assertTrue(new String(Files.readAllBytes(dumps[0].toPath()), UTF_8).contains("backed up"));
	}

	@Test
	public void restoreBringsBackDeletedEntryAndReloadsList() {
		long id = addEntry("restored");
		TimeList list = Robolectric.buildActivity(TimeList.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_backup);
		idle();
		// Deleting directly empties the list, which proves that the restore, not a leftover row,
		// brings the entry back.
		list.onDeleteEntry(0, id);
		assertEquals(0, list.getListAdapter().getCount());
		// Backup names are listed without ".dmp", so the suffix is stripped to match.
		restore(list, dumps()[0].getName().replace(".dmp", ""));
		assertEquals(1, list.getListAdapter().getCount());
	}

	@Test
	public void damagedBackupShowsErrorAndKeepsData() throws Exception {
		addEntry("kept");
		TimeList list = Robolectric.buildActivity(TimeList.class).setup().get();
		File dir = BackupFiles.getDirectory(app);
		dir.mkdirs();
		// the time table's rows are removed before the bad line is read
		Files.write(new File(dir, "damaged.dmp").toPath(), "table\ttime\t_id\nnot a row\n".getBytes(UTF_8));
		restore(list, "damaged");
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals(app.getString(R.string.ui_backup_error), shadowOf(popup).getTitle());
		// The count is read after a fresh query, so it reflects the rolled-back table.
		list.reload();
		assertEquals(1, list.getListAdapter().getCount());
	}

	@Test
	public void cloudCopyIsUploadedDownloadedAndUnlinked() throws Exception {
		long id = addEntry("in the cloud");
		ActivityController<TimeList> controller = Robolectric.buildActivity(TimeList.class).setup();
		TimeList list = controller.get();
		shadowOf(list).clickMenuItem(R.id.menu_cloud_link);
		// Pausing and resuming sends the activity through onResume again; a link key must be
		// stored after that.
		controller.pause().resume();
		assertNotNull(TimesheetPreferences.getDropboxAuthKey(app));
		setting(R.string.key_dropbox_upload_preference);

		shadowOf(list).clickMenuItem(R.id.menu_backup);
		idle();
		File local = dumps()[0];
		byte[] backup = Files.readAllBytes(local.toPath());
		// The cloud copy has the same name and the same bytes as the local dump.
		assertArrayEquals(backup, Files.readAllBytes(new File(cloud.getRoot(), local.getName()).toPath()));

		// the local file is gone: the restore list names the cloud copy, which is fetched first
		assertTrue(local.delete());
		list.onDeleteEntry(0, id);
		restore(list, local.getName().replace(".dmp", ""));
		assertEquals(1, list.getListAdapter().getCount());
		// The fetched copy is written back to the local folder unchanged.
		assertArrayEquals(backup, Files.readAllBytes(local.toPath()));

		shadowOf(list).clickMenuItem(R.id.menu_cloud_unlink);
		// Unlinking clears the stored key.
		assertNull(TimesheetPreferences.getDropboxAuthKey(app));
	}

	@Test
	@Config(shadows = TabTest.LayoutTabActivity.class)
	public void exitBacksUpOnlyWhenPreferenceIsOn() {
		Robolectric.buildActivity(Tab.class).setup().destroy();
		idle();
		// With the setting off, closing Tab writes no dump.
		assertEquals(0, dumps().length);

		setting(R.string.key_checkbox_backup_preference);
		Robolectric.buildActivity(Tab.class).setup().destroy();
		idle();
		assertTrue(dumps().length > 0);
		// The latest toast must report a successful backup.
		assertEquals(app.getString(R.string.backup_ok), ShadowToast.getTextOfLatestToast());
	}

	private static long addEntry(String comment) {
		ContentValues values = new ContentValues();
		values.put("date", TimesheetUtils.getCurrentYear() + "-06-15");
		values.put("arrive", "08:00");
		values.put("leave", "16:00");
		values.put("comment", comment);
		// The list joins each entry to its project with an inner join, so project 1 must exist for
		// the row to show.
		values.put("project_id", 1);
		return ProjectStore.getAdapter().getDb().insertOrThrow("time", null, values);
	}

	/** Ticks the check box of the key on the settings screen. */
	private void setting(int key) {
		// setChecked stores the value in the shared preferences that the code under test reads.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((CheckBoxPreference) settings.findPreference(app.getString(key))).setChecked(true);
	}

	/** Restore from the menu: picks the named backup in the dialog and starts it. */
	private static void restore(TimeList list, String name) {
		shadowOf(list).clickMenuItem(R.id.menu_restore);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView names = (ListView) dialog.findViewById(android.R.id.text1);
		int position = 0;
		// A name that is not in the list runs past the adapter's end and throws.
		while (!name.equals(names.getAdapter().getItem(position))) {
			position++;
		}
		// The item is selected first; only then does the positive button start the restore.
		shadowOf(names).performItemClick(position);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private File[] dumps() {
		// listFiles returns null while the folder does not exist.
		File[] files = BackupFiles.getDirectory(app).listFiles((dir, name) -> name.endsWith(".dmp"));
		return files == null ? new File[0] : files;
	}

	private static void idle() {
		// Runs every task queued on the main looper, including the background tasks' results.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
