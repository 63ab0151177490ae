/*
 * Binds a ButtonElement model's text to a DMIconButton through a TextSelectionHelper whose
 * listeners are attached once in the constructor. setContent replaces the helper's model on every
 * call with no identity check, and onUpdate forwards the card controller to the helper.
 */
package ir.sybevio.root.liveviews;

import android.content.Context;
import android.util.AttributeSet;

import ui.binding.TextSelectionHelper;
import ui.binding.UpdateCallback;

import app.view.ButtonElement;
import app.view.TextItem;

import app.cardcontroller.CardController;

import ir.sybevio.inside.sharedlibs.widgets.button.DMIconButton;

import layout2.Element;

/**
 * Button which implements support for observable model binding.
 *
 */
public class DMIconButtonLive extends DMIconButton implements UpdateCallback {

    private final TextSelectionHelper liveHelper;

    public DMIconButtonLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.liveHelper = new TextSelectionHelper(this, false, context);
        // disableTransformation only binds the helper's listeners, so it must run after liveHelper
        // is assigned.
        disableTransformation();
    }

    public void setContent(Element content) {
        this.setContent(((ButtonElement) content));
    }

    public void setContent(ButtonElement content) {
        this.liveHelper.setViewModel(content);
    }

    private void disableTransformation() {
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
