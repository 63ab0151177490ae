/*
 * Horizontal rule item with a fixed 4dp height and a fixed default margin from the
 * universal_horizontal_line layout.
 */
package app.view;

import action.ParamMap;
import ir.sybevio.root.R;
import layout2.Dimension;
import layout2.Spacing;

public class LineWidget extends UniversalView {

  private static final Dimension spacing = Dimension.of("4dp");
  private static final Spacing padding2 = new Spacing(4, 2, 4, 2);

  public LineWidget(ParamMap attributes) {
    super(attributes, null, "hr", ViewType.HORIZONTAL_LINE);
    // Set after the superclass constructor has run, so this height replaces whatever height the
    // attributes gave.
    this.height = spacing;
  }

  @Override
  public UniversalView copy() {
    LineWidget result = new LineWidget(getAttributes());
    copyInto(result);
    return result;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.universal_horizontal_line;
  }

  protected void copyInto(LineWidget other) {
    super.copyInto(other);
  }

  @Override
  public Spacing getDefaultMargin() {
    // Shared constant returned for every line in place of the LayoutView default.
    return padding2;
  }
}
