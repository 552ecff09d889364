package com.melvarel.timesheet.filter;

/**
 * Names of the criteria a QueryFilter holds; FilterDialog passes them as plain strings.
 */
public class FilterKind {
    public static final String PROJECT = "project";
    public static final String TASK = "task";
}
