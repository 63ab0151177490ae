/*
 * Relative-layout container item using universal_relative.
 */
package app.view;

import android.view.View;

import action.ParamMap;
import ir.sybevio.root.R;

/**
 * All behaviour is inherited from LayoutView, and applyViewSettings only delegates to it.
 */
public class RelativeWidget extends LayoutView {

  @Override
  public RelativeWidget copy() {
    RelativeWidget result = new RelativeWidget(getAttributes());
    copyInto(result);
    return result;
  }

  public RelativeWidget(ParamMap attributes) {
    super(attributes, "layout", ViewType.RELATIVE);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.universal_relative;
  }

  @Override
  public void applyViewSettings(View view) {
    super.applyViewSettings(view);
  }

  protected void copyInto(RelativeWidget other) {
    super.copyInto(other);
  }
}
