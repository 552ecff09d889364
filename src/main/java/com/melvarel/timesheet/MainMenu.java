/*
 * Static handlers to which the tabs pass their options-menu callbacks. onCreateOptionsMenu
 * inflates the shared menu resource, and onOptionsItemSelected dispatches on the item id to
 * dialogs, activities, exports and background tasks. onActivityResult applies a filter result from
 * the dialog started here. cloudLogin is static state shared between the handler that starts a
 * cloud login and onResume, so the login is completed by whichever tab resumes first. reload
 * refreshes the calling screen after a view-mode change or a restore.
 */
package com.melvarel.timesheet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lib.licensing.billing.BillingListener;
import com.lib.licensing.billing.BillingManager;
import com.melvarel.timesheet.backup.BackupFiles;
import com.melvarel.timesheet.backup.BackupTask;
import com.melvarel.timesheet.backup.DropboxManager;
import com.melvarel.timesheet.backup.OnFilesFoundListener;
import com.melvarel.timesheet.backup.UploadTask;
import com.melvarel.timesheet.preference.SettingsActivity;
import com.melvarel.timesheet.ui.AboutDialog;
import com.melvarel.timesheet.ui.AbstractMyEntityListActivity;
import com.melvarel.timesheet.ui.FilterDialog;
import com.melvarel.timesheet.ui.HelpDialog;
import com.melvarel.timesheet.ui.RestoreDialog;
import com.melvarel.timesheet.ui.RestoreFinishedListener;

/**
 * The options menu of the three tabs.
 */
public class MainMenu {

	/**
	 * Differs from the codes 1 and 2 that TabListActivity uses for its editors, so
	 * onActivityResult ignores editor results.
	 */
	static final int FILTER_REQUEST = 100;

	/** The cloud manager whose login is under way, completed when a tab resumes. */
	private static DropboxManager cloudLogin;

	public static boolean onCreateOptionsMenu(Activity activity, Menu menu) {
		activity.getMenuInflater().inflate(R.menu.menu_options, menu);
		return true;
	}

	public static boolean onOptionsItemSelected(final Activity activity, MenuItem item) {
		final Timesheet timesheet = (Timesheet) activity.getApplication();
		int id = item.getItemId();
		if (id == R.id.menu_view_mode) {
			// The current view mode is preselected; choosing one stores it, closes the dialog and
			// reloads the screen.
			new AlertDialog.Builder(activity).setSingleChoiceItems(R.array.view_modes, timesheet.getViewMode(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							timesheet.setViewMode(which);
							dialog.dismiss();
							reload(activity);
						}
					}).show();
		} else if (id == R.id.menu_filter) {
			Intent intent = new Intent(activity, FilterDialog.class);
			// The last filter result is passed back in so the dialog opens on the current filter.
			if (timesheet.getExtras() != null) {
				intent.putExtras(timesheet.getExtras());
			}
			activity.startActivityForResult(intent, FILTER_REQUEST);
		} else if (id == R.id.menu_export_csv || id == R.id.menu_mail_csv) {
			// Recalculating first puts the current filter clauses and totals on timesheet before
			// the exporter reads them.
			ReportList.calculate(activity, timesheet);
			CsvExporter exporter = new CsvExporter(activity, ProjectStore.getAdapter(), timesheet);
			if (id == R.id.menu_export_csv) {
				exporter.exportCsv();
			} else {
				exporter.emailCsv();
			}
		} else if (id == R.id.menu_tasks) {
			activity.startActivity(new Intent(activity, TaskListActivity.class));
		} else if (id == R.id.menu_backup) {
			// The boolean makes the progress dialog indeterminate; the dialog goes to the task
			// along with the backup path.
			ProgressDialog progress = ProgressDialog.show(activity, null,
					activity.getString(R.string.ui_backup_in_progress), true);
			new UploadTask(activity, progress, true).execute(BackupFiles.getBackupPath(activity));
		} else if (id == R.id.menu_restore) {
			BackupTask task = new BackupTask(activity, ProgressDialog.show(activity, null,
					activity.getString(R.string.ui_search_in_progress), true));
			// The listener is set before execute, so the names found reach the restore dialog, and
			// a finished restore reloads the screen.
			task.setListener(new OnFilesFoundListener() {
				public void onFilesFound(String[] names) {
					RestoreDialog dialog = new RestoreDialog(activity, names);
					dialog.setCompletionListener(new RestoreFinishedListener() {
						public void onRestoreFinished() {
							reload(activity);
						}
					});
					dialog.show();
				}
			});
			task.execute();
		} else if (id == R.id.menu_cloud_link) {
			// Kept so that onResume, after the login screen returns, can complete this login.
			cloudLogin = new DropboxManager(activity);
			cloudLogin.startLogin();
		} else if (id == R.id.menu_cloud_unlink) {
			new DropboxManager(activity).logout();
		} else if (id == R.id.menu_settings) {
			activity.startActivity(new Intent(activity, SettingsActivity.class));
		} else if (id == R.id.menu_help) {
			new HelpDialog(activity).show();
		} else if (id == R.id.menu_about) {
			new AboutDialog(activity).show();
		} else if (id == R.id.menu_bug_report) {
			TimesheetUtils.sendBugReport(activity, activity.getString(R.string.bug_report_email),
					TimesheetUtils.getAppNameWithVersion(activity), TimesheetUtils.buildDeviceReport(activity));
		} else if (id == R.id.menu_buy) {
			(Tab.instance != null ? Tab.instance.billingManager : startBilling(activity)).purchasePro();
		} else {
			// False lets the activity fall back to its superclass handling.
			return false;
		}
		return true;
	}

	/** Applies a filter result; the caller reloads its list. */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Only a cancelled result is skipped; any other code, including 1 for clearing, goes on to
		// applyFilter.
		if (requestCode == FILTER_REQUEST && resultCode != Activity.RESULT_CANCELED) {
			ReportList.applyFilter(activity, (Timesheet) activity.getApplication(), resultCode, data);
		}
	}

	/** Stores the cloud token when the login started from the menu returns. */
	public static void onResume() {
		// Cleared after completing so later resumes do not complete the same login again.
		if (cloudLogin != null) {
			cloudLogin.completeLogin();
			cloudLogin = null;
		}
	}

	private static void reload(Activity activity) {
		// List tabs reload their cursor, the report tab is recreated so it computes and shows its
		// totals again, and other activities are left unchanged.
		if (activity instanceof AbstractMyEntityListActivity) {
			((AbstractMyEntityListActivity) activity).reload();
		} else if (activity instanceof ReportList) {
			activity.recreate();
		}
	}

	/** Creates the billing manager whose answers set the paid state, and starts its check. */
	public static BillingManager startBilling(Activity activity) {
		final Timesheet timesheet = (Timesheet) activity.getApplication();
		BillingManager billing = new BillingManager(activity, "YOUR_BASE64_PUBLIC_KEY", "pro");
		// Both positive answers set the paid flag, and a not-pro answer clears it.
		billing.addListener(new BillingListener() {
			public void onProDetected() {
				timesheet.setPaid(true);
			}

			public void onNotPro() {
				timesheet.setPaid(false);
			}

			public void onPurchased() {
				timesheet.setPaid(true);
			}
		});
		// The listener is added before the check starts.
		billing.checkBilling2();
		// Returned so the caller can start a purchase on it.
		return billing;
	}
}
