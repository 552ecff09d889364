package com.melvarel.timesheet;

/**
 * Constants for database purpose
 */
public final class DbConstants {
  /**
   * Twenty bytes, all zero.
   */
  public static final byte[] keyBytes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
      0, 0, 0, 0, 0 };
  /**
   * The existing tables
   */
  public static final String[] tableNames = new String[] { "project", "time", "task" };
}
