package com.melvarel.timesheet;

/**
 * Helper class for trans form database entry to a label
 */
public class IdLabel {
  private long id = 0;
  private String label = "";
  /**
   * Stays 0 until setPosition is called.
   */
  private long position = 0;

  /**
   * @param id
   *          Database id
   * @param label
   *          Label to display
   */
  public IdLabel(final long id, final String label) {
    this.id = id;
    this.label = label;
  }

  /**
   * @param position
   *          The current position
   */
  public void setPosition(final long position) {
    this.position = position;
  }

  /**
   * @return The current position
   */
  public long getPosition() {
    return this.position;
  }

  /**
   * @return Database id
   */
  public long getId() {
    return this.id;
  }

  /**
   * @return String to display
   */
  @Override
  public String toString() {
    // List adapters show the label, because toString returns it instead of the id.
    return this.label;
  }
}
