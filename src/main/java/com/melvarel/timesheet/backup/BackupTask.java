/*
 * Lists backup names on a worker thread and hands them to a listener on the UI thread. searchFiles
 * reads the local backups, but when the Dropbox preference is on it replaces that list with the
 * .dmp names found in Dropbox, minus the extension. Any exception is logged and stored, leaving
 * the result null. showResult then dismisses the dialog and shows an error popup instead of
 * calling the listener. The dialog is dismissed unconditionally, so it must not be null.
 */
package com.melvarel.timesheet.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.backup.BackupFiles;
import com.melvarel.timesheet.preference.TimesheetPreferences;
import com.melvarel.timesheet.ui.PopupDialog;

import java.util.List;

public class BackupTask extends AsyncTask<String, Void, String[]> {

    private Exception error = null;
    private OnFilesFoundListener listener;

    protected final Context context;
    protected final ProgressDialog dialog;

    public BackupTask(Context context, ProgressDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    public void setListener(OnFilesFoundListener listener) {
        this.listener = listener;
    }

    protected String[] searchFiles(String... params) {
        // Stays null if the local listing throws, and keeps the local list if only the Dropbox
        // listing throws.
        String[] filenames = null;
        try {
            filenames = BackupFiles.listBackupFiles(context);
            // With the cloud copy on, a restore downloads the backup first, so the cloud's
            // backups are listed.
            if ( TimesheetPreferences.isDropboxUploadEnabled(context) ) {
                List<String> names = new DropboxManager(context).listDumpFiles();
                // Keeps the descending name order of listDumpFiles; for example, "backup.dmp"
                // becomes "backup", which DropboxManager.downloadFile later extends with ".dmp"
                // again.
                filenames = new String[names.size()];
                for ( int i = 0; i < filenames.length; i++ ) {
                    filenames[i] = names.get(i).replace(".dmp", "");
                }
            }
        } catch ( Exception e ) {
            Log.e("FileSearch", e.getMessage(), e);
            error = e;
        }
        return filenames;
    }

    protected void showResult(String[] result) {
        // Dismissed before the popup or the listener runs, so neither is shown over the progress
        // dialog.
        dialog.dismiss();
        String message = "";
        int title;
        if ( error != null ) {
            title = R.string.ui_backup_error;
            // The error popup shows only the exception's message text.
            message = error.getMessage();
        } else {
            title = R.string.ui_backup_ok;
        }
        if ( listener != null && error == null ) {
            listener.onFilesFound(result);
        }
        if ( error != null ) {
            PopupDialog popup = new PopupDialog(context);
            popup.setTitle(title);
            popup.setMessage(message);
            popup.show();
        }
    }

    @Override
    protected String[] doInBackground(String... strings) {
        return searchFiles(strings);
    }

    @Override
    protected void onPostExecute(String[] strings) {
        showResult(strings);
    }

}
