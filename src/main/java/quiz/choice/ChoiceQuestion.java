package quiz.choice;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import action.MarkupNode;
import app.settings.AppSettings;
import app.ui.builder.TextPositioner;
import app.view.TextItem;
import elements.ArrayElement;
import ir.sybevio.root.R;
import ir.sybevio.root.liveviews.DropDownLive;
import livedata.events.SingleLiveEvent;
import quiz.answer.AlternativeValue;
import quiz.answer.BaseCondition;
import quiz.answer.ConstantValue;
import quiz.answer.RuleNode;
import quiz.answer.ValueProvider;
import quiz.answer.ViewBinder;

/**
 * A dropdown blank in a text: the node's "selection" attribute lists the choices ("a|b|c"), its
 * text is the expected answer and the chosen entry is the current value. With a hint, the hint is
 * the first entry and stands for no choice.
 */
public class ChoiceQuestion extends BaseCondition implements ValueProvider, ViewBinder<DropDownLive> {
    private AlternativeValue selected;
    private SingleLiveEvent<Object> listener = null;
    private final MutableLiveData<Integer> position = new MutableLiveData<>(0);

    public ChoiceQuestion(MarkupNode node, TextItem host) {
        super(node, host, MarkupNode.DEFAULT_OPTIONS);
    }

    /**
     * The entries the dropdown shows: the hint, if any, then the choices.
     */
    public String[] getEntries() {
        String[] choices = ArrayElement.splitValues(getModel().getSelection());
        if (choices == null)
            choices = new String[0];
        String hint = getModel().getHint();
        if (hint == null)
            return choices;
        String[] entries = new String[choices.length + 1];
        entries[0] = hint;
        System.arraycopy(choices, 0, entries, 1, choices.length);
        return entries;
    }

    /**
     * Chooses the entry at a position of getEntries(); the hint or a position outside the list
     * clears the choice. The listener hears of a change only.
     */
    public void select(int index) {
        String[] entries = getEntries();
        boolean hint = getModel().getHint() != null;
        AlternativeValue value = (index < 0 || index >= entries.length || (hint && index == 0))
                ? null : new ConstantValue(entries[index]);
        position.postValue(value == null ? 0 : index);
        boolean changed = value == null ? selected != null : !value.equals(selected);
        selected = value;
        if (changed && listener != null)
            listener.trigger();
    }

    public LiveData<Integer> getPosition() {
        return position;
    }

    /**
     * Colours the node, and the dropdown's shown entry, by the result; with no choice it counts as
     * wrong.
     */
    @Override
    public void reset() {
        getModel().setColor(Boolean.TRUE.equals(evaluate())
                ? AppSettings.ThemeColors.getCorrectText() : AppSettings.ThemeColors.getWrongText());
        getHost().refresh();
        position.postValue(position.getValue());
    }

    /**
     * Chooses the first entry that matches the expected answer.
     */
    @Override
    public void release() {
        String[] entries = getEntries();
        int first = getModel().getHint() != null ? 1 : 0;
        for (int i = first; i < entries.length; i++) {
            if (MarkupNode.DEFAULT_OPTIONS.compare(getDefaultValue(), new ConstantValue(entries[i]))) {
                select(i);
                return;
            }
        }
    }

    @Override
    public void setListener(SingleLiveEvent<Object> listener) {
        this.listener = listener;
    }

    @Override
    public ValueProvider getConditionSource() {
        return this;
    }

    @Override
    public AlternativeValue getValue() {
        return selected;
    }

    @Override
    public boolean matches(RuleNode ruleNode) {
        return ruleNode == this;
    }

    @Override
    public boolean handleAction(DropDownLive view, AppCompatTextView textView) {
        return new TextPositioner(textView).placeAboveRange(view, getModel(), 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.input_inline_dropdown;
    }

    @Override
    public void applyStyle(DropDownLive view) {
    }
}
