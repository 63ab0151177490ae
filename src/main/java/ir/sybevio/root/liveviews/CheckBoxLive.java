/*
 * Binds a CheckBoxElement model to a checkbox so the model drives both its text and its checked
 * state. A TextSelectionHelper handles the text side and its listeners, while a CheckableBinder
 * mirrors the checked flag into the model. setContent binds both helpers once for each distinct
 * model, setChecked pushes every change back through the binder, and onUpdate hands the card
 * controller to the text helper. getContent reads the model back from the checkable binder rather
 * than from the cached field.
 */
package ir.sybevio.root.liveviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import ui.binding.CheckableBinder;
import ui.binding.TextSelectionHelper;
import ui.binding.UpdateCallback;

import app.view.CheckBoxElement;
import app.view.TextItem;

import app.cardcontroller.CardController;

import layout2.Element;

/**
 * CheckBox which implements support for observable model binding.
 *
 */
public class CheckBoxLive extends AppCompatCheckBox implements UpdateCallback {
    /**
     * Compared by identity in setContent; set there to the most recently bound model.
     */
    private CheckBoxElement checkedContent = null;
    private final CheckableBinder checkState;
    private final TextSelectionHelper liveHelper;

    public CheckBoxLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.liveHelper = new TextSelectionHelper(this, false, context);
        this.checkState = new CheckableBinder(this, context);
        initLive();
    }

    public TextItem getContent() {
        return getCheckBoxContent();
    }

    @Override
    public void setChecked(boolean checked) {
        // The superclass constructor may call setChecked before checkState is assigned, because
        // final fields are set only after super returns. The null check skips the model update
        // during that window.
        super.setChecked(checked);
        if (checkState != null)
            checkState.updateModel(checked);
    }

    public void setContent(Element content) {
        this.setContent(((CheckBoxElement) content));
    }

    public CheckBoxElement getCheckBoxContent() {
        return (CheckBoxElement) checkState.getModel();
    }

    public void setContent(CheckBoxElement content) {
        // The identity check stops the same model from being bound to the helpers twice. A null
        // model that repeats a null field also returns here.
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
