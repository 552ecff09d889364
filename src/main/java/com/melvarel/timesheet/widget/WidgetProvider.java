/*
 * Draws the timesheet home screen widget as RemoteViews and keeps it current. Update broadcasts
 * and the app's WIDGET_REFRESH action rebuild every widget of the concrete subclass from the
 * per-widget keys WidgetConfigure saved, and deletion clears those keys. Each build picks the
 * layout from the provider info and the transparency flag, loads the stored Timesheet, and fills
 * in the account name and one balance chosen by the saved index. When the saved selection is below
 * -1, an error layout is drawn instead.
 */
package com.melvarel.timesheet.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.Tab;
import com.melvarel.timesheet.Timesheet;
import com.melvarel.timesheet.TimesheetUtils;

/**
 * Abstract: only subclasses are instantiated, and getClass() in onReceive resolves to the
 * subclass, limiting refreshes to its widgets.
 */
public abstract class WidgetProvider extends AppWidgetProvider {

	/**
	 * Updates the widget with the provided selection.
	 */
	static void updateWidget(Context context, AppWidgetManager appWidgetManager,
			int appWidgetId, long selection) {
		RemoteViews views = buildViews(context,
				appWidgetManager, appWidgetId, selection);
		if (views != null) {
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	/**
	 * Updates this widget using whatever selection has been saved in the
	 * preferences.
	 */
	static void updateWidgetFromPrefs(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews views = buildViewsFromPrefs(context, appWidgetManager, appWidgetId);
		if (views != null) {
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}


	static RemoteViews buildViews(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, long selection) {
		// getAppWidgetInfo returns null for an unknown id, which leaves the small layout and skips
		// the transparency flag.
		AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
		int layoutResId = R.layout.widget_small; //default to small
		if (appWidgetInfo != null) {
			layoutResId = appWidgetInfo.initialLayout;
		}

		final SharedPreferences prefs = context
				.getSharedPreferences("widgetPreference", Context.MODE_PRIVATE);
		boolean transparent = prefs.getBoolean("widget_transparent_" + appWidgetId, false);
		// Example: a widget whose provider info names widget_large, with widget_transparent_ set,
		// gets widget_large_transparent; any other layout with the flag gets
		// widget_small_transparent.
		if (transparent && appWidgetInfo != null) {
			if (appWidgetInfo.initialLayout == R.layout.widget_large) {
				layoutResId = R.layout.widget_large_transparent;
			} else {
				layoutResId = R.layout.widget_small_transparent;
			}
		}

		Timesheet timesheet = null;
		// A load failure leaves timesheet null, so the widget keeps the layout's own texts while
		// the click handlers are still set.
		try {
			timesheet = (Timesheet) TimesheetUtils.loadObject(context);
		} catch (Exception e) {
		}
		// Request code 0 and flags 0 give the same PendingIntent for every widget;
		// FLAG_ACTIVITY_CLEAR_TOP returns to an existing Tab instead of stacking another.
		PendingIntent activityIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, Tab.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
				0);
		RemoteViews widgetView = new RemoteViews(context.getPackageName(),
				layoutResId);
		/* Open the app when the icon or the texts are clicked */
		widgetView.setOnClickPendingIntent(R.id.imgWidgetIcon, activityIntent);
		widgetView.setOnClickPendingIntent(R.id.txtWidgetAccountname, activityIntent);
		widgetView.setOnClickPendingIntent(R.id.txtWidgetAccountbalance, activityIntent);

		if (timesheet != null) {

			widgetView.setTextViewText(R.id.txtWidgetAccountname,
					timesheet.getAccountName());

			SharedPreferences prefMgr = PreferenceManager
					.getDefaultSharedPreferences(context);
			// The first four balances honour this setting (true: formatAmount, false:
			// formatSeconds); the others always use formatAmount.
			final boolean decimalHours = prefMgr
					.getBoolean(
							context.getString(R.string.key_time_format_preference),
							false);
			// Reads the index saved from the configuration spinner. Without one it defaults to 11,
			// the billed amount, and any index outside 0 to 11 also shows the billed amount.
			// Example: a stored 3 shows the target difference, through formatAmount of the hours
			// when decimalHours is true and formatSeconds of the seconds cast to int otherwise.
			switch ((int) prefs.getLong("widget_selection_" + appWidgetId, 11l)) {
			case 0:
				if (decimalHours) {
					widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
							TimesheetUtils.formatAmount(timesheet.getWorkHours()));
				} else {
					widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
							TimesheetUtils.formatSeconds((int) timesheet.getWorkSeconds()));
				}
				break;
			case 1:
				if (decimalHours) {
					widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
							TimesheetUtils.formatAmount(timesheet.getOvertimeHours()));
				} else {
					widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
							TimesheetUtils.formatSeconds((int) timesheet.getOvertimeSeconds()));
				}
				break;
			case 2:
				if (decimalHours) {
					widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
							TimesheetUtils.formatAmount(timesheet.getTotalWorkHours()));
				} else {
					widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
							TimesheetUtils.formatSeconds((int) timesheet.getTotalWorkSeconds()));
				}
				break;
			case 3:
				if (decimalHours) {
					widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
							TimesheetUtils.formatAmount(timesheet.getTargetDifferenceHours()));
				} else {
					widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
							TimesheetUtils.formatSeconds((int) timesheet.getTargetDifferenceSeconds()));
				}
				break;
			case 4:
				widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
						TimesheetUtils.formatAmount(timesheet.getNormalAmount()));
				break;
			case 5:
				widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
						TimesheetUtils.formatAmount(timesheet.getOvertimeAmount()));
				break;
			case 6:
				widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
						TimesheetUtils.formatAmount(timesheet.getTotalAmount()));
				break;
			case 7:
				widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
						TimesheetUtils.formatAmount(timesheet.getExpense()));
				break;
			case 8:
				widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
						TimesheetUtils.formatAmount(timesheet.getMileageDistance()));
				break;
			case 9:
				widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
						TimesheetUtils.formatAmount(timesheet.getMileageAmount()));
				break;
			case 10:
				widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
						TimesheetUtils.formatAmount(timesheet.getTotalVat()));
				break;
			case 11:
				widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
						TimesheetUtils.formatAmount(timesheet.getBilledAmount()));
				break;
			default:
				widgetView.setTextViewText(R.id.txtWidgetAccountbalance,
						TimesheetUtils.formatAmount(timesheet.getBilledAmount()));
				break;
			}
		}
		return widgetView;
	}

	static RemoteViews buildViewsFromPrefs(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		long selection = WidgetConfigure.loadSelection(context, appWidgetId);
		// loadSelection returns 0 when nothing is saved, so only a stored value below -1 leads to
		// the error views.
		if (selection < -1) {
			return buildErrorViews(context, appWidgetManager, appWidgetId);
		}

		return buildViews(context, appWidgetManager, appWidgetId, selection);
	}

	/**
	 * Uses the same layout choice as buildViews, but blanks the account name, shows the
	 * widget_error text and the large icon, and makes frmWarning visible; no click handlers are
	 * set.
	 */
	static RemoteViews buildErrorViews(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		AppWidgetProviderInfo appWidgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetId);
		int layoutResId = R.layout.widget_small; //default to small
		if (appWidgetInfo != null) {
			layoutResId = appWidgetInfo.initialLayout;
		}

		final SharedPreferences prefs = context
				.getSharedPreferences("widgetPreference", Context.MODE_PRIVATE);
		boolean transparent = prefs.getBoolean("widget_transparent_" + appWidgetId, false);
		if (transparent && appWidgetInfo != null) {
			if (appWidgetInfo.initialLayout == R.layout.widget_large) {
				layoutResId = R.layout.widget_large_transparent;
			} else {
				layoutResId = R.layout.widget_small_transparent;
			}
		}

		RemoteViews widgetView = new RemoteViews(context.getPackageName(),
				layoutResId);

		final String defaultAccount = "";
		final CharSequence errorString = context.getText(R.string.widget_error);

		widgetView.setTextViewText(R.id.txtWidgetAccountname, defaultAccount);
		widgetView.setTextViewText(R.id.txtWidgetAccountbalance, errorString);
		widgetView.setImageViewResource(R.id.imgWidgetIcon, R.drawable.widget_icon_large);
		widgetView.setViewVisibility(R.id.frmWarning, View.VISIBLE);

		return widgetView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Deletion is handled here by reading one EXTRA_APPWIDGET_ID from the extras and calling
		// onDeleted only when it is valid; super.onReceive is not called for this action.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				this.onDeleted(context, new int[] { appWidgetId });
			}
		} else {
			// Other actions go to AppWidgetProvider, whose dispatch calls onUpdate for
			// ACTION_APPWIDGET_UPDATE; the refresh below runs in addition to that.
			super.onReceive(context, intent);
		}
		// refresh all widgets of this provider from the saved preferences
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
				|| "com.melvarel.timesheet.WIDGET_REFRESH".equals(action)) {
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			// Only widgets of this provider are refreshed; WIDGET_REFRESH carries no component.
			ComponentName provider = new ComponentName(context, getClass());
			// getAppWidgetIds returns an empty array when no widget of this class is placed, and
			// the loop then does nothing.
			int[] appWidgetIds = mgr.getAppWidgetIds(provider);
			for (int appWidgetId : appWidgetIds) {
				updateWidgetFromPrefs(context, mgr, appWidgetId);
			}
		}
	}


	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Each deleted id loses its selection key as well as its transparency and figure keys, so
		// a later lookup for that id gets the defaults.
		for (int appWidgetId : appWidgetIds) {
			WidgetConfigure.removeSelection(context, appWidgetId);
			WidgetConfigure.removeWidgetPrefs(context, appWidgetId);
		}
	}

}
