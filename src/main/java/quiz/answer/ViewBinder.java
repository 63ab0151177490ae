/*
 * Binds a rule to an Android view type through a layout resource id, styling of the view, and an
 * action that also receives a text view.
 */
package quiz.answer;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public interface ViewBinder<T extends View> {

    boolean handleAction(T view, AppCompatTextView textView);

    int getLayoutId();

    void applyStyle(T view);
}
