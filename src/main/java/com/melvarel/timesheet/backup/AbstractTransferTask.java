/*
 * Base AsyncTask for backup transfers. doInBackground calls runInBackground, which runs the
 * subclass's performTask on the worker thread; any exception is caught, returned as the result and
 * also stored in error. Subclasses call upload and download from performTask; these contact
 * Dropbox only when its upload preference is on and report progress to the optional dialog.
 * onPostExecute then dismisses the dialog, calls the listener only on success, and shows an error
 * popup only when a dialog was given.
 */
package com.melvarel.timesheet.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.preference.TimesheetPreferences;
import com.melvarel.timesheet.backup.BackupFiles;
import com.melvarel.timesheet.ui.PopupDialog;

import java.io.File;

public abstract class AbstractTransferTask extends AsyncTask<String, String, Object> {

    protected final Context context;
    protected ProgressDialog dialog = null;
    /**
     * Written in runInBackground and read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned; it is the only success flag the completion step checks.
     */
    private Exception error = null;
    private OnTransferDoneListener listener;

    public AbstractTransferTask(Context context) {
        this.context = context;
    }

    public AbstractTransferTask(Context context, ProgressDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    public void setListener(OnTransferDoneListener listener) {
        this.listener = listener;
    }

    abstract protected String describeResult(Object result);

    /**
     * Never throws: a failure becomes the result value, so describeResult receives either the
     * subclass's result or the exception.
     */
    protected Object runInBackground(String... params) {
        Object result = null;
        try {
            result = performTask(context, params);
        } catch ( Exception e ) {
            result = e;
            Log.e("ImportExportAsyncTask", e.getMessage(), e);
            error = e;
        }
        return result;
    }

    abstract protected Object performTask(Context context, String... params) throws Exception;

    /**
     * Expects the export to have already written the local file, since it uploads whatever
     * BackupFiles.getFile resolves for this name.
     */
    protected void upload(Context context, String filename) {
        if ( TimesheetPreferences.isDropboxUploadEnabled(context) ) {
            publishProgress(context.getString(R.string.ui_uploading_file));
            DropboxManager dbxManager = new DropboxManager(context);
            // local backup file
            File backupFile = BackupFiles.getFile(context, filename);
            // upload file to Dropbox
            dbxManager.uploadFile(backupFile);
        }
    }

    /**
     * The directory is created even when Dropbox is off. Creating it first matters because the
     * download opens a FileOutputStream there, which fails if the parent directory is missing.
     */
    protected void download(Context context, String filename) throws Exception {
        // create directory structure if needed
        BackupFiles.getDirectory(context).mkdirs();
        if ( TimesheetPreferences.isDropboxUploadEnabled(context) ) {
            publishProgress(context.getString(R.string.ui_downloading_file));
            DropboxManager dbxManager = new DropboxManager(context);
            // local backup file
            File backupFile = BackupFiles.getFile(context, filename);
            // download file from Dropbox
            dbxManager.downloadFile(backupFile);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        updateProgress(values);
    }

    /**
     * Only values[0] is shown, because the helpers above publish a single message each time.
     */
    protected void updateProgress(String... values) {
        super.onProgressUpdate(values);
        if ( dialog != null ) {
            dialog.setMessage(values[0]);
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        return runInBackground(params);
    }

    /**
     * Dismisses the progress dialog, notifies the listener on success
     * and shows an alert dialog if the task failed
     */
    @Override
    protected void onPostExecute(Object o) {
        if ( dialog != null ) {
            dialog.dismiss();
        }
        // Both the title and the message are computed on every completion, but they are used only
        // in the error popup below.
        int title = error != null ? R.string.ui_backup_error : R.string.ui_backup_ok;
        String message = describeResult(o);
        if ( listener != null && error == null ) {
            listener.onDone();
        }
        // Without a dialog, as with UploadTask's short constructor, a failure is only logged and
        // no popup appears.
        if ( error != null && dialog != null ) {
            PopupDialog popup = new PopupDialog(context);
            popup.setTitle(title);
            popup.setMessage(message);
            popup.show();
        }
    }

}
