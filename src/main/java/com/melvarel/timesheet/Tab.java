/*
 * Hosts the app's three-tab main screen (time list, projects, reports) and runs startup work
 * around it: a license check when a Google account exists, billing setup, a start dialog shown
 * until confirmed and a prompt when the calendar year changes. The start-dialog marker and the
 * year live in the private "timesheetPreference" store. loadPreferences reads them on create and
 * resume, onPause writes them back, and the dialog handlers update them. License outcomes are
 * recorded on the inherited timesheet object, which the start dialog reads to pick its text. On
 * destroy it backs up and uploads the database if the backup setting is on and the screen is
 * portrait, then releases the license checker and billing manager.
 */
package com.melvarel.timesheet;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.lib.licensing.billing.BillingManager;
import com.licensing.client.check.LicenseCallback;
import com.licensing.client.check.LicenseChecker;
import com.melvarel.timesheet.backup.BackupFiles;
import com.melvarel.timesheet.preference.DefaultRegionProvider;
import com.melvarel.timesheet.preference.TimesheetPreferences;
import com.melvarel.timesheet.backup.OnTransferDoneListener;
import com.melvarel.timesheet.backup.UploadTask;

import java.util.Calendar;

public class Tab extends AbstractTabActivity implements ServiceConnection {
	public static int selectedTab = -1;
	/**
	 * Set to the most recently created Tab in onCreate.
	 */
	public static Tab instance = null;
	public static boolean dialogShown = false;

	private TabHost tabHost;
	private LicenseChecker licenseChecker;
	BillingManager billingManager;
	/**
	 * Stays -1 until a stored value is loaded; any value up to 57 makes the start dialog show, and
	 * its OK button sets 58.
	 */
	private int showStartDialog = -1;
	/**
	 * -1 means no year has been stored yet; checkYearChanged replaces it with the current calendar
	 * year.
	 */
	private int year = -1;
	/**
	 * Refreshed from the default preferences each time backupIfEnabled runs.
	 */
	private boolean backupEnable = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TimesheetUtils.applyLocale(getBaseContext());
		setTheme(TimesheetUtils.getThemeResource(this));
		setContentView(R.layout.tabs_main);
		instance = this;
		// Without a Google account the license check is skipped, and the app is marked unlicensed
		// straight away with a toast.
		boolean synced = TimesheetUtils.hasGoogleAccount(this);
		if (synced) {
			licenseChecker = new LicenseChecker(getApplicationContext(),
					"YOUR_BASE64_PUBLIC_KEY", DbConstants.keyBytes);
			// Each outcome sets licensed and unlicensed as opposite flags on timesheet; the start
			// dialog later chooses its text from isUnlicensed.
			licenseChecker.setCallback(new LicenseCallback() {

				@Override
				public void onLicensed() {
					timesheet.setLicensed(true);
					timesheet.setUnlicensed(false);
				}

				@Override
				public void onError() {
					timesheet.setLicensed(true);
					timesheet.setUnlicensed(false);
				}

				@Override
				public void onNotLicensed() {
					timesheet.setLicensed(false);
					timesheet.setUnlicensed(true);
				}

			});
			licenseChecker.check();
		} else {
			timesheet.setLicensed(false);
			timesheet.setUnlicensed(true);
			TimesheetUtils.showShortToast(this, R.string.ui_not_synced);
		}

		TimesheetUtils.relaxStrictMode();

		// Kept in a field so onDestroy can dispose it.
		billingManager = MainMenu.startBilling(this);

		// Must run before both dialog checks, which read the showStartDialog and year fields it
		// fills.
		loadPreferences();

		showStartDialogIfNeeded();

		showYearDialogIfNeeded();

		TimesheetPreferences.applyRegionDefaults(getApplicationContext(),
				new DefaultRegionProvider(getApplicationContext()));

		// Must come before any use of tabHost, because addTab and the divider call dereference
		// that field.
		setupTabHost();
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
		// Tabs appear in the order they are added: time list, projects, then reports.
		addTab(new TextView(this), (String) getText(R.string.tab1),
				new Intent(this, TimeList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		addTab(new TextView(this), (String) getText(R.string.tab2),
				new Intent(this, ProjectList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		addTab(new TextView(this), (String) getText(R.string.tab3),
				new Intent(this, ReportList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	private void loadPreferences() {
		SharedPreferences mySharedPreferences = getSharedPreferences("timesheetPreference",
				MODE_PRIVATE);

		// A missing key keeps the current field value, so on first run both fields stay -1.
		showStartDialog = mySharedPreferences.getInt("showStartDialog", showStartDialog);
		year = mySharedPreferences.getInt("year", year);
	}

	// The start dialog is shown until it has been confirmed once (value 58).
	private void showStartDialogIfNeeded() {
		// For example, on first run the value is -1, which is at most 57, so dialog 0 shows; once
		// OK has saved 58 it no longer appears.
		if (showStartDialog <= 57) {
			showDialog(0);
		}
	}

	private void setupTabHost() {
		tabHost = getTabHost();
		tabHost.setup();
	}

	private void addTab(View v, String str, Intent intent) {
		// The label string is both the indicator text and the tab tag passed to newTabSpec.
		View tabview = createTabIndicator(tabHost.getContext(), str);

		TabHost.TabSpec ts = tabHost.newTabSpec(str).setIndicator(tabview).setContent(intent);

		tabHost.addTab(ts);
	}

	private static View createTabIndicator(Context context, String str) {
		// The indicator is inflated from tabs_bg with no parent, and the label goes into its
		// tabsText view.
		View tabview = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) tabview.findViewById(R.id.tabsText);
		tv.setText(str);
		return tabview;
	}

	private void backupIfEnabled() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to false when the backup checkbox has never been set.
		backupEnable = sharedPref.getBoolean(getString(R.string.key_checkbox_backup_preference),
				false);
		if (backupEnable) {
			try {

				// An export failure is only logged and toasted; the upload below still runs with
				// the same backup path.
				BackupFiles.exportDatabase(getApplicationContext(),
						BackupFiles.getBackupPath(getApplicationContext()));
				TimesheetUtils.showShortToast(getApplicationContext(), R.string.backup_ok);
			} catch (Exception e) {
				Log.e("Tab", e.getMessage(), e);
				TimesheetUtils.showShortToast(getApplicationContext(), R.string.ui_backup_error);
			}

			UploadTask uploadTask = new UploadTask(this, true);
			uploadTask.setListener(new OnTransferDoneListener() {

				@Override
				public void onDone() {
				}
			});
			uploadTask.execute(new String[] { BackupFiles.getBackupPath(getApplicationContext()) });

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The version is appended to the titles of dialogs 0 and 2.
		String version = TimesheetUtils.getAppVersionName(this);

		final Dialog dialog;
		switch (id) {
		case 0:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.scroll_dialog);
			dialog.setTitle(getText(R.string.app) + " " + version);
			dialog.setCancelable(true);

			final Button okButton = (Button) dialog.findViewById(R.id.ok_button);
			okButton.setText(getText(R.string.ok));
			TextView scrollText = (TextView) dialog.findViewById(R.id.scroll_text);
			// Unlicensed users get startup_text_paid; everyone else gets startup_text_free.
			if (timesheet.isUnlicensed()) {
				scrollText.setText(R.string.startup_text_paid);
			} else {
				scrollText.setText(getText(R.string.startup_text_free));

			}
			scrollText = (TextView) dialog.findViewById(R.id.bottom_scroll_text);
			scrollText.setText(R.string.bottom_startup_text);

			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (v == okButton) {
						showStartDialog = 58;
						// Saved right away rather than waiting for onPause.
						savePreference("showStartDialog", showStartDialog);
						dialog.dismiss();
					}
				}
			});

			dialog.show();
			break;
		case 1:
			String yearQuestionText = getText(R.string.ui_dialog_year_message).toString();
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.popup_two_dialog);
			dialog.setTitle(getText(R.string.ui_dialog_year_title));
			// Not cancelable, so the user must answer Yes or No.
			dialog.setCancelable(false);
			TextView popupText = (TextView) dialog.findViewById(R.id.popup_text);
			popupText.setText(yearQuestionText);
			final Button yesDialogButton = (Button) dialog.findViewById(R.id.ok_button);
			yesDialogButton.setText(getText(R.string.ui_dialog_yes));

			final Button cancelYearDialogButton = (Button) dialog.findViewById(R.id.cancel_button);
			cancelYearDialogButton.setText(getText(R.string.ui_dialog_no));
			yesDialogButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (v == yesDialogButton) {
						SharedPreferences sharedPref = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = sharedPref.edit();
						// Yes copies the year field, which checkYearChanged has already updated,
						// as a string into the default preferences; No leaves that setting
						// unchanged.
						editor.putString(getString(R.string.key_year_preference),
								Integer.toString(year));
						editor.commit();
						dialog.dismiss();
					}
				}
			});
			cancelYearDialogButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (v == cancelYearDialogButton) {
						dialog.dismiss();
					}
				}
			});
			dialog.show();
			break;
		case 2:
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.popup_two_dialog);
			dialog.setTitle(getText(R.string.dont_allow) + " " + version);
			// Not cancelable; both buttons finish the activity, and the buy button first opens the
			// buy_link URL.
			dialog.setCancelable(false);
			popupText = (TextView) dialog.findViewById(R.id.popup_text);
			popupText.setText(getText(R.string.market_hint));
			final Button buyButton = (Button) dialog.findViewById(R.id.ok_button);
			buyButton.setText(getText(R.string.buy_app));
			final Button exitButton = (Button) dialog.findViewById(R.id.cancel_button);
			exitButton.setText(getText(R.string.license_exit));
			buyButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (v == buyButton) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.buy_link)));
						startActivity(intent);
						finish();
					}
				}
			});
			exitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (v == exitButton) {
						finish();
					}
				}
			});
			dialog.show();
			break;
		default:
			dialog = null;
		}
		// The dialogs are already shown above; only old platforms get them handed back.
		if(Build.VERSION.SDK_INT > 7){
			return null;
		}else{
			return dialog;
		}
	}

	/**
	 * Writes one int to the same "timesheetPreference" store that loadPreferences reads, and
	 * commits it synchronously.
	 */
	private void savePreference(String paramName, int value) {
		SharedPreferences mySharedPreferences = getSharedPreferences("timesheetPreference",
				MODE_PRIVATE);
		SharedPreferences.Editor myEditor = mySharedPreferences.edit();
		myEditor.putInt(paramName, value);
		myEditor.commit();
	}

	@Override
	protected void onResume() {
		// Reloading before super.onResume refreshes showStartDialog and year from whatever was
		// saved while the activity was paused.
		loadPreferences();
		super.onResume();
	}

	@Override
	protected void onPause() {
		SharedPreferences mySharedPreferences = getSharedPreferences("timesheetPreference",
				MODE_PRIVATE);
		SharedPreferences.Editor myEditor = mySharedPreferences.edit();

		myEditor.putInt("showStartDialog", showStartDialog);
		// The first-run marker is written only once, while getProgramFirstRun still returns -1.
		if (TimesheetPreferences.getProgramFirstRun(getApplicationContext()) == -1) {
			TimesheetPreferences.saveProgramFirstRun(getApplicationContext());
		}
		myEditor.putInt("year", year);
		myEditor.commit();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The backup runs only when the activity is destroyed in portrait orientation; destruction
		// in landscape skips it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			backupIfEnabled();
		}
		// Null when no Google account was found in onCreate.
		if (licenseChecker != null) {
			licenseChecker.destroy();
		}
		billingManager.dispose();
		super.onDestroy();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	private void showYearDialogIfNeeded() {
		boolean yearChanged = checkYearChanged();
		if (yearChanged) {
			showDialog(1);
		}
	}

	private boolean checkYearChanged() {
		// If year is -1 (nothing stored), it takes the current year and returns false, so no
		// dialog shows. If the stored year differs, the field and the store are updated, the
		// newYear flag is set and it returns true, so dialog 1 shows. If they are equal, it
		// returns false.
		int newYear = Calendar.getInstance().get(Calendar.YEAR);
		if (year == -1) {
			year = newYear;
			return false;
		}
		boolean result;
		if (year != newYear) {
			year = newYear;
			SharedPreferences mySharedPreferences = getSharedPreferences("timesheetPreference",
					MODE_PRIVATE);
			SharedPreferences.Editor myEditor = mySharedPreferences.edit();
			myEditor.putInt("year", year);
			myEditor.putBoolean("newYear", true);
			myEditor.commit();
			result = true;
		} else {
			result = false;
		}
		return result;
	}


}
