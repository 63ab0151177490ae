/*
 * An inline text field inside a question's markup that acts as its own condition source. Typed
 * text is the current value and the markup's text is the expected answer, compared with
 * MarkupNode.CASE_OPTIONS. Each change posts a new random id on refreshSignal. ViewState drives
 * the colouring: reset moves it to state two, so the next bindView grades the text and moves to
 * state three. clearFocus moves it to state four, so the next bindView restores the normal colour
 * and moves to state one.
 */
package quiz.answer;

import android.text.Editable;
import android.text.InputFilter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import action.MarkupNode;
import app.settings.AppSettings;
import app.ui.builder.TextPositioner;
import app.util.LogHelper;
import app.util.StringUtils;
import app.view.TextItem;
import ir.sybevio.root.R;
import ir.sybevio.root.liveviews.EditTextLive;
import livedata.events.SingleLiveEvent;
import ui.binding.ViewState;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class InlineEditable extends BaseCondition implements EditableInput, ViewBinder<EditTextLive> {
    private AlternativeValue typedValue;
    private Integer textColor;
    private SingleLiveEvent<Object> listener = null;
    private ViewState helper = new ViewState();
    private final MutableLiveData<Long> refreshSignal = new MutableLiveData<>();
    /**
     * Seeded randomly and posted from the constructor; each refresh replaces it with a fresh
     * random number, so successive posts usually differ.
     */
    private final AtomicLong refreshId = new AtomicLong((new Random()).nextLong());

    public InlineEditable(MarkupNode markup, TextItem view) {
        super(markup, view, MarkupNode.CASE_OPTIONS);
        this.refreshSignal.postValue(this.refreshId.get());
    }

    @Override
    public void reset() {
        this.helper.setStateTwo();
        refresh();
    }

    @Override
    public void release() {
        AlternativeValue defaultValue = getDefaultValue();
        // clearFocus runs before setTyped, so the refresh that setTyped posts reaches bindView in
        // state four and shows the normal colour.
        if (!(defaultValue == null || defaultValue.getValue() == null)) {
            clearFocus();
            setTyped(defaultValue.getValue());
        }
    }

    @Override
    public void bindView(EditTextLive live) {
        Editable text = live.getText();
        AlternativeValue current = this.typedValue;
        // The stored text is written back only when it differs from what the view holds, so
        // rebinding an unchanged field leaves its text alone.
        if (current != null && StringUtils.differs(current, text)) {
            live.setText(this.typedValue.getRaw());
        }
        if (this.helper.isStateTwo()) {
            this.helper.setStateThree();
            boolean result = StringUtils.orDefault(evaluate(), false);
            // When the comparator check fails but the text-only comparison with the answer
            // succeeds, the loose colour is used; otherwise the colour is correct or wrong.
            if (!result && Boolean.TRUE.equals(compareValues())) {
                live.setTextColor(AppSettings.ThemeColors.getLooseText());
            } else {
                live.setTextColor(result ? AppSettings.ThemeColors.getCorrectText() : AppSettings.ThemeColors.getWrongText());
            }
        } else if (this.helper.isStateFour()) {
            this.helper.setStateOne();
            Integer color = this.textColor;
            live.setTextColor(color != null ? color.intValue() : AppSettings.ThemeColors.getTextBlack());
        }
    }

    @Override
    public boolean setTyped(String text) {
        LogHelper.verboseKeyValue(this, "setTyped", text);
        // Null becomes "", and text equal to the stored value returns false with no listener event
        // and no refresh.
        if (text == null) {
            text = "";
        }
        if (!StringUtils.differs(this.typedValue, text)) {
            return false;
        }
        // Each change stores a fresh TypedValue, whose text is not split on '|'.
        this.typedValue = new TypedValue(text);
        SingleLiveEvent<Object> currentListener = this.listener;
        if (currentListener != null) {
            currentListener.trigger();
        }
        refresh();
        return true;
    }

    @Override
    public void refresh() {
        this.refreshId.set(new Random().nextLong());
        this.refreshSignal.postValue(this.refreshId.get());
    }

    @Override
    public void applyStyle(EditTextLive live) {
        MarkupNode markup = getModel();
        if (markup.getWidth() != null) {
            // The markup width becomes a length limit on input, narrowed with shortValue.
            live.setFilters(new InputFilter[]{new InputFilter.LengthFilter(markup.getWidth().shortValue())});
        }
        if (StringUtils.hasText(markup.getHint())) {
            live.setHint(markup.getHint());
        }
        Integer color = markup.getColor();
        // Kept so the state-four branch of bindView can return to this colour; when it is null,
        // that branch uses the theme's black text.
        this.textColor = color;
        if (color != null) {
            live.setTextColor(color.intValue());
        }
        live.setInputType(markup.getInputType());
        live.setTextSize(0, AppSettings.FontSizes.getDefaultFontSize());
        AppSettings.FontSizes.getFontManager().setLanguageTypeface(live, getHost().getLanguage());
        refresh();
    }

    @Override
    public boolean handleAction(EditTextLive live, AppCompatTextView view) {
        return new TextPositioner(view).placeAboveRange(live, getModel(), 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.input_inline_editable;
    }

    @Override
    public boolean matches(RuleNode ruleNode) {
        // Matches only when the rule node is this field's own markup object, compared by identity.
        return getModel() == ruleNode;
    }

    @Override
    public void setListener(SingleLiveEvent<Object> listener) {
        this.listener = listener;
    }

    @Override
    public AlternativeValue getValue() {
        return this.typedValue;
    }

    @Override
    public LiveData<Long> getRefreshSignal() {
        return this.refreshSignal;
    }

    @Override
    public void clearFocus() {
        this.helper.setStateFour();
    }

    @Override
    public ValueProvider getConditionSource() {
        // The field serves as its own source, so BaseCondition reads the typed value through
        // getValue.
        return this;
    }
}
