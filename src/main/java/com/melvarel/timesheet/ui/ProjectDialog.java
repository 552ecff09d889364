/*
 * Entity editor dialog specialised to Project records.
 */
package com.melvarel.timesheet.ui;

import com.melvarel.timesheet.model.Project;

public class ProjectDialog extends MyEntityDialog<Project> {
    public ProjectDialog() {
        super(Project.class);
    }
}
