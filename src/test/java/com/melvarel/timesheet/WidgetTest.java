package com.melvarel.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvarel.timesheet.widget.WidgetConfigure;
import com.melvarel.timesheet.widget.WidgetProvider_2x1;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

/** Home-screen widgets, placed by the host, configured, refreshed by the report and deleted. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	/**
	 * A spinner tells its listener of a selection when it changes, at layout, as on a device; the
	 * host's default calls the listener on every setSelection, even the listener's own.
	 */
	@BeforeClass
	public static void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void hostSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private final Timesheet app = (Timesheet) RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/** A project at rate 20 with 19 % VAT, worked from 08:00 to leave this year; the report is computed. */
	private void computeReport(String leave) {
		long project = ProjectStore.add(new ProjectRecord("Acme", "20", 0, null, null, 0, "19", null, null, null));
		ProjectStore.insert(new TimeRecord(TimesheetUtils.getCurrentYear() + "-01-15", "08:00", leave,
				"0", null, null, null, null, project, 0));
		ReportList.calculate(app, app);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host binds a 2x1 widget and starts its configuration screen. */
	private ActivityController<WidgetConfigure> configure(int widgetId) {
		widgets.bindAppWidgetId(widgetId, new ComponentName(app, WidgetProvider_2x1.class));
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		ActivityController<WidgetConfigure> controller = Robolectric.buildActivity(WidgetConfigure.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private String text(int widgetId, int viewId) {
		return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	@Test
	public void reportThenDefaultConfigurationShowsBilledAmountUnderAccountName() {
		computeReport("09:30");
		Activity activity = configure(7).get();
		activity.findViewById(R.id.save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(activity.isFinishing());
		// 1.5 h at 20 = 30.00, with 19 % VAT 35.70 billed; no project filter names the widget "all"
		assertEquals(app.getString(R.string.filter_all), text(7, R.id.txtWidgetAccountname));
		assertEquals("35.70", text(7, R.id.txtWidgetAccountbalance));
		View name = widgets.getViewFor(7).findViewById(R.id.txtWidgetAccountname);
		View balance = widgets.getViewFor(7).findViewById(R.id.txtWidgetAccountbalance);
		assertEquals(name.getParent(), balance.getParent());
		ViewGroup lines = (ViewGroup) name.getParent();
		assertTrue(lines.indexOfChild(name) < lines.indexOfChild(balance));
	}

	@Test
	public void unpaidChoiceOfAnotherEntryIsRefusedToDefaultWithPaidToast() {
		Activity activity = configure(8).get();
		Spinner spinner = (Spinner) activity.findViewById(R.id.widget_selection);
		assertEquals(11, spinner.getSelectedItemPosition());
		assertEquals(12, spinner.getCount());

		spinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, spinner.getSelectedItemPosition());
		assertEquals(app.getString(R.string.paid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidTimeBalanceFollowsTimeFormatOnRefreshAndDeletionClearsSettings() {
		app.setPaid(true);
		computeReport("09:30");
		ActivityController<WidgetConfigure> controller = configure(9);
		Activity activity = controller.get();
		Spinner spinner = (Spinner) activity.findViewById(R.id.widget_selection);
		spinner.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// leaving the screen and coming back keeps the screen and the choice
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, spinner.getSelectedItemPosition());
		activity.findViewById(R.id.save).performClick();
		// worked hours as HH:mm by default
		assertEquals("01:30", text(9, R.id.txtWidgetAccountbalance));

		// decimal hours by the setting, once the next report refreshes the widget
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.key_time_format_preference), true).commit();
		computeReport("08:45");
		assertEquals("2.25", text(9, R.id.txtWidgetAccountbalance));

		// the host deletes the widget: its settings go
		SharedPreferences prefs = app.getSharedPreferences("widgetPreference", 0);
		assertTrue(prefs.contains("widget_selection_9"));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(new ComponentName(app, WidgetProvider_2x1.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.contains("widget_selection_9"));
		assertFalse(prefs.contains("widget_transparent_9"));
		assertFalse(prefs.contains("widget_9"));
	}
}
