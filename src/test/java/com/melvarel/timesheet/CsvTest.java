/*
 * Drives CSV export and mailing from ReportList's options menu against the two-project fixture
 * from ReportTest. With storage unmounted, the export must leave no file and mailing must refuse.
 * With storage mounted, the written file is compared in full as ISO-8859-1 text, and the mail
 * intent must attach that same file. The mail step depends on the export having run first, because
 * it sends the file the export wrote.
 */
package com.melvarel.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.melvarel.timesheet.backup.BackupFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** CSV export and mail from the options menu. */
@RunWith(RobolectricTestRunner.class)
public class CsvTest {

	@Test
	public void exportWritesEntriesAndTotalsAndMailAttachesTheFile() throws Exception {
		ReportTest.twoProjectsTwoWeeks();
		ReportList report = Robolectric.buildActivity(ReportList.class).setup().get();
		// The export's target path: the test checks it is absent, reads it back, and compares it
		// to the mail's attachment.
		File file = new File(BackupFiles.getDirectory(report), "Timesheet.csv");

		// without storage nothing is written, and mail has nothing to attach
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		shadowOf(report).clickMenuItem(R.id.menu_export_csv);
		assertEquals("No storage card available.", ShadowToast.getTextOfLatestToast());
		assertFalse(file.exists());
		shadowOf(report).clickMenuItem(R.id.menu_mail_csv);
		assertEquals("No CSV file to send.", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(report).clickMenuItem(R.id.menu_export_csv);
		assertEquals("CSV file written.", ShadowToast.getTextOfLatestToast());
		// Worked time is leave minus arrive minus pause, e.g. 08:00 to 12:30 less 30 minutes gives
		// 04.00. The four rows sum to 27.00, split as 25.00 hours plus 02.00 overtime, and Billed
		// 771.80 is Total 730.00 plus Total VAT 41.80.
		assertEquals("Timesheet;My company;2024\n\n"
				+ "Project;Date;Arrive;Leave;Pause;Worked;Expense;Mileage;Task;Comment\n"
				+ "Alpha;2024-03-25;08:00;12:30;30;04.00;;;;c 2024-03-25\n"
				+ "Alpha;2024-04-01;09:00;17:00;60;07.00;;;;c 2024-04-01\n"
				+ "Beta;2024-03-26;08:00;18:00;0;10.00;;;;c 2024-03-26\n"
				+ "Beta;2024-04-02;07:00;13:00;0;06.00;;;;c 2024-04-02\n"
				+ "\nDays;4\nRows;4\n\nHours;25.00\nOvertime hours;02.00\nTotal hours;27.00\n"
				+ "\nNormal;640.00\nOvertime;90.00\nTotal;730.00\n"
				+ "\nExpenses;0.00\nMileage distance;0.00\nMileage;0.00\n"
				+ "\nVAT;All\nTotal VAT;41.80\nBilled;771.80\n",
				new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));

		shadowOf(report).clickMenuItem(R.id.menu_mail_csv);
		// The started activity is a chooser, and the send intent itself is nested in its
		// EXTRA_INTENT.
		Intent send = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("Timesheet My company 2024", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(file), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
	}
}
