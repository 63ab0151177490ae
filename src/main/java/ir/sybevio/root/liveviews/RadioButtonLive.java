/*
 * Binds a RadioWidget model to a radio button so the model drives both its text and its checked
 * state. A TextSelectionHelper handles the text side and its listeners, while a CheckableBinder
 * mirrors the checked flag into the model. setContent binds both helpers once for each distinct
 * model, and every setChecked call is pushed back through the binder. getContent reads the model
 * from the checkable binder.
 */
package ir.sybevio.root.liveviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import ui.binding.CheckableBinder;
import ui.binding.TextSelectionHelper;
import ui.binding.UpdateCallback;

import app.view.RadioWidget;
import app.view.TextItem;

import app.cardcontroller.CardController;

import layout2.Element;

/**
 * RadioButton which implements support for observable model binding.
 *
 */
public class RadioButtonLive extends AppCompatRadioButton implements UpdateCallback {
    private RadioWidget checkedContent = null;
    private final TextSelectionHelper liveHelper;
    private final CheckableBinder checkState;

    public RadioButtonLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.liveHelper = new TextSelectionHelper(this, false, context);
        this.checkState = new CheckableBinder(this, context);
        initLive();
    }

    public TextItem getContent() {
        return getRadioContent();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // checkState is null if the superclass constructor calls setChecked, because the field is
        // assigned only after super returns.
        if (checkState != null)
            checkState.updateModel(checked);
    }

    public void setContent(Element content) {
        this.setContent(((RadioWidget) content));
    }

    public RadioWidget getRadioContent() {
        return (RadioWidget) checkState.getModel();
    }

    public void setContent(RadioWidget content) {
        // The same instance is not bound to the helpers twice.
        if (this.checkedContent == content) return;
        this.checkedContent = content;

        liveHelper.setViewModel(content);
        checkState.bindModel(content);
    }

    private void initLive() {
        liveHelper.bindListeners();
    }

    @Override
    public void onUpdate(CardController cardController) {
        liveHelper.setEditor(cardController);
    }

}
