/*
 * Checks the report's totals against hand-worked figures for four billing kinds: Alpha by total,
 * Beta per day with daily overtime, Weekly per week with weekly overtime, and Flat at a flat rate
 * per recorded day. A shared fixture commits the year preference and then stores projects and
 * entries through ProjectStore. One test opens ReportList and reads its text. The other runs the
 * static applyFilter and calculate with a project filter and reads the Timesheet totals.
 */
package com.melvarel.timesheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.melvarel.timesheet.filter.FilterKind;
import com.melvarel.timesheet.filter.QueryFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The report tab's totals. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	/**
	 * Year 2024, Sunday-first weeks 13 (Mar 24-30) and 14 (Mar 31-Apr 6). Alpha is billed by total at
	 * 20 with 19 % VAT; Beta per day at 30, over 08:00 at 45. Returns the two project ids.
	 */
	static long[] twoProjectsTwoWeeks() {
		// The year preference is committed first, so the report's period is 2024 and every entry
		// below falls inside it.
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(context.getString(R.string.key_year_preference), "2024").commit();
		// Alpha's 4 h + 7 h = 11 h at 20 give 220, which bears 19 % VAT of 41.80. Beta's 10 h and
		// 6 h days split into 14 h normal at 30 and 2 h over 08:00 at 45.
		long alpha = ProjectStore.add(new ProjectRecord("Alpha", "20", 0, "", "", -1, "19", "", "", ""));
		long beta = ProjectStore.add(new ProjectRecord("Beta", "30", 1, "08:00", "45", -1, "", "", "", ""));
		entry("2024-03-25", "08:00", "12:30", "30", alpha);	// 4 h
		entry("2024-03-26", "08:00", "18:00", "0", beta);	// 8 h + 2 h OT
		entry("2024-04-01", "09:00", "17:00", "60", alpha);	// 7 h
		entry("2024-04-02", "07:00", "13:00", "0", beta);	// 6 h
		return new long[] { alpha, beta };
	}

	static void entry(String date, String arrive, String leave, String pause, long project) {
		ProjectStore.insert(new TimeRecord(date, arrive, leave, pause, "", "", "c " + date, "", project, 0));
	}

	@Test
	public void reportShowsHandComputedTotals() {
		twoProjectsTwoWeeks();
		ReportList report = Robolectric.buildActivity(ReportList.class).setup().get();
		String text = ((TextView) report.findViewById(R.id.report_text)).getText().toString();
		assertEquals("2024", ((TextView) report.findViewById(R.id.report_period)).getText().toString());
		// Worked 4+8+7+6 = 25 h (90000 s, as saved for the widgets) plus 2 h overtime. Normal 220
		// + 420 = 640, overtime 2 × 45 = 90. VAT falls on Alpha only, so billed is 730 + 41.80 =
		// 771.80. No target is set, so the difference is zero.
		assertEquals("Worked: 25:00\nOvertime: 02:00\nTotal hours: 27:00\n"
				+ "Normal amount: 640.00\nOvertime amount: 90.00\nTotal amount: 730.00\n"
				+ "Expenses: 0.00\nMileage: 0.00\nMileage amount: 0.00\nVAT rate: All\n"
				+ "Total VAT: 41.80\nBilled: 771.80\nDays: 4\nRows: 4\nDifference to target: 00:00", text);
		// saved for the widgets, which are asked to refresh
		assertEquals(90000, ((Timesheet) TimesheetUtils.loadObject(report)).getWorkSeconds(), 0);
		// The first broadcast the application sent is the widget refresh.
		assertEquals("com.melvarel.timesheet.WIDGET_REFRESH",
				shadowOf(report.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	/** Totals of one project for the year, as the report computes them with a project filter. */
	private static Timesheet calculate(long project) {
		// The returned Timesheet is the application object itself, so each call overwrites the
		// previous totals; callers read them before calling again.
		Context context = RuntimeEnvironment.getApplication();
		Intent data = new Intent().putExtra("radioSelection", -1);
		QueryFilter filter = QueryFilter.empty();
		filter.addCriterion(QueryFilter.Criterion.equalTo(FilterKind.PROJECT, String.valueOf(project)));
		filter.saveToIntent(data);
		Timesheet timesheet = (Timesheet) context;
		// The filter is applied with RESULT_OK, as a confirmed filter screen returns it, and only
		// then does calculate fill in the totals.
		ReportList.applyFilter(context, timesheet, Activity.RESULT_OK, data);
		ReportList.calculate(context, timesheet);
		return timesheet;
	}

	@Test
	public void dailyWeeklyFlatRateAndTargetRules() {
		long[] ids = twoProjectsTwoWeeks();
		// Beta: a day over 08:00 from two entries, and a day of exactly 08:00
		entry("2024-05-06", "08:00", "13:00", "0", ids[1]);
		entry("2024-05-06", "14:00", "18:00", "0", ids[1]);
		entry("2024-05-07", "09:00", "17:00", "0", ids[1]);
		Timesheet t = calculate(ids[1]);
		// Normal 8 + 6 + 8 + 8 = 30 h at 30 = 900. Overtime 2 + 1 = 3 h at 45 = 135.
		assertEquals(30 * 3600, t.getWorkSeconds(), 0);
		assertEquals(3 * 3600, t.getOvertimeSeconds(), 0);
		assertEquals(900, t.getNormalAmount(), 0.001);
		assertEquals(135, t.getOvertimeAmount(), 0.001);

		// weekly over 10:00 with an 08:00 target per day; the last week runs into 2025
		long weekly = ProjectStore.add(new ProjectRecord("Weekly", "10", 2, "10:00", "15", -1, "", "", "08:00", ""));
		// Week 13 holds 6 h + 6 h = 12 h, 2 h over the weekly 10:00. The 7 h on December 30 lies
		// in the Sunday-first week of Dec 29 to Jan 4 and stays under the limit.
		entry("2024-03-25", "08:00", "14:00", "0", weekly);
		entry("2024-03-27", "08:00", "14:00", "0", weekly);
		entry("2024-12-30", "08:00", "15:00", "0", weekly);
		t = calculate(weekly);
		// Normal 10 + 7 = 17 h at 10 = 170, overtime 2 h at 15 = 30. The target is 3 recorded days
		// × 8 h = 24 h, against 19 h worked, giving −5 h.
		assertEquals(17 * 3600, t.getWorkSeconds(), 0);
		assertEquals(2 * 3600, t.getOvertimeSeconds(), 0);
		assertEquals(170, t.getNormalAmount(), 0.001);
		assertEquals(30, t.getOvertimeAmount(), 0.001);
		assertEquals(-5 * 3600, t.getTargetDifferenceSeconds(), 0);

		// flat 150 a recorded day with 10 % VAT and an 08:00 target
		long flat = ProjectStore.add(new ProjectRecord("Flat", "150", 3, "", "", -1, "10", "", "08:00", ""));
		entry("2024-03-25", "08:00", "10:00", "0", flat);
		entry("2024-03-25", "11:00", "12:00", "0", flat);
		entry("2024-04-02", "09:00", "12:00", "0", flat);
		t = calculate(flat);
		// Two recorded days: 2 × 150 = 300, plus 10 % VAT = 30, billed 330. The target of 2 × 8 h
		// = 16 h against 6 h gives −10 h. The VAT rate comes back as the decimal string 10.0.
		assertEquals(6 * 3600, t.getWorkSeconds(), 0);
		assertEquals(300, t.getTotalAmount(), 0.001);
		assertEquals(30, t.getTotalVat(), 0.001);
		assertEquals(330, t.getBilledAmount(), 0.001);
		assertEquals(-10 * 3600, t.getTargetDifferenceSeconds(), 0);
		assertEquals("10.0", t.getVat());
	}
}
