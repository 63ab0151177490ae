package app.view;

/**
 * Possible directions for writing
 */

public enum  TextDirection {
  /**
   * Only these two directions exist; there is no automatic value.
   */
  LTR, // From left to right
  RTL  // From right to left
}
