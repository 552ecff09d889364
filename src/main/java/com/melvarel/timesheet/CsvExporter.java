/*
 * Writes the current timesheet as a delimited text file in the backup directory and can hand that
 * file to an email app. exportCsv reads the company name, hour format and delimiter from the
 * default shared preferences. It then writes a title line, column headers, one row per time entry
 * queried from the database, and a block of labelled totals taken from the Timesheet object.
 * emailCsv only attaches the file named by getCsvFile, so exportCsv must run first. Otherwise it
 * shows a toast instead.
 */
package com.melvarel.timesheet;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvarel.timesheet.backup.BackupFiles;
import com.melvarel.timesheet.database.TimesheetDbAdapter;
import com.melvarel.timesheet.preference.TimesheetPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Export to csv file
 */
public class CsvExporter {
  private Context context = null;
  /**
   * Static, so each constructor call replaces the adapter used by every CsvExporter instance, not
   * just the new one.
   */
  private static TimesheetDbAdapter database = null;
  private Timesheet timesheet = null;

  /**
   * Constructor
   * 
   * @param context
   *          The caller's context
   * @param db
   *          Database connection
   * @param timesheet
   *          The timesheet records
   */
  public CsvExporter(final Context context, final TimesheetDbAdapter db, final Timesheet timesheet) {
    this.context = context;
    CsvExporter.database = db;
    this.timesheet = timesheet;
  }

  /**
   * Writes the timesheet entries and totals to the csv file
   */
  public void exportCsv() {
    // When external storage is unavailable nothing is written and the else branch only shows a
    // toast.
    if (BackupFiles.isSdCardAvailable()) {
      String orderClause = "";

      try {
        String file = getCsvFile();
        // Opening the stream truncates any earlier export, because getCsvFile always returns the
        // same path.
        FileOutputStream fos = new FileOutputStream(file);
        // The charset name comes from preferences; an unknown name throws
        // UnsupportedEncodingException, which is an IOException and so ends in the catch block
        // below.
        PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos, TimesheetPreferences
            .getEncodingPreference(this.context)));

        // Company name for the header
        String companyName = PreferenceManager.getDefaultSharedPreferences(this.context).getString(
            this.context.getString(R.string.key_company_preference),
            this.context.getText(R.string.company).toString());
        // The default only applies when the key is absent, so a stored empty string needs this
        // second fallback to the built-in company text.
        if (companyName.length() == 0) {
          companyName = this.context.getText(R.string.company).toString();
        }

        // When true, worked time is written as decimal hours through formatAmount; otherwise it is
        // written through formatSeconds, for both the rows and the totals.
        boolean decimalHours = PreferenceManager.getDefaultSharedPreferences(this.context)
            .getBoolean(this.context.getString(R.string.key_time_format_preference), false);

        String delimiter = PreferenceManager.getDefaultSharedPreferences(this.context).getString(
            this.context.getString(R.string.key_csv_delimiter_preference), ";");
        // A stored empty delimiter would merge all columns, so it falls back to a semicolon like a
        // missing key does.
        if (delimiter.length() == 0) {
          delimiter = ";";
        }

        // Title line: app name, company and period label, followed by one blank line before the
        // headers.
        pw.print(this.context.getText(R.string.app).toString());
        pw.print(delimiter);
        pw.print(companyName);
        pw.print(delimiter);
        pw.print(this.timesheet.getPeriodLabel());
        pw.print('\n');
        pw.print('\n');
        // Write column headers
        pw.print(this.context.getText(R.string.csv_header_project).toString());
        pw.print(delimiter);
        pw.print(this.context.getText(R.string.csv_header_date).toString());
        pw.print(delimiter);
        pw.print(this.context.getText(R.string.csv_header_arrive).toString());
        pw.print(delimiter);
        pw.print(this.context.getText(R.string.csv_header_leave).toString());
        pw.print(delimiter);
        pw.print(this.context.getText(R.string.csv_header_pause).toString());
        pw.print(delimiter);
        pw.print(this.context.getText(R.string.csv_header_worked).toString());
        pw.print(delimiter);
        pw.print(this.context.getText(R.string.csv_header_expense).toString());
        pw.print(delimiter);
        pw.print(this.context.getText(R.string.csv_header_mileage).toString());
        pw.print(delimiter);
        pw.print(this.context.getText(R.string.csv_header_task).toString());
        pw.print(delimiter);
        pw.print(this.context.getText(R.string.csv_header_comment).toString());
        pw.print('\n');

        // The same order clause is appended inside both subqueries of the union below.
        orderClause = TimesheetUtils.getTaskOrderClause(this.context);

        // Columns are 0 project, 1 date, 2 arrive, 3 leave, 4 pause, 5 expense, 6 mileage, 7 net
        // seconds, 8 task title, 9 comment, 10 creation date (not written). When leave is earlier
        // than arrive it is taken as the next day: arrive 22:00 and leave 02:00 give 14400
        // seconds, and a pause of 30 minutes leaves 14400 − 1800 = 12600. Equal times match no
        // case, and ifnull turns that into 0.
        Cursor cursor = database.rawQuery(
          "select p_title, date, arrive, leave, pause, ifnull(expense, '') expense, "
              + "ifnull(mileage, '') mileage, ifnull(cast((seconds-(pause*60)) as real), 0) as seconds, ifnull(t_title, ''), comment, creation_date from ("
              + "select p.title p_title, date, arrive, leave, pause, expense, mileage, tsk.title as t_title, t.comment as comment, t.creation_date as creation_date, "
              + "case when (leave<arrive) then (strftime('%s',date(date,'+1 day')||' '||leave||':00') - strftime('%s',date||' '||arrive||':00')) when (leave>arrive) then (strftime('%s',date(date,'+0 day')||' '||leave||':00') - strftime('%s',date||' '||arrive||':00')) end as seconds "
              + "from time t left join task tsk on t.task_id = tsk._id inner join project p on t.project_id = p._id "
              + this.timesheet.getWhereClause() + orderClause
              + ") " + "union all select p_title, date, arrive, leave, pause, ifnull(expense, '') expense, ifnull(mileage, '') mileage, ifnull(cast((seconds-(pause*60)) as real), 0) as seconds, ifnull(t_title, ''), comment, creation_date from ("
              + "select p.title p_title, date, arrive, leave, pause, expense, mileage, tsk.title as t_title, t.comment as comment, t.creation_date as creation_date, "
              + "case when (leave<arrive) then (strftime('%s',date(date,'+1 day')||' '||leave||':00') - strftime('%s',date||' '||arrive||':00')) when (leave>arrive) then (strftime('%s',date(date,'+0 day')||' '||leave||':00') - strftime('%s',date||' '||arrive||':00')) end as seconds "
              + "from task tsk left join time t on t.task_id = tsk._id inner join project p on t.project_id = p._id and t.task_id is null "
              + this.timesheet.getWhereClause() + orderClause + ")", null);

        // With an empty result the cursor is already after the last row, so the loop writes no
        // entries.
        cursor.moveToFirst();

        while (cursor.isAfterLast() == false) {
          // For 12600 seconds, decimal mode passes 12600 / 60 / 60 = 3.5 hours to formatAmount.
          // Otherwise the value is truncated to int seconds for formatSeconds.
          String strWorked = decimalHours ? TimesheetUtils.formatAmount(cursor.getDouble(7) / 60 / 60)
              : TimesheetUtils.formatSeconds((int) cursor.getDouble(7));

          pw.print(cursor.getString(0));
          pw.print(delimiter);
          pw.print(TimesheetUtils.reformatDate(cursor.getString(1), this.context));
          pw.print(delimiter);
          pw.print(cursor.getString(2));
          pw.print(delimiter);
          pw.print(cursor.getString(3));
          pw.print(delimiter);
          pw.print(cursor.getString(4));
          pw.print(delimiter);
          // Colons in the worked time are written as dots, matching the totals further down.
          pw.print(strWorked.replace(":", "."));
          pw.print(delimiter);
          pw.print(cursor.getString(5));
          pw.print(delimiter);
          pw.print(cursor.getString(6));
          pw.print(delimiter);
          // Line breaks in the task title and comment become spaces so each entry stays on a
          // single CSV line.
          pw.print(cursor.getString(8).replace("\n", " "));
          pw.print(delimiter);
          pw.print(cursor.getString(9).replace("\n", " "));
          pw.print('\n');
          cursor.moveToNext();
        }

        // The cursor is closed only after every row has been written.
        cursor.close();

        String normalLabel = this.context.getText(R.string.report_normal).toString();
        String workedString = null;
        String overtimeLabel = this.context.getText(R.string.report_ot).toString();
        String otString = null;
        String billedLabel = this.context.getText(R.string.report_billed).toString();
        String totalLabel = this.context.getText(R.string.report_total).toString();
        String totalString = null;
        String expenseLabel = this.context.getText(R.string.report_expense).toString();
        String mileageLabel = this.context.getText(R.string.report_mileage).toString();
        String mileageDistanceLabel = this.context.getText(R.string.report_mileage_distance)
            .toString();
        String vatLabel = this.context.getText(R.string.report_vat).toString();
        String totalVatLabel = this.context.getText(R.string.report_total_vat).toString();
        String otLabel = this.context.getText(R.string.report_ot_hours).toString();
        String totalWorkedLabel = this.context.getText(R.string.report_total_hours).toString();
        String hoursLabel = this.context.getText(R.string.report_hours).toString();
        String daysLabel = this.context.getText(R.string.report_days).toString();
        String rowsLabel = this.context.getText(R.string.report_rows).toString();

        // The totals come from the Timesheet object, not from summing the cursor rows, but they
        // use the same decimal-or-seconds choice.
        if (decimalHours) {
          workedString = TimesheetUtils.formatAmount(this.timesheet.getWorkHours()).replace(":", ".");
          otString = TimesheetUtils.formatAmount(this.timesheet.getOvertimeHours()).replace(":", ".");
          totalString = TimesheetUtils.formatAmount(this.timesheet.getTotalWorkHours()).replace(":", ".");
        } else {
          workedString = TimesheetUtils.formatSeconds((int) this.timesheet.getWorkSeconds()).replace(":", ".");
          otString = TimesheetUtils.formatSeconds((int) this.timesheet.getOvertimeSeconds()).replace(":", ".");
          totalString = TimesheetUtils.formatSeconds((int) this.timesheet.getTotalWorkSeconds()).replace(":", ".");
        }

        // Summary blocks, separated by blank lines: day and row counts, hours, pay amounts,
        // expense and mileage, then VAT and the billed amount, each as label, delimiter, value.
        pw.print('\n');
        pw.print(daysLabel);
        pw.print(delimiter);
        pw.print(String.valueOf(this.timesheet.getDayCount()));
        pw.print('\n');
        pw.print(rowsLabel);
        pw.print(delimiter);
        pw.print(String.valueOf(this.timesheet.getRowCount()));
        pw.print('\n');
        pw.print('\n');
        pw.print(hoursLabel);
        pw.print(delimiter);
        pw.print(workedString);
        pw.print('\n');
        pw.print(otLabel);
        pw.print(delimiter);
        pw.print(otString);
        pw.print('\n');
        pw.print(totalWorkedLabel);
        pw.print(delimiter);
        pw.print(totalString);
        pw.print('\n');
        pw.print('\n');
        pw.print(normalLabel);
        pw.print(delimiter);
        pw.print(TimesheetUtils.formatAmount(this.timesheet.getNormalAmount()));
        pw.print('\n');
        pw.print(overtimeLabel);
        pw.print(delimiter);
        pw.print(TimesheetUtils.formatAmount(this.timesheet.getOvertimeAmount()));
        pw.print('\n');
        pw.print(totalLabel);
        pw.print(delimiter);
        pw.print(TimesheetUtils.formatAmount(this.timesheet.getTotalAmount()));
        pw.print('\n');
        pw.print('\n');
        pw.print(expenseLabel);
        pw.print(delimiter);
        pw.print(TimesheetUtils.formatAmount(this.timesheet.getExpense()));
        pw.print('\n');
        pw.print(mileageDistanceLabel);
        pw.print(delimiter);
        pw.print(TimesheetUtils.formatAmount(this.timesheet.getMileageDistance()));
        pw.print('\n');
        pw.print(mileageLabel);
        pw.print(delimiter);
        pw.print(TimesheetUtils.formatAmount(this.timesheet.getMileageAmount()));
        pw.print('\n');
        pw.print('\n');
        pw.print(vatLabel);
        pw.print(delimiter);
        // VAT is printed as the raw value, without formatAmount.
        pw.print(String.valueOf(this.timesheet.getVat()));
        pw.print('\n');
        pw.print(totalVatLabel);
        pw.print(delimiter);
        pw.print(TimesheetUtils.formatAmount(this.timesheet.getTotalVat()));
        pw.print('\n');
        pw.print(billedLabel);
        pw.print(delimiter);
        pw.print(TimesheetUtils.formatAmount(this.timesheet.getBilledAmount()));
        pw.print('\n');

        // The writer is flushed and closed only on this success path.
        pw.flush();
        pw.close();

        TimesheetUtils.showShortToast(this.context, R.string.export);

      } catch (IOException e) {
        // Any IOException is logged and reported by toast; the file may already hold a partial
        // export.
        Log.e("Csv", e.getMessage(), e);
        TimesheetUtils.showShortToast(this.context, R.string.csv_error);
      }
    } else {
      TimesheetUtils.showShortToast(this.context, R.string.no_sdcard);
    }
  }

  /**
   * Sends CSV file via email
   */
  public void emailCsv() {
    // Email address, subject and body default to empty strings when not set.
    String csvEmail = PreferenceManager.getDefaultSharedPreferences(this.context).getString(
        this.context.getString(R.string.key_email_preference), "");
    String subject = PreferenceManager.getDefaultSharedPreferences(this.context).getString(
        this.context.getString(R.string.key_subject_preference), "");
    String emailBody = PreferenceManager.getDefaultSharedPreferences(this.context).getString(
        this.context.getString(R.string.key_body_preference), "");
    String companyName = PreferenceManager.getDefaultSharedPreferences(this.context).getString(
        this.context.getString(R.string.key_company_preference),
        this.context.getText(R.string.company).toString());
    if (companyName.length() == 0) {
      companyName = this.context.getText(R.string.company).toString();
    }
    String emailSubject = this.context.getText(R.string.csv_subject).toString();
    String csvSubject = "";

    // An empty custom subject falls back to the built-in subject text. For example, subject
    // "Hours", company "Demo" and period label "P" give "Hours Demo P".
    if (subject.length() == 0) {
      csvSubject = emailSubject + " " + companyName + " " + this.timesheet.getPeriodLabel();
    } else {
      csvSubject = subject + " " + companyName + " " + this.timesheet.getPeriodLabel();
    }

    // The file is not regenerated here, so the attachment is whatever the last exportCsv call
    // wrote, even if the period has since changed.
    String file = getCsvFile();
    File csvFile = new File(file);

    if (csvFile.exists()) {
      ArrayList<Uri> files = new ArrayList<Uri>();
      files.add(Uri.fromFile(csvFile));

      Intent emailIntent;
      // A send-multiple intent carrying a one-element URI list; the chooser lets the user pick
      // which app sends it.
      emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE).setFlags(
          Intent.FLAG_ACTIVITY_CLEAR_TOP);
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { csvEmail });
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, csvSubject);
      emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);
      emailIntent.setType("application/octet-stream");
      emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

      this.context.startActivity(Intent.createChooser(emailIntent,
          this.context.getText(R.string.csv_send)));

    } else {
      TimesheetUtils.showShortToast(this.context, R.string.no_csv_file);
    }
  }

  /**
   * @return Name of the csv file
   */
  private String getCsvFile() {
    // The directory is created on demand. The fixed name means each export replaces the single
    // Timesheet.csv in that folder.
    File folder = BackupFiles.getDirectory(this.context);
    if (!folder.exists()) {
      folder.mkdirs();
    }
    return folder + "/" + "Timesheet" + ".csv";
  }
}
