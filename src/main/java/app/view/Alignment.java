package app.view;

import app.util.StringUtils;

public enum  Alignment {
  RIGHT("right"),
  CENTER("center"),
  LEFT("left"),
  TOP ("top"),
  BOTTOM("bottom"),
  /**
   * NONE has an empty label, so toString() returns "" for it.
   */
  NONE("");

  private final String label;


  private Alignment(String label) {
    this.label = label;
  }

  /**
   * Blank or unknown values give NONE, never null; "Center" and "CENTER" both give CENTER.
   */
  public static Alignment fromString(String value) {
    if (StringUtils.isNotBlank(value)) {
      // The tests are case insensitive ! So we must do some sort of pre-processing
      value = value.toLowerCase();
      for (Alignment alignment : Alignment.values()) {
        if (alignment.label.equals(value))
          return alignment;
      }
    }
    return Alignment.NONE;
  }

  @Override
  public String toString() { return label; }

}
