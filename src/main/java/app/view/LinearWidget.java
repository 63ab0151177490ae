/*
 * Linear container item whose layout is chosen by the background attribute: "box", "cornered", or
 * anything else, with "none" as the default. It can switch to horizontal orientation and sets
 * corner radius, stroke and fill colour on DrawMe layouts. A scrollable instance is wrapped in a
 * scroll layout that is shared per thread. Defaults are full width and content height.
 */
package app.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rafakob.drawme.DrawMeLinearLayout;

import action.ParamMap;
import ir.sybevio.root.R;
import app.registry.FeatureList;
import layout2.Dimension;
import layout2.Spacing;
import layout2.SpacingValue;

public class LinearWidget extends LayoutView {

  private static final Dimension fullSize = Dimension.of("full");
  private static final Dimension contentSize = Dimension.of("content");

  private boolean scrollable;
  private boolean horizontal;

  /**
   * One ScrollLayout per thread, filling width and height, returned by getWrapper to every
   * scrollable LinearWidget on that thread.
   */
  private static final ThreadLocal<LayoutView> scrollLayoutHolder = new ThreadLocal<LayoutView>() {
    @Override
    protected LayoutView initialValue() {
      return new ScrollLayout(ParamMap.create().with("width", "full").with("height", "full"));
    }
  };

  public LinearWidget(ParamMap attributes) {
    this(attributes, UniversalView.ViewType.LAYOUT);
  }

  public LinearWidget(ParamMap attributes, ViewType viewType) {
    super(attributes, "layout", viewType);
    // Replaces whatever children collection the superclass constructor set up with a fresh
    // FeatureList.
    this.children = new FeatureList();
    if (background == null)
      background = "none";
  }

  private static final Spacing padding10 = new Spacing(10, 10, 10, 10);
  private static final SpacingValue margin4 = new SpacingValue(4, 4, 4, 4);

  @Override
  public SpacingValue getPadding() {
    SpacingValue result = super.getPadding();

    // The 4-unit fallback padding applies only to the "box" layout and only when no padding was
    // resolved.
    if (result == null && getLayoutResId() == R.layout.universal_linear)
      result = margin4;
    
    return result;
  }

  @Override
  protected void readAttributes(ParamMap attributes) {
    super.readAttributes(attributes);
    this.scrollable = getBooleanOr("scrollable", scrollable);
    this.horizontal = getBooleanOr("horizontal", horizontal);
  }

  @Override
  public int getLayoutResId() {
    return "box".equals(background) ? R.layout.universal_linear : "cornered".equals(background)
       ? R.layout.universal_linear_inline_bg : R.layout.universal_linear_nobg;
  }

  @Override
  public void applyViewSettings(View view) {
    super.applyViewSettings(view);

    // The cast is unconditional, so the view passed in must be a ViewGroup.
    ViewGroup layout = (ViewGroup) view;
    if (view instanceof LinearLayout) {
      if (this.horizontal) {
        ((LinearLayout) view).setOrientation(LinearLayout.HORIZONTAL);
        ((LinearLayout) view).setVerticalGravity(Gravity.CENTER);
      }
    }

    Integer color = getFillColor();
    if (view instanceof DrawMeLinearLayout) {
      if (color != null)
        ((DrawMeLinearLayout) view).setBackColor(color);

      DrawMeLinearLayout drawizoLayout = (DrawMeLinearLayout) view;
      if (hasValue("radius"))
        drawizoLayout.setRadius(getIntOr("radius", 0));

      if (hasValue("stroke")) {
        // The stroke is parsed as dp and converted to pixels; a value that cannot be parsed leaves
        // the stroke unchanged.
        Integer stroke = Dimension.parseDp(getAttributeValue("stroke"));
        if (stroke != null)
          drawizoLayout.setStroke(Dimension.dpToPx(stroke));
      }
      if (hasValue("stroke-color")) {
        Integer colorStroke = null;
        try {
          // An invalid colour string leaves the stroke colour unchanged.
          colorStroke = Color.parseColor(getAttributeValue("stroke-color"));
        }
        catch (Exception ignored) { colorStroke = null; }
        if (colorStroke != null)
          drawizoLayout.setStrokeColor(colorStroke);
      }

    }
    else if (color != null) {
      // For layouts other than DrawMe, the fill colour works only when the background is a
      // GradientDrawable; any other background is skipped quietly.
      try {
        ((GradientDrawable) layout.getBackground()).setColor(color);
      } catch (Exception ignored) { }
    }
  }

  @Override
  public LinearWidget copy() {
    LinearWidget result = new LinearWidget(getAttributes());
    copyInto(result);
    return result;
  }

  protected void copyInto(LinearWidget other) {
    super.copyInto(other);
    other.scrollable = scrollable;
    other.horizontal = horizontal;
  }

  @Override
  public Spacing getDefaultMargin() {
    // The "cornered" layout gets 10 on every side; the other layouts use the inherited margin.
    if (getLayoutResId() == R.layout.universal_linear_inline_bg)
      return padding10;
    return super.getDefaultMargin();
  }

  @Override
  public LayoutView getWrapper() {
    return this.scrollable ? scrollLayoutHolder.get() : super.getWrapper();
  }

  public boolean isScrollable() {
    return this.scrollable;
  }

  @Override
  protected Dimension getDefaultHeight() {
    return contentSize;
  }

  @Override
  protected Dimension getDefaultWidth() {
    return fullSize;
  }
}
