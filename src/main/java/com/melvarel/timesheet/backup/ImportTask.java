/*
 * Restores a backup by name, optionally fetching it from Dropbox first, and returns the name as
 * the result.
 */
package com.melvarel.timesheet.backup;

import android.app.ProgressDialog;
import android.content.Context;

import com.melvarel.timesheet.backup.BackupFiles;

/**
 * Download and import file using AsyncTask
 */
public class ImportTask extends AbstractTransferTask {

    private final boolean download;

    public ImportTask(Context context, ProgressDialog dialog, boolean download) {
        super(context, dialog);
        this.download = download;
    }

    /**
     * Optionally downloads the file, then imports it in AsyncTask
     */
    @Override
    protected Object performTask(Context context, String... params) throws Exception {
        if ( download ) {
            // Downloads before the import, so the import reads the freshly fetched copy.
            download(context, params[0]);
        }
        BackupFiles.importDatabase(context, params[0]);
        return params[0];
    }

    @Override
    protected String describeResult(Object result) {
        // On failure the result is the exception, so the message is the exception's string form.
        return String.valueOf(result);
    }

}
