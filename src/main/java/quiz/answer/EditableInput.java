/*
 * Extends a value provider with typed text input: setting text, binding a view, clearing focus and
 * a refresh signal to observe.
 */
package quiz.answer;

import androidx.lifecycle.LiveData;

import ir.sybevio.root.liveviews.EditTextLive;

public interface EditableInput extends ValueProvider {

    LiveData<Long> getRefreshSignal();

    void clearFocus();

    void bindView(EditTextLive editText);

    boolean setTyped(String value);

    void refresh();

}
