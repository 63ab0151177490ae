package app.view;

import android.view.View;
import android.widget.CheckBox;

import action.MarkupNode;
import action.ParamMap;
import app.settings.AppSettings;
import app.util.StringUtils;
import ir.sybevio.root.R;
import ir.sybevio.root.liveviews.CheckBoxLive;
import livedata.events.SingleLiveEvent;
import quiz.answer.AlternativeValue;
import quiz.answer.BooleanValue;
import quiz.answer.RuleNode;
import quiz.answer.ValueProvider;

public class CheckBoxElement extends CheckableElement implements ValueProvider, RuleNode {
  // Determine if the value of this element as true is correct
  private boolean correct;
  /**
   * This observer fires on every checked update, including ones pushed from a select-all box.
   */
  private SingleLiveEvent<Object> observer = null;

  public CheckBoxElement(ParamMap params, String name) {
    super(params, name, "check", ViewType.CHECKBOX);
  }

  @Override
  protected void readAttributes(ParamMap attrs) {
    super.readAttributes( attrs );
    this.correct = getBooleanOr( "correct", this.correct );
  }

  @Override
  protected void updateChecked( Boolean newValue) {
    super.updateChecked( newValue );
    if (observer != null) {
      observer.trigger();
    }
  }

  @Override
  public CheckBoxElement copy() {
    CheckBoxElement check = new CheckBoxElement( getAttributes(), null);
    this.copyInto( check );
    return check;
  }

  public enum SelectMode {
    SELECT_ALL
  }
  /**
   * This stays null until getSelectMode() derives it from behaviour; onViewCreated reads the field
   * directly.
   */
  private SelectMode selectMode = null;

  /**
   * Select mode is an attribute , behaviour indicates the value to used to determine mode
   */

  @Override
  public void onViewCreated(View view) {
    // A select-all checkbox passes its state to the other checkboxes of the layout
    if (view instanceof  CheckBox) {
      CheckBox checkBox = (CheckBox) view;
      if (selectMode == SelectMode.SELECT_ALL) {
        RootLayout layout;
        boolean checked;
        try {
          layout = this.getStyle();
          if (layout == null) {
            return;
          }
          checked = checkBox.isChecked();
        } catch (Exception ex) {
          ex.printStackTrace();
          return;
        }
        for (UniversalView item : layout.getNodeIndex().getItems()) {
          // Other select-all boxes are skipped, so one select-all never drives another.
          if ( (item != this) && item instanceof  CheckBoxElement) {
            CheckBoxElement cb = (CheckBoxElement) item;
            if ( cb.getSelectMode() == null) {
              cb.setChecked( checked );
            }
          }
        }
      }
    }
  }

  protected void copyInto(CheckBoxElement element) {
    super.copyCheckable(element);
    element.correct = this.correct;
  }

  @Override
  public void applyViewSettings(View view) {
    super.applyViewSettings( view );
    // The result is unused, but the call caches selectMode, which onViewCreated reads without
    // deriving it.
    SelectMode startMode = getSelectMode();
    if (view instanceof CheckBoxLive) {
      ((CheckBoxLive)view).setContent(this );
    }

  }

  public SelectMode getSelectMode() {
    if (this.selectMode == null) {
      // Matching is case-sensitive. A behaviour that matches neither spelling leaves the field
      // null, so it is checked again on each call.
      if (StringUtils.isNotBlank(this.behaviour)) {
        if ("selectAll".equals(this.behaviour))
          this.selectMode = SelectMode.SELECT_ALL;
        else if ("select-all".equals(this.behaviour))
          this.selectMode = SelectMode.SELECT_ALL;
      }
    }
    return this.selectMode;
  }

  @Override
  public void reset() {
    MarkupNode node = getRoot();
    if (node != null) {
      // A null result counts as wrong.
      boolean correct = StringUtils.orDefault( this.evaluate(), false );
      // The correctness of this node will be validated according to current checking value
      // Set the color according to truth of this answer
      node.setColor( correct ? AppSettings.ThemeColors.getCorrectText() : AppSettings.ThemeColors.getWrongText() );
      // Refresh the checkbox so it will display the truth of check behind the element
      this.refresh();
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.universal_checkbox;
  }

  ///  --------------------------  VALUE PROVIDER INTERFACE ------------------------/

  @Override
  public Boolean evaluate() {
    // An unset checkbox counts as unchecked, so it is right exactly when correct is false.
    return isCheckedTrue() == this.correct;
  }

  @Override
  public boolean matches(RuleNode node) { return node == (RuleNode) this; }

  @Override
  public void release() { // Set the state to be correct
      // This shows the expected answer by setting the state to correct, which also triggers the
      // observer.
      this.setChecked( correct );
  }

  @Override
  public View getView() {
    return super.getView();
  }
  @Override
  public void setListener(SingleLiveEvent<Object> observer) { this.observer = observer; }

  @Override
  public AlternativeValue getValue() { return getCurrentValue(); }

  @Override
  public AlternativeValue getCurrentValue() { return isCheckedTrue() ? BooleanValue.TRUE_VALUE : BooleanValue.FALSE_VALUE; }
}
