/*
 * An edit text whose typed text is pushed into an EditableInput model by an EditTextBinder. The
 * model can be attached through attachViews or through setContent with an EditWidget, and the
 * binder observes the model's refresh signal to bind the view again. onUpdate passes the card
 * controller to the binder.
 */
package ir.sybevio.root.liveviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import quiz.answer.EditableInput;
import quiz.answer.ViewBinder;

import ui.binding.UpdateCallback;
import ui.binding.ViewAttacher;

import app.view.EditWidget;
import app.view.TextItem;

import app.cardcontroller.CardController;

import layout2.Element;

import java.util.HashMap;

/**
 * Edit_text view which implements support for observable model binding.
 * <p>
 * View refreshes when the model's timestamp changes.
 *
 */
public class EditTextLive extends AppCompatEditText implements UpdateCallback, ViewAttacher {
    private final EditTextBinder helper;

    public EditTextLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new EditTextBinder(this, context);
        init();
    }

    @Override
    public void attachViews(ViewBinder content, HashMap<ViewBinder, View> viewPairs) {
        // Content of any other type is ignored, leaving the previous model bound.
        if (content instanceof EditableInput)
            helper.bind((EditableInput) content);
    }

    public TextItem getContent() {
        return getEditContent();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int count, int after) {
        super.onTextChanged(text, start, count, after);
        // helper can still be null if the superclass constructor sets the initial text, since the
        // field is assigned after super returns; such early text is not sent to any model.
        if (helper != null) helper.onTextChanged(text);
    }

    public void setContent(Element content) {
        setContent(((EditWidget) content));
    }

    public EditWidget getEditContent() {
        return null;
    }

    public void setContent(EditWidget content) {
        // The binder ignores the same instance, so repeated calls do not add observers.
        helper.bind(content);
    }

    private void init() {
    }

    @Override
    public void onUpdate(CardController cardController) {
        helper.setCardController(cardController);
    }

}
