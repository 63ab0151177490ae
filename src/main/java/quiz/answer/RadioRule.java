/*
 * Rule over a group of radio widgets. Its expected value is taken from each option marked correct
 * as that option is added. release checks the first option whose value matches the expected value
 * under case- and space-sensitive comparison. reset colours each checked option as correct or
 * wrong and clears the colour of unchecked ones. deselectOthers unchecks every other radio before
 * firing the listener.
 */
package quiz.answer;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import action.MarkupNode;
import app.settings.AppSettings;
import app.view.CheckableElement;
import app.view.RadioWidget;
import livedata.events.SingleLiveEvent;

import java.util.EnumSet;

public class RadioRule extends ConditionHolder {
    public static final AnswerComparator DEFAULT_OPTIONS = new AnswerComparator(EnumSet.of(AnswerComparator.MatchOption.CASE_SENSITIVE, AnswerComparator.MatchOption.SPACE_SENSITIVE));
    private final LiveData<RadioWidget> selectionSignal = new MutableLiveData<>(null);
    private SingleLiveEvent<Object> listener = null;

    public RadioRule(String name, AlternativeValue value) {
        super(name, value, DEFAULT_OPTIONS);
    }

    @Override
    public void reset() {
        super.reset();
        // getConditions is null until the first addCondition, so this loop needs at least one
        // option to have been added.
        for (ValueProvider condition : getConditions()) {
            if (condition instanceof RadioWidget) {
                RadioWidget radio = (RadioWidget) condition;
                MarkupNode markup = radio.getRoot();
                if (markup == null) {
                    continue;
                }
                if (radio.isCheckedTrue()) {
                    markup.setColor(radio.isCorrect().booleanValue() ? AppSettings.ThemeColors.getCorrectText() : AppSettings.ThemeColors.getWrongText());
                } else {
                    markup.setColor((Integer) null);
                }
                radio.refresh();
            }
        }
    }

    @Override
    public void addCondition(ValueProvider condition) {
        super.addCondition(condition);
        if (condition instanceof RadioWidget && ((RadioWidget) condition).isCorrect()) {
            // When more than one option is correct, the last one added sets the expected value.
            setValue(condition.getValue());
        }
    }

    @Override
    public void release() {
        super.release();
        ValueProvider match = findSatisfiedCondition();
        // Only a RadioWidget is checked; when nothing matches, every option stays as it was.
        if (match instanceof RadioWidget) {
            ((RadioWidget) match).setChecked(Boolean.TRUE);
        }
    }

    public void deselectOthers(RadioWidget selected) {
        for (ValueProvider condition : getConditions()) {
            if (condition instanceof RadioWidget) {
                CheckableElement other = (RadioWidget) condition;
                // Widgets are compared by identity, so only the selected widget object keeps its
                // checked state.
                if (other != selected) {
                    other.setChecked(Boolean.FALSE);
                }
            }
        }
        SingleLiveEvent<Object> currentListener = this.listener;
        if (currentListener != null) {
            currentListener.trigger();
        }
    }

    @Override
    public void setListener(SingleLiveEvent<Object> listener) {
        this.listener = listener;
    }
}
