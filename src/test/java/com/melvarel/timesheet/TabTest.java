/*
 * Starts the Tab launcher and checks that its three tabs open TimeList, ProjectList and
 * ReportList. It also checks that with an account present the application ends up unlicensed and
 * unpaid, and that the first-run dialog shows the paid startup text. A shadow of TabActivity makes
 * getTabHost return the host inside the inflated layout, so the tab specs can be read by tag. The
 * visible texts of the tab indicators and the dialog are printed, and the dialog is drawn with
 * native graphics into target/tab.png.
 */
package com.melvarel.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.TabActivity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/** The launcher starts Tab; also the README's start command, which prints and pictures it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TabTest.LayoutTabActivity.class)
public class TabTest {

	/** The host's TabActivity hands back a tab host outside the layout; a device gives the layout's. */
	@Implements(TabActivity.class)
	public static class LayoutTabActivity extends ShadowActivityGroup {
		/**
		 * The real TabActivity behind this shadow, whose own view tree is searched.
		 */
		@RealObject
		private TabActivity activity;

		@Implementation
		protected TabHost getTabHost() {
			// Looks up the framework tab host id in the activity's content, so the specs read
			// below are the ones the layout's host holds.
			return (TabHost) activity.findViewById(android.R.id.tabhost);
		}
	}

	@Test
	public void startShowsThreeTabsFirstRunDialogAndRefusedLicence() throws Exception {
		// an account, so that the licence check runs against its stand-in
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("user@example.com", "com.google"));
		Tab tab = Robolectric.buildActivity(Tab.class).setup().get();

		// Parallel arrays: tab i is found by the string of titles[i] as its tag and must launch
		// the class tabs[i].
		Class<?>[] tabs = { TimeList.class, ProjectList.class, ReportList.class };
		int[] titles = { R.string.tab1, R.string.tab2, R.string.tab3 };
		StringBuilder screen = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			TabHost.TabSpec spec = shadowOf(tab.getTabHost()).getSpecByTag(tab.getString(titles[i]));
			assertEquals(tabs[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
			collectText(shadowOf(spec).getIndicatorAsView(), screen);
		}
		Timesheet timesheet = (Timesheet) tab.getApplication();
		assertTrue(timesheet.isUnlicensed());
		assertFalse(timesheet.isLicensed());
		assertFalse(timesheet.isPaid());
		// The latest dialog created during setup is the first-run dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TextView text = (TextView) dialog.findViewById(R.id.scroll_text);
		assertEquals(tab.getText(R.string.startup_text_paid).toString(), text.getText().toString());

		collectText(dialog.getWindow().getDecorView(), screen);
		System.out.println("Visible text of the first screen:\n" + screen);
		View root = dialog.getWindow().getDecorView();
		// Width is fixed at 480 px while height may grow up to 800, so the bitmap takes the
		// dialog's measured height.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		// Math.max keeps the bitmap at least 1 px high, because createBitmap rejects a zero
		// height.
		Bitmap bitmap = Bitmap.createBitmap(480, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The relative path resolves against the test run's working directory, and
		// FileOutputStream throws if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/tab.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Walks the tree depth first and appends each shown, non-empty TextView's text on its own
	 * line. Only the view's own visibility is checked, so text inside a hidden parent is still
	 * gathered.
	 */
	private static void collectText(View view, StringBuilder out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
