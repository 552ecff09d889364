/*
 * Callback that AbstractTransferTask calls on the UI thread once a transfer succeeds.
 */
package com.melvarel.timesheet.backup;

public interface OnTransferDoneListener {

    public void onDone();

}
