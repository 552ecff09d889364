/*
 * Tests menu items reached from the tabs: the settings screen's keys, list values and CSV
 * delimiter; the help and about dialogs; the bug report mail with its two attachments; and the pro
 * purchase that unlocks ProjectEntry fields. The purchase test changes TestStore ownership, and
 * ownNothing resets it after every test so a granted purchase does not carry into the next one.
 * readAll runs the reader of each list setting after every value change, and projectEntry opens
 * the editor from the project tab.
 */
package com.melvarel.timesheet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.util.Base64;
import android.widget.ListView;
import android.webkit.WebView;

import com.lib.licensing.AppResources.StringIds;
import com.lib.licensing.billing.helper.TestStore;
import com.melvarel.timesheet.backup.BackupFiles;
import com.melvarel.timesheet.preference.SettingsActivity;
import com.melvarel.timesheet.preference.TimesheetPreferences;
import com.melvarel.timesheet.ui.AboutDialog;
import com.melvarel.timesheet.ui.HelpDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/** Settings, help and about, bug report and pro purchase, from a tab's options menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@After
	public void ownNothing() {
		TestStore.ownPro(false);
	}

	@Test
	public void settingsHoldEveryKeyTheCodeReadsAndTheCsvUsesTheChosenDelimiter() throws Exception {
		// A project besides the default one, so the default-project list must offer its title
		// under its id.
		long projectId = ProjectStore.add(new ProjectRecord("Site", "10", 0, "", "", 0, "", "", "", ""));
		TimeList list = Robolectric.buildActivity(TimeList.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_settings);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();

		// read with getBoolean: a check box each; the others are read with getString
		int[] flags = { R.string.key_checkbox_back_preference, R.string.key_checkbox_backup_preference,
				R.string.key_expense_preference, R.string.key_checkbox_expense_vat_preference,
				R.string.key_mileage_preference, R.string.key_checkbox_mileage_vat_preference,
				R.string.key_time_format_preference, R.string.key_dropbox_upload_preference };
		int[] texts = { R.string.key_arrive_time_preference, R.string.key_leave_time_preference,
				R.string.key_pause_preference, R.string.key_project_preference,
				R.string.key_default_project_preference, R.string.key_daily_ot_preference,
				R.string.key_weekly_ot_preference, R.string.key_week_day_preference,
				R.string.key_week_number_preference, R.string.key_year_preference, R.string.key_theme_preference,
				R.string.key_language_preference, R.string.key_format_time_preference,
				R.string.key_sort_time_preference, R.string.key_company_preference,
				R.string.key_csv_delimiter_preference, R.string.key_sort_csv_preference,
				R.string.key_encoding_preference, R.string.key_email_preference, R.string.key_subject_preference,
				R.string.key_body_preference, R.string.key_sdcard_location_preference };
		// Each key must name a check box, because a getBoolean read of a stored string throws.
		// checkboxDefaultColor has no key resource and is checked by its literal name.
		for (int key : flags) {
			assertTrue(settings.getString(key), settings.findPreference(settings.getString(key)) instanceof CheckBoxPreference);
		}
		assertTrue(settings.findPreference("checkboxDefaultColor") instanceof CheckBoxPreference);
		// Text keys may be free text or a fixed list, since both store strings.
		for (int key : texts) {
			Preference p = settings.findPreference(settings.getString(key));
			assertTrue(settings.getString(key), p instanceof EditTextPreference || p instanceof ListPreference);
		}

		// every value of every list is one that its reader takes
		PreferenceGroup screen = settings.getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			// The walk treats each top-level entry as a category group and looks only at that
			// group's direct children.
			PreferenceGroup category = (PreferenceGroup) screen.getPreference(i);
			for (int j = 0; j < category.getPreferenceCount(); j++) {
				if (category.getPreference(j) instanceof ListPreference) {
					ListPreference choice = (ListPreference) category.getPreference(j);
					for (CharSequence value : choice.getEntryValues()) {
						// Each value is stored before readAll, so a list entry that its reader
						// cannot take fails at that value.
						choice.setValue(value.toString());
						readAll(settings);
					}
				}
			}
		}
		ListPreference defaultProject = (ListPreference) settings.findPreference(
				settings.getString(R.string.key_default_project_preference));
		// The entries are titles and the values are project ids, so the new project's id must map
		// back to Site.
		assertEquals("Site", defaultProject.getEntries()[defaultProject.findIndexOfValue(String.valueOf(projectId))]);

		// the user types "," into the delimiter's dialog and confirms
		EditTextPreference delimiter = (EditTextPreference) settings.findPreference(
				settings.getString(R.string.key_csv_delimiter_preference));
		ListView rows = settings.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// The delimiter row is found by identity and clicked, which opens its edit dialog as a
			// tap would.
			if (rows.getAdapter().getItem(i) == delimiter) {
				rows.performItemClick(null, i, i);
			}
		}
		delimiter.getEditText().setText(",");
		// The positive button stores the typed text, and idling the main looper lets the dialog's
		// posted work finish before the export.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(list).clickMenuItem(R.id.menu_export_csv);
		File csv = BackupFiles.getFile(list, "Timesheet.csv");
		// With the delimiter now a comma instead of the semicolon in CsvTest, the first line
		// starts with the app name, a comma, the company and a comma.
		assertTrue(Files.readAllLines(csv.toPath(), Charset.forName("ISO-8859-1")).get(0)
				.startsWith(list.getString(R.string.app) + "," + list.getString(R.string.company) + ","));
	}

	/** Calls the readers of the list settings; a value they cannot take throws or gives no order. */
	private static void readAll(Context c) {
		// Order clauses must be non-empty, the theme must be 1 to 3, and the project setting must
		// be 0 to 3.
		assertTrue(TimesheetUtils.getTimesheetOrderClause(c, 0).length() > 0);
		assertTrue(TimesheetUtils.getTaskOrderClause(c).length() > 0);
		assertTrue(TimesheetPreferences.getThemePreference(c) >= 1 && TimesheetPreferences.getThemePreference(c) <= 3);
		assertTrue(TimesheetPreferences.getProjectPreference(c) >= 0 && TimesheetPreferences.getProjectPreference(c) <= 3);
		TimesheetPreferences.getDefaultProjectPreference(c);
		// Building the date format and looking up the charset throw on a pattern or encoding name
		// they do not accept, so these lines act as checks without asserts.
		new SimpleDateFormat(TimesheetPreferences.getDateFormatPreference(c));
		Charset.forName(TimesheetPreferences.getEncodingPreference(c));
		TimesheetUtils.getWeekRange(c, "2024-01-10");
	}

	@Test
	public void helpShowsTheHelpTextAndAboutOpensAndBothClose() {
		ReportList report = Robolectric.buildActivity(ReportList.class).setup().get();
		shadowOf(report).clickMenuItem(R.id.menu_help);
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help instanceof HelpDialog && help.isShowing());
		WebView page = (WebView) help.findViewById(R.id.webkit);
		// The help page was loaded as Base64 data, so it is decoded before being searched.
		String html = new String(Base64.decode(shadowOf(page).getLastLoadData().data, Base64.DEFAULT));
		// The raw help text must follow directly after the link colour attribute.
		assertTrue(html.contains(" link=\"#CC00CC\">" + TimesheetUtils.readRawResource(report, R.raw.help)));
		help.findViewById(R.id.ok_button).performClick();
		assertFalse(help.isShowing());

		shadowOf(report).clickMenuItem(R.id.menu_about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog && about.isShowing());
		about.findViewById(R.id.ok_button).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void bugReportOffersAMailWithTheReportAndTheDatabaseDump() {
		TimeList list = Robolectric.buildActivity(TimeList.class).setup().get();
		shadowOf(list).clickMenuItem(R.id.menu_bug_report);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the mail intent itself in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals(list.getString(R.string.bug_report_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith(list.getString(R.string.bug_report_feedback)));
		// When the report is opened from the menu, the Error line is present and empty.
		assertTrue(text.contains("Error: \n"));
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Both attachments must already exist as files when the mail is offered.
		assertTrue(new File(files.get(0).getPath()).exists());
		assertTrue(new File(files.get(1).getPath()).exists());
	}

	@Test
	@Config(shadows = TabTest.LayoutTabActivity.class)
	public void unpaidProjectFieldsStayLockedAfterAFailedPurchaseAndOpenWhenPaid() {
		// Starting Tab runs the billing check; with nothing owned, the project fields stay locked.
		Robolectric.buildActivity(Tab.class).setup();
		ProjectList projects = Robolectric.buildActivity(ProjectList.class).setup().get();
		assertFalse(projectEntry(projects).findViewById(R.id.vat_entry).isEnabled());

		shadowOf(projects).clickMenuItem(R.id.menu_buy);
		Timesheet timesheet = (Timesheet) projects.getApplication();
		assertFalse(timesheet.isPaid());
		// The failed purchase shows no dialog, only a log line under the Billing tag that starts
		// with the purchasing error text.
		assertTrue(ShadowLog.getLogsForTag("Billing").stream()
				.anyMatch(log -> log.msg.startsWith(projects.getString(StringIds.billing_error_purchasing))));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A fresh editor is opened so that its fields reflect the current paid state.
		ProjectEntry entry = projectEntry(projects);
		int[] locked = { R.id.ot_type_list, R.id.ot_rate_entry, R.id.ot_level_entry, R.id.vat_entry,
				R.id.mileage_rate_entry, R.id.target_entry };
		for (int id : locked) {
			assertFalse(entry.findViewById(id).isEnabled());
		}

		// the store now holds the pro purchase: the billing check at the next start finds it
		TestStore.ownPro(true);
		// A second Tab start runs the billing check again, which now finds the purchase and marks
		// the application paid.
		Robolectric.buildActivity(Tab.class).setup();
		assertTrue(timesheet.isPaid());
		entry = projectEntry(projects);
		for (int id : locked) {
			assertTrue(entry.findViewById(id).isEnabled());
		}
	}

	/** Opens ProjectEntry with the project tab's add button. */
	private static ProjectEntry projectEntry(ProjectList projects) {
		// The add button starts ProjectEntry, and its intent is taken from the list and built into
		// a live activity.
		projects.findViewById(R.id.bAdd).performClick();
		return Robolectric.buildActivity(ProjectEntry.class, shadowOf(projects).getNextStartedActivity()).setup().get();
	}
}
