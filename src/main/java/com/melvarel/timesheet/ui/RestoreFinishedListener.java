/*
 * Callback run when a restore started from RestoreDialog finishes.
 */
package com.melvarel.timesheet.ui;

public interface RestoreFinishedListener {
    public void onRestoreFinished();
}
