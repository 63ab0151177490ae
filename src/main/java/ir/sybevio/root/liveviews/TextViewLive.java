/*
 * Binds a TextItem model to a text view through a TextSelectionHelper created with its flag set to
 * true, unlike the checkbox, radio and button views. Listeners are attached once at construction,
 * setContent replaces the model on every call, and getContent returns the helper's current model.
 */
package ir.sybevio.root.liveviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ui.binding.TextSelectionHelper;
import ui.binding.UpdateCallback;

import app.view.TextItem;

import app.cardcontroller.CardController;

import layout2.Element;

/**
 * TextView which implements support for observable model binding.
 *
 */
public class TextViewLive extends AppCompatTextView implements UpdateCallback {
    private final TextSelectionHelper liveHelper;

    public TextViewLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.liveHelper = new TextSelectionHelper(this, true, context);
        initLive();
    }

    public void setContent(Element content) {
        // The cast throws ClassCastException if the element is not a TextItem.
        this.setContent(((TextItem) content));
    }

    public void setContent(TextItem content) {
        this.liveHelper.setViewModel(content);
    }

    private void initLive() {
        this.liveHelper.bindListeners();
    }

    @Override
    public void onUpdate(CardController cardController) {
        liveHelper.setEditor(cardController);
    }

    public TextItem getContent() {
        return this.liveHelper.getViewModel();
    }
}
