/*
 * Single-method hook given a ViewBinder and a map of binders to their views.
 */
package ui.binding;

import android.view.View;

import quiz.answer.ViewBinder;

import java.util.HashMap;

public interface ViewAttacher {
    void attachViews(ViewBinder viewBinder, HashMap<ViewBinder, View> views);
}
