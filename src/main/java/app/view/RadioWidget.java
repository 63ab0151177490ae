/*
 * Radio-button quiz item that carries a "correct" flag and reports its id as its value. When a
 * RadioRule listener is attached, checking this button tells the rule to deselect the other
 * buttons. Attaching a rule to a button that is already checked does the same at once.
 */
package app.view;

import android.view.View;

import action.ParamMap;
import app.util.StringUtils;
import ir.sybevio.root.R;
import ir.sybevio.root.liveviews.RadioButtonLive;
import quiz.answer.AlternativeValue;
import quiz.answer.RadioRule;
import quiz.answer.RuleNode;
import quiz.answer.TypedValue;
import quiz.answer.ValueProvider;

public class RadioWidget extends CheckableElement implements ValueProvider {

  private boolean correct;
  private AlternativeValue cachedAnswer = null;
  private RadioRule selectListener = null;


  public RadioWidget(ParamMap attributes, String name) {
    super(attributes, name, "radio", ViewType.RADIO);
  }

  @Override
  protected void readAttributes(ParamMap attributes) {
    super.readAttributes(attributes);
    correct = getBooleanOr("correct", correct);
  }

  @Override
  protected void updateChecked(Boolean value) {
    super.updateChecked(value);
    // Only a check to true asks the rule to clear the siblings; unchecking or a null value does
    // not.
    if (selectListener != null && StringUtils.orDefault(value, false))
      selectListener.deselectOthers(this);
  }

  @Override
  public RadioWidget copy() {
    RadioWidget result = new RadioWidget(getAttributes(), null);
    copyInto(result);
    return result;
  }

  /**
   * Only the checkable state and the correct flag are copied, so a copy starts with no rule
   * listener and no cached value.
   */
  protected void copyInto(RadioWidget other) {
    super.copyCheckable(other);
    other.correct = correct;
  }

  @Override
  public void applyViewSettings(View view) {
    super.applyViewSettings(view);

    if (view instanceof RadioButtonLive)
      ((RadioButtonLive) view).setContent(this);
  }

  public void setSelectListener(RadioRule ruleEnity) {
    // When the first rule is attached to a button that is already checked, the siblings are
    // cleared at once to keep the group consistent.
    if (this.selectListener == null && ruleEnity != null && isCheckedTrue())
      ruleEnity.deselectOthers(this);

    this.selectListener = ruleEnity;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.universal_radio;
  }

  public Boolean isCorrect() {
    return correct;
  }

  @Override
  public boolean matches(RuleNode query) {
    // The query is ignored; the rule matches whenever this button is checked.
    return this.isCheckedTrue();
  }

  public AlternativeValue getValue() {
    if (cachedAnswer == null) {
      // Built from id on the first call and reused afterwards, so a later change to id is not
      // reflected.
      cachedAnswer = new TypedValue(id);
    }
    return cachedAnswer;
  }
}
