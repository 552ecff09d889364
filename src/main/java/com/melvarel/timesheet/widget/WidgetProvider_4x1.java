/*
 * Distinct provider class for the shared widget code; refreshes reach only its own widgets.
 */
package com.melvarel.timesheet.widget;

public class WidgetProvider_4x1 extends WidgetProvider {

}
