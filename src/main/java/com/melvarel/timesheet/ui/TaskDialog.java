/*
 * Entity editor dialog specialised to Task records.
 */
package com.melvarel.timesheet.ui;

import com.melvarel.timesheet.model.Task;

public class TaskDialog extends MyEntityDialog<Task> {
    public TaskDialog() {
        super(Task.class);
    }
}
