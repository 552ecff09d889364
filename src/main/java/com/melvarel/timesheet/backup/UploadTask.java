/*
 * Exports the database to a named backup file and, when requested, copies it to Dropbox. The name,
 * minus its .dmp extension, is reported as the result.
 */
package com.melvarel.timesheet.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.melvarel.timesheet.backup.BackupFiles;

import java.io.IOException;

public class UploadTask extends AbstractTransferTask {

    private final boolean upload;

    /**
     * With no dialog there is no progress text and no error popup, so failures are only logged.
     */
    public UploadTask(Context context, boolean upload) {
        super(context);
        this.upload = upload;
    }

    public UploadTask(Context context, ProgressDialog dialog, boolean upload) {
        super(context, dialog);
        this.upload = upload;
    }

    /**
     * Exports the data and optionally uploads the file in AsyncTask
     */
    @Override
    protected Object performTask(Context context, String... params) throws PackageManager.NameNotFoundException, IOException {
        BackupFiles.exportDatabase(context, params[0]);
        if ( upload ) {
            upload(context, params[0]);
        }
        return params[0];
    }

    @Override
    protected String describeResult(Object result) {
        String filename = String.valueOf(result);
        // For example, "backup.dmp" is shown as "backup". On failure the exception's string form
        // is used, with any ".dmp" removed the same way.
        return filename.replace(".dmp", "");
    }

}
