/*
 * Holds a true/false question shown as a switch, whose expected answer comes from the "correct"
 * attribute and is checked against the switch's checked state. Each change to that state triggers
 * the listener set through setListener. reset stores the result of the check as the last answer;
 * release clears it and shows the correct value on the switch view.
 */
package app.view;

import android.view.View;

import action.ParamMap;
import ir.sybevio.root.MyApp;
import ir.sybevio.root.R;
import ir.sybevio.root.customviews.SwitchButtonPackage.SwitchButtonLive;
import layout2.Dimension;
import livedata.events.SingleLiveEvent;
import quiz.answer.AlternativeValue;
import quiz.answer.BooleanValue;
import quiz.answer.RuleNode;
import quiz.answer.ValueProvider;

public class TrueFalseItem extends CheckableElement implements ValueProvider, RuleNode {
    /**
     * Null when the attribute is absent.
     */
    private Boolean correct;
    private SingleLiveEvent<Object> listener = null;
    private Boolean answer = null;
    public TrueFalseItem(ParamMap attrs, String styleName) {
        super(attrs, styleName, "truefalse", ViewType.TRUEFALSE);
    }

    @Override
    protected void readAttributes(ParamMap params) {
        super.readAttributes(params);
        correct = getBooleanOr("correct", correct);
        // Runs after super, so this fixed width from the dimension resource replaces any width
        // read from the attributes.
        this.width = new Dimension((int) MyApp.appContext.getResources().getDimension(R.dimen.universal_true_false_width));
    }

    @Override
    protected void updateChecked(Boolean newValue) {
        // The listener fires after the superclass has recorded the new checked state.
        super.updateChecked(newValue);
        if(listener != null) {
            listener.trigger();
        }
    }

    @Override
    public TrueFalseItem copy() {
        TrueFalseItem item = new TrueFalseItem(getAttributes(), null);
        copyFields(item);
        return item;
    }

    protected void copyFields(TrueFalseItem item) {
        super.copyCheckable(item);
        item.correct = correct;
    }

    @Override
    public void applyViewSettings(View v) {
        super.applyViewSettings(v);
        if(v instanceof SwitchButtonLive) {
            ((SwitchButtonLive)v).setContent(this);
        }
    }

    @Override
    public void reset() {
        // The result is stored as the last answer before observers are refreshed.
        answer = evaluate();
        refresh();
    }

    @Override
    public void release() {
        clearAnswer();
        try {
            // A view that is not a SwitchButtonLive makes the cast throw; the exception is printed
            // and the correct value is not shown.
            SwitchButtonLive v = (SwitchButtonLive) getView();
            if(v != null) {
                v.showAnswer(correct);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAnswer() {
        answer = null;
        refresh();
    }

    @Override
    public AlternativeValue getCurrentValue() {
        Boolean value = getChecked();
        // An unchecked (null) state gives no value.
        return value != null ? (value) ? BooleanValue.TRUE_VALUE : BooleanValue.FALSE_VALUE : null;
    }

    @Override
    public Boolean evaluate() {
        // A null state matches only a null expected value.
        return getChecked() == correct;
    }

    @Override
    public boolean matches(RuleNode n) {
        return n == this;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.universal_truefalse;
    }

    public Boolean getLastAnswer() {
        return answer;
    }

    @Override
    public void setListener(SingleLiveEvent<Object> listener) {
        this.listener = listener;
    }

    @Override
    public AlternativeValue getValue() {
        return getCurrentValue();
    }
}
