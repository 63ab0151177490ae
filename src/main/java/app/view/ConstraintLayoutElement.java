package app.view;

import android.view.View;
import android.view.ViewGroup;

import action.ParamMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import ir.sybevio.root.R;
import layout2.Dimension;

public class ConstraintLayoutElement extends LayoutView {

  public ConstraintLayoutElement(ParamMap attrs) {
    super(attrs, "layoutpro", ViewType.CONSTRAINT);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.universal_constraint;
  }

  @Override
  public ConstraintLayoutElement copy() {
    ConstraintLayoutElement layout = new ConstraintLayoutElement(getAttributes());
    this.copyInto(layout);
    return layout;
  }

  protected void copyInto(ConstraintLayoutElement element) {
    super.copyInto(element);
  }

  // This method sets up the initial constraints of an added element inside this layout
  @Override
  public void onChildAdded(UniversalView parent, LayoutView child) {
    super.onChildAdded(parent, child);
    // Without a child, the parent element is itself the view being constrained.
    UniversalView subject = child != null ? child : parent;
    if (subject == null)
      return;
    View childView = subject.getView();
    // Only views already placed in a ConstraintLayout get constraints; anything else is left as
    // is.
    if (childView == null || !(childView.getLayoutParams() instanceof ConstraintLayout.LayoutParams))
      return;
    else {
      if (this.getView() == null)
        return;
    }
    ConstraintLayout layout = (ConstraintLayout) this.getView();
    Dimension width = parent.getWidth();
    boolean widthPercent = (width != null && width.isPercent());
    ConstraintLayout.LayoutParams childParams = (ConstraintLayout.LayoutParams) childView.getLayoutParams();
    ViewGroup.LayoutParams parentParams;
    if (widthPercent) {
      // Adjust the width to 0 if the view is a percent , must match constraint
      childParams.width = 0;
      childView.setLayoutParams(childParams);
      if (child != null) {
        // In this case the parent view has to match its container
        View masterView = parent.getView(); // This must be a view
        // With a percent width, the wrapping parent view is widened to MATCH_PARENT so the
        // percentage has full width to refer to.
        parentParams = masterView.getLayoutParams();
        parentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        masterView.setLayoutParams(parentParams);
      }
    }
    // Check if the position of the control must be set
    Alignment alignment = parent.getAlignment();
    if (alignment == null)
      alignment = Alignment.NONE;
    int childID = childView.getId(); // Id of the view must be set
    ConstraintSet set = new ConstraintSet();
    set.clone(layout);
    if (widthPercent) {
      // The default width 2 means a percent width; the value is expressed in
      // hundreds so it is divided into a ratio
      set.constrainDefaultWidth(childID, 2);
      // The width percent is stored as a number in hundreds, so 50 becomes 0.5.
      final float width_perc = width.getPercent() / 100.0f;
      set.constrainPercentWidth(childID, width_perc);
      // A percent-wide view with no alignment is placed at the left.
      if (alignment == Alignment.NONE)
        alignment = Alignment.LEFT;
    }
    // Now setup the basic constraints of this object:
    // left and right sides are bound to the container
    set.connect(childID, 1, 0, 1);
    set.connect(childID, 2, 0, 2);
    // The top side is bound to the container
    set.connect(childID, 3, 0, 3);
    // The bottom side is bound too, so the view doesn't go out of the view area
    set.connect(childID, 4, 0, 4);
    // Now depending on the required alignment we have to layout
    switch (alignment) {
      // RIGHT passes 1, CENTER 0.5, LEFT and NONE 0. TOP and BOTTOM pass nothing and keep only the
      // four connections.
      case RIGHT: { // Align the view to right screen
        set.setHorizontalBias(childID, 1f);
        break;
      }
      case CENTER: {
        set.setHorizontalBias(childID, 0.5f);
        break;
      }
      case LEFT:
      case NONE: {
        set.setHorizontalBias(childID, 0f);
        break;
      }
    }
    // Now set the constraints to layout
    set.applyTo(layout);
  }
}
