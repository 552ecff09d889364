/*
 * Callback through which BackupTask passes the found backup names on the UI thread.
 */
package com.melvarel.timesheet.backup;

public interface OnFilesFoundListener {

    public void onFilesFound(String[] files);

}
