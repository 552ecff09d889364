/*
 * Lets the user pick one backup by name from a single-choice list and restore it. Tapping a row
 * records its name. The positive button, if a name is recorded, shows a modal progress dialog and
 * runs an ImportTask on that backup. The optional completion listener is called when the task
 * reports it is done.
 */
package com.melvarel.timesheet.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.TimesheetUtils;
import com.melvarel.timesheet.backup.ImportTask;
import com.melvarel.timesheet.backup.OnTransferDoneListener;

public class RestoreDialog extends AlertDialog {

    Context context;
    ArrayAdapter<String> adapter;
    private String[] backupNames;
    private String selectedBackup;
    private RestoreFinishedListener completionListener;

    public RestoreDialog(Context context, String[] backupNames) {
        super(context, TimesheetUtils.getDialogThemeResource(context));
        this.context = context;
        this.backupNames = backupNames;
        setInverseBackgroundForced(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ListView lv = new ListView(context);
        lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        lv.setId(android.R.id.text1);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the latest tap counts. The field stays null until a row is tapped, and
                // while it is null the start button does nothing.
                RestoreDialog.this.selectedBackup = adapter.getItem(position);
            }
        });

        adapter = new ArrayAdapter<String>(context, R.layout.simple_list_item_single_choice, backupNames);
        lv.setAdapter(adapter);

        setView(lv);
        setTitle(R.string.select_restore);
        setCancelable(true);
        setIcon(0);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.ui_restore_start), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (selectedBackup != null) {
                    // An indeterminate progress dialog with no title, handed to the ImportTask.
                    ProgressDialog progress = ProgressDialog.show(context, null,
                            context.getString(R.string.ui_import_in_progress), true);

                    ImportTask importTask = new ImportTask(context, progress, true);
                    importTask.setListener(new OnTransferDoneListener() {
                        public void onDone() {
                            // The listener field is read when the task finishes, so a listener set
                            // after the restore started still receives the call.
                            if (completionListener != null) {
                                completionListener.onRestoreFinished();
                            }
                        }
                    });
                    // The selected backup name is the task's only argument.
                    importTask.execute(new String[]{selectedBackup});
                    // Cleared so that pressing start again runs nothing until another row is
                    // tapped.
                    selectedBackup = null;
                }
            }

        });
        // The list, title and button are all configured before super.onCreate lays out the dialog.
        super.onCreate(savedInstanceState);
    }

    public void setCompletionListener(RestoreFinishedListener completionListener) {
        this.completionListener = completionListener;
    }

}
