/*
 * Runs a check on every global layout pass of an anchor text view and unregisters itself from that
 * view's observer once the check returns true. It must therefore be added to the anchor's own
 * ViewTreeObserver.
 */
package app.ui.builder;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import quiz.answer.ViewBinder;

public abstract class ViewActionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View childView;
    private final ViewBinder item;
    private final AppCompatTextView anchorView;

    public ViewActionListener(AppCompatTextView anchorView, View childView, ViewBinder item) {
        this.childView = childView;
        this.anchorView = anchorView;
        this.item = item;
    }

    @Override
    public void onGlobalLayout() {
        // Returning false keeps the listener registered, so the check runs again on the next
        // layout pass.
        if (onLayoutReady(anchorView, childView, item)) {
            anchorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }


    /**
     * Return true once the work is done. The parameters are the anchor, child and item given to
     * the constructor.
     */
    public abstract boolean onLayoutReady(AppCompatTextView parentView, View childView, ViewBinder item);
}
