/*
 * Configuration screen shown when a home screen widget is placed. It reads the widget id from the
 * launching intent and lets the user pick which figure to show and whether the background is
 * transparent. On save it writes these into the private "widgetPreference" store keyed by widget
 * id, asks WidgetProvider to redraw, and returns RESULT_OK with the id. The static helpers read
 * and clear the same keys for WidgetProvider, which removes them when a widget is deleted.
 */
package com.melvarel.timesheet.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.Timesheet;
import com.melvarel.timesheet.TimesheetUtils;

public class WidgetConfigure extends Activity {

	/**
	 * Stays INVALID_APPWIDGET_ID unless the intent carries EXTRA_APPWIDGET_ID; save writes every
	 * key with this id as its suffix.
	 */
	int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private Spinner selectionSpinner;
	private Timesheet timesheet = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure to load the stored Timesheet is swallowed, falling back to the Application
		// object, which is cast to Timesheet.
		try {
			timesheet = (Timesheet) TimesheetUtils.loadObject(getApplicationContext());
		} catch (Exception e) {
		}
		if (timesheet == null) {
			timesheet = (Timesheet) getApplication();
		}
		// Built once: a window feature requested again after setContentView (on resume) throws.
		// Set first so that leaving the screen any way other than save returns a cancelled result
		// for the widget.
		setResult(RESULT_CANCELED);
		setTheme(TimesheetUtils.getThemeResource(this));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.widget_main);
		final View saveButton = findViewById(R.id.save);
		saveButton.setOnClickListener(saveListener);
		final View cancelButton = findViewById(R.id.discard);
		cancelButton.setOnClickListener(cancelListener);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		} else if (timesheet == null) {
			Log.i("WidgetConfigure", "timesheet is null in widget");
			finish();
		}

		setupSpinner();
	}

	private void setupSpinner() {

		selectionSpinner = (Spinner) findViewById(R.id.widget_selection);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.widget_type, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		selectionSpinner.setAdapter(adapter);
		if (!timesheet.isPaid() || !timesheet.isLicensed()) {
			// Position 11 is the entry WidgetProvider renders as the billed amount, and also its
			// default when no choice is stored; it is preselected here unless the app is both paid
			// and licensed.
			selectionSpinner.setSelection(11);
		}
		selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				// without a paid or unlocked version only the default entry may be chosen
				if (!timesheet.isPaid() && !timesheet.isLicensed()) {
					// Only resets when the position differs from 11, so if setSelection(11)
					// triggers this callback again it stops there without another toast.
					if (selectionSpinner.getSelectedItemPosition() != 11) {
						selectionSpinner.setSelection(11);
						TimesheetUtils.showToastWithDuration(getApplicationContext(), R.string.paid, 20);
					}
				} else {
					selectionSpinner.setSelection(position);
				}

			}

		});
	}

	View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final Context context = WidgetConfigure.this;
			// Stores the timesheet's filter project id as this widget's selection under "widget_"
			// + id; WidgetProvider shows its error views when that value is below -1.
			saveSelection(context, widgetId, timesheet.getFilterProjectId());
			SharedPreferences prefs = context.getSharedPreferences("widgetPreference", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			CheckBox checkBox = (CheckBox) findViewById(R.id.widget_transparent);
			edit.putBoolean("widget_transparent_" + widgetId, checkBox.isChecked());
			Spinner widgetSelection = (Spinner) findViewById(R.id.widget_selection);
			// For an ArrayAdapter the item id equals the position, so WidgetProvider's switch
			// reads it as the index of the figure to show.
			edit.putLong("widget_selection_" + widgetId, widgetSelection.getSelectedItemId());
			// commit() writes synchronously, so the keys are in place before updateWidget below
			// reads them.
			edit.commit();

			// Push widget update with the new settings
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			WidgetProvider.updateWidget(context, appWidgetManager, widgetId, timesheet.getFilterProjectId());

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Quit without doing anything
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	public static void saveSelection(Context context, int appWidgetId,
			long selection) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("widgetPreference", Context.MODE_PRIVATE)
				.edit();
		editor.putLong("widget_" + appWidgetId, selection);
		editor.commit();
	}

	public static void removeSelection(Context context, int appWidgetId) {
		SharedPreferences.Editor editor = context
				.getSharedPreferences("widgetPreference", Context.MODE_PRIVATE)
				.edit();
		editor.remove("widget_" + appWidgetId);
		editor.commit();
	}

	public static long loadSelection(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences("widgetPreference", Context.MODE_PRIVATE);
		// Returns 0 when nothing is stored for this widget, for example before its first save.
		long selection = prefs.getLong("widget_" + appWidgetId, 0);
		return selection;
	}

	/**
	 * Clears only the transparency and figure keys; removeSelection clears the "widget_" key, and
	 * WidgetProvider.onDeleted calls both.
	 */
	public static void removeWidgetPrefs (Context context, int appWidgetId) {
		SharedPreferences.Editor editor = context.getSharedPreferences("widgetPreference", Context.MODE_PRIVATE).edit();
		editor.remove("widget_transparent_" + appWidgetId);
		editor.remove("widget_selection_" + appWidgetId);
		editor.commit();
	}
}
