package ir.sybevio.root.liveviews;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import quiz.answer.EditableInput;

import app.cardcontroller.CardController;

import app.util.LogHelper;

/**
 * Connects one EditTextLive to an EditableInput, passing typed text to the model and model
 * refreshes to the view.
 */
class EditTextBinder {

    private CardController cardController;
    private EditableInput editable;
    private long lastTimestamp;
    private final EditTextLive view;
    private final Context context;

    /**
     * Sets the view reference to communicate updates.
     */
    public EditTextBinder(EditTextLive view, Context context) {
        this.view = view;
        this.context = context;
    }

    // Time-stamp as a call-back function for model binding
    private void onTimestampChanged(Long timestamp) {
        // The null check comes first so the unboxing in the comparison cannot throw; a repeated
        // timestamp, including 0 at the start, is skipped.
        if (timestamp == null || lastTimestamp == timestamp) return;

        if (editable != null) {
            editable.bindView(view);
            // The timestamp advances only when a model is bound, so a stamp that arrives before
            // binding is applied later.
            lastTimestamp = timestamp;
        }
    }

    /**
     * Update model's text content.
     */
    public void onTextChanged(CharSequence s) {

        LogHelper.verboseKeyValue(this, "onTextChanged", s);
        if (editable != null)
            if (editable.setTyped((s != null) ? s.toString() : "")) {
                // These run only when setTyped returns true.
                editable.clearFocus();
                editable.refresh();
            }
    }

    /**
     * Assign the model to this binder.
     * Bind timestamp to model's refresh signal to update the view.
     *
     * @param editable editable input model
     */
    public void bind(EditableInput editable) {
        // Rebinding the same model is skipped, so its refresh signal gets the callback only once.
        if (this.editable == editable) return;
        this.editable = editable;
        // Binding null clears the model, and later text changes are then dropped.
        if (editable != null && context instanceof LifecycleOwner) {
            this.editable.getRefreshSignal().observe((LifecycleOwner) context,
                    timestamp -> this.onTimestampChanged(timestamp));
        }
    }

    public void setCardController(CardController cardController) {
        this.cardController = cardController;
    }
}
