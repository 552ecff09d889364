package com.melvarel.timesheet.model;

import javax.store.EntityName;

/**
 * A row of the project table, id and title only.
 */
@EntityName("project")
public class Project extends ListItem {
}
