package com.melvarel.timesheet.model;

import javax.store.EntityName;

/**
 * A row of the task table.
 */
@EntityName("task")
public class Task extends ListItem {
}
