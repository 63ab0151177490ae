/*
 * Text-entry quiz item that keeps an expected answer, set through setText, and a typed answer, set
 * through setTyped, and compares them case-sensitively in evaluate. A lazily created ViewState
 * controls how bindView colours the bound EditTextLive. reset puts it in state two, so the next
 * bindView paints a diff against the closest expected alternative and moves to state three.
 * clearFocus puts it in state four, so the next bindView strips the colour spans and moves to
 * state one. Both reset and setTyped call refresh.
 */
package app.view;

import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import action.ParamMap;
import app.settings.AppSettings;
import app.util.StringUtils;
import velvolia.DiffList;
import org.bitbucket.cowwoc.diffmatchpatch.DiffMatchPatch;
import velvolia.DiffRenderer;
import ir.sybevio.root.R;
import ir.sybevio.root.liveviews.EditTextLive;

import java.util.EnumSet;
import java.util.LinkedList;

import livedata.events.SingleLiveEvent;
import quiz.answer.AlternativeValue;
import quiz.answer.AnswerComparator;
import quiz.answer.EditableInput;
import quiz.answer.RuleNode;
import quiz.answer.TypedValue;
import ui.binding.ViewState;

public class EditWidget extends TextItem implements RuleNode, EditableInput {

    /**
     * Shared by every instance; the only option given is CASE_SENSITIVE, so answers differing only
     * in letter case do not compare as equal.
     */
    private static final AnswerComparator COMPARATOR = new AnswerComparator(
            EnumSet.of(AnswerComparator.MatchOption.CASE_SENSITIVE));
    /**
     * Answer the typed text is checked against; null when setText received blank text.
     */
    private AlternativeValue expected;
    /**
     * Latest user input, always held as a TypedValue; null until setTyped is first called.
     */
    private AlternativeValue typed;
    private SingleLiveEvent<Object> changeListener = null;
    /**
     * Colouring state used by bindView; created on first use by getDiffer.
     */
    private ViewState differ = null;

    public EditWidget(ParamMap attributes, String name) {
        super(attributes, name, "edit", UniversalView.ViewType.EDIT);
    }

    private ViewState getDiffer() {
        if (differ == null)
            differ = new ViewState();
        return differ;
    }

    @Override
    public void applyToView(TextView view) {
        // Only an EditTextLive can carry the diff colouring, so any other TextView is left
        // unchanged.
        if (view instanceof EditTextLive)
            bindView((EditTextLive) view);
    }

    @Override
    public EditWidget copy() {
        EditWidget result = new EditWidget(getAttributes(), null);
        copyInto(result);
        return result;
    }

    @Override
    public void applyViewSettings(View view) {
        super.applyViewSettings(view);

        if (view instanceof EditTextLive)
            ((EditTextLive) view).setContent(this);

        if (view instanceof AppCompatEditText) {
            // Pushes the stored typed text back into a recycled view; any exception from setText
            // is printed rather than propagated.
            if (this.typed != null && this.typed.getRaw() != null) {
                try {
                    ((AppCompatEditText) view).setText(this.typed.getRaw());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.universal_edittext;
    }

    protected void copyInto(EditWidget other) {
        super.copyTo(other);
    }

    @Override
    public void reset() {
        // Requests a fresh diff, which the following refresh makes bindView paint.
        getDiffer().setStateTwo();
        refresh();
    }

    @Override
    public Boolean evaluate() {
        AlternativeValue currentValue = this.getCurrentValue();
        AlternativeValue expected = this.getExpected();
        // Null means undecided: nothing is graded while either side is missing or blank.
        if (currentValue == null || expected == null)
            return null;
        if (currentValue.isBlank() || expected.isBlank())
            return null;
        return COMPARATOR.compare(expected, currentValue);
    }

    @Override
    public void release() {
        // Copies the expected value into the typed value, which goes through setTyped and so fires
        // the listener and refreshes.
        if (this.expected != null)
            setTyped(this.expected.getValue());
    }

    @Override
    public void setText(String value) {
        super.setText(value);

        // Blank text clears the expected answer. Non-blank text becomes a new AlternativeValue
        // only when it differs from the text field.
        if (StringUtils.isBlank(value))
            setExpected(null);
        else if (!value.equals(this.text))
            setExpected(new AlternativeValue(value));
    }

    public AlternativeValue getExpected() {
        return expected;
    }

    public void setExpected(AlternativeValue expected) {
        this.expected = expected;
    }

    @Override
    public boolean matches(RuleNode query) {
        // Matches by identity only, so a rule query hits this exact widget and no copy of it.
        return query == this;
    }

    @Override
    public void ensureUpToDate() {
        refresh();
    }

    @Override
    public void setListener(SingleLiveEvent<Object> sle) {
        this.changeListener = sle;
    }

    @Override
    public AlternativeValue getValue() {
        return typed;
    }

    @Override
    public void clearFocus() {
        getDiffer().setStateFour();
    }

    @Override
    public void bindView(EditTextLive editText) {
        Editable value = editText.getText();
        // Brings the view's content in line with the stored typed value before any colouring, so
        // the spans are applied to the current text.
        if (this.typed != null && StringUtils.differs(this.typed, value)) {
            editText.setText(this.typed.getRaw());
        }
        ViewState differ = getDiffer();
        // State two paints the diff once and then moves to state three, so later binds keep the
        // spans unchanged.
        if (differ.isStateTwo()) {
            differ.setStateThree();

            AlternativeValue expected = this.expected;
            // There is nothing to diff without both an expected answer and typed input.
            if (expected == null || this.typed == null)
                return;

            String[] actuals = expected.getValues();
            if (StringUtils.isEmptyArray(actuals))
                return;

            String typed = this.typed.getRaw();

            // Keep the alternative whose diff has the fewest changes
            LinkedList<DiffMatchPatch.Diff> diff = null;
            int bestScore = 0;
            String match = null;
            for (String alt: actuals) {
                DiffList diffList2 = DiffRenderer.diff(typed, alt);
                int score = diffList2.getChangedLength();
                // The first alternative is always taken. Later ones replace it only with a
                // non-negative change count strictly lower than the best so far, so ties keep the
                // earlier one. For example, counts 3, 1, 1 select the second alternative.
                if (diff == null || (score >= 0 && score < bestScore)) {
                    bestScore = score;
                    diff = diffList2;
                    match = alt;
                }
            }

            if (StringUtils.hasItems(diff) && StringUtils.isNotBlank(match)) {
                Editable str = editText.getEditableText();
                if (str == null)
                    return;

                // Old colour spans are removed first so that spans from an earlier diff do not
                // stack.
                Object[] spans = str.getSpans(0, str.length(), ForegroundColorSpan.class);
                for (Object span : spans) {
                    str.removeSpan(span);
                }
                int wrongColor = AppSettings.ThemeColors.getWrongText();

                int correctColor = AppSettings.ThemeColors.getCorrectText();

                int index = 0;
                Integer firstDiff = null;
                DiffMatchPatch.Operation last = null;

                // DELETE and EQUAL runs are treated as text that exists in the field and advance
                // index. INSERT runs have no characters there and only mark a zero-width point.
                // With typed "cat" and diff EQUAL "ca", INSERT "r", EQUAL "t": 0..2 is coloured
                // correct, a wrong mark sits at 2 and sets firstDiff to 2, 2..3 is coloured
                // correct, and the cursor lands at 2.
                for (DiffMatchPatch.Diff diff1: diff) {
                    if (diff1.text == null)
                        continue;
                    DiffMatchPatch.Operation op = diff1.operation;
                    switch (diff1.operation) {
                        case INSERT:
                            // An insert is marked only when it comes first, or when it follows an
                            // EQUAL run and no difference has been recorded yet.
                            if (last == null || (last == DiffMatchPatch.Operation.EQUAL && firstDiff == null)) {
                                str.setSpan(new ForegroundColorSpan(wrongColor), index, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                firstDiff = index;
                            }
                            last = op;
                            break;

                        case DELETE:
                            str.setSpan(new ForegroundColorSpan(wrongColor), index, index + diff1.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            index += diff1.text.length();
                            last = op;
                            if (firstDiff == null) {
                                // firstDiff is taken after index has moved past the deleted run,
                                // so for "cats" against EQUAL "cat", DELETE "s" the cursor goes to
                                // 4.
                                firstDiff = index;
                            }
                            break;

                        case EQUAL:
                            str.setSpan(new ForegroundColorSpan(correctColor), index, index + diff1.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            index += diff1.text.length();
                            last = op;
                            break;
                    }
                }
                // The bound check keeps setSelection inside the field's current length.
                if (firstDiff != null && firstDiff <= editText.length())
                    editText.setSelection(firstDiff);
            }
        }
        else if (differ.isStateFour()) {
            // State four restores plain black text and removes the spans while keeping the cursor
            // where it was, then moves to state one.
            int selection = editText.getSelectionStart();
            editText.setTextColor(AppSettings.ThemeColors.getTextBlack());
            Spannable str = editText.getText();
            if (str != null) {
                Object[] spans = str.getSpans(0, str.length(), ForegroundColorSpan.class);
                for (Object span : spans) {
                    str.removeSpan(span);
                }
                editText.setText(str);
                editText.setSelection(selection);
            }
            differ.setStateOne();
        }
    }

    @Override
    public boolean setTyped(String value) {
        // Null is treated as empty input.
        if (value == null)
            value = "";
        // Unchanged input returns false, and neither the listener nor refresh is triggered.
        if (!StringUtils.differs(typed, value))
            return false;

        typed = new TypedValue(value);
        if (changeListener != null)
            changeListener.trigger();
        refresh();
        return true;
    }

    @Override
    public AlternativeValue getCurrentValue() {
        return getValue();
    }
}
