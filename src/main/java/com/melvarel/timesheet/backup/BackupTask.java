package com.melvarel.timesheet.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.backup.BackupFiles;
import com.melvarel.timesheet.preference.TimesheetPreferences;
import com.melvarel.timesheet.ui.PopupDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Lists backup files on the worker thread and hands them to the listener on the UI thread.
 */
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

    /**
     * params are ignored. On failure the exception is kept in error and null is returned, so
     * showResult() must check error before using the array.
     */
    protected String[] searchFiles(String... params) {
        String[] filenames = null;
        try {
            filenames = BackupFiles.listBackupFiles(context);
            // With the cloud copy on, backups found only in the cloud are listed too (newest first).
            if ( TimesheetPreferences.isDropboxUploadEnabled(context) ) {
                TreeSet<String> names = new TreeSet<String>(Collections.reverseOrder());
                names.addAll(Arrays.asList(filenames));
                for ( String name : new DropboxManager(context).listDumpFiles() ) {
                    names.add(name.substring(0, name.length() - ".dmp".length()));
                }
                filenames = names.toArray(new String[names.size()]);
            }
        } catch ( Exception e ) {
            Log.e("FileSearch", e.getMessage(), e);
            error = e;
        }
        return filenames;
    }

    protected void showResult(String[] result) {
        // dialog must be non-null here, unlike in AbstractTransferTask.
        dialog.dismiss();
        String message = "";
        int title;
        if ( error != null ) {
            title = R.string.ui_backup_error;
            message = error.getMessage();
        } else {
            title = R.string.ui_backup_ok;
        }
        // The listener is only called on success; failures show a popup with the exception message
        // instead.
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
