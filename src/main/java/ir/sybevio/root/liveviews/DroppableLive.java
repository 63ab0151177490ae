/*
 * A drop-zone view that swaps between a normal and a highlighted background drawable as its
 * DroppableItem reports a drag over it. attachViews stores the item and, for a LifecycleOwner
 * context, observes its drop signal. The highlighted flag keeps the drawable from being reset when
 * the state has not changed.
 */
package ir.sybevio.root.liveviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import quiz.answer.ViewBinder;

import ui.binding.ViewAttacher;

import app.dragdrop.DroppableItem;

import ir.sybevio.root.R;

import java.util.HashMap;

/**
 * DropZone view which implements support for observable model binding.
 */
public class DroppableLive extends View implements ViewAttacher {
    private boolean highlighted;
    private final Context context;
    private DroppableItem item;

    public DroppableLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        this.context = context;
    }

    private void onHighlightChanged(Object object) {
        if (item == null) return;

        // The emitted value is ignored; the item's current drag-over flag decides the background.
        boolean highlight = item.isDragOver();
        if (highlight != highlighted) {
            highlighted = highlight;
            if (highlight) {
                setBackgroundResource(R.drawable.fill_fragment_text_droppable_highlight);
            } else {
                setBackgroundResource(R.drawable.fill_fragment_text_droppable);
            }
        }
    }

    @Override
    public void attachViews(ViewBinder content, HashMap<ViewBinder, View> viewPairs) {
        // Non-droppable content leaves the previous item and observers in place.
        if (content instanceof DroppableItem) {
            item = (DroppableItem) content;
            if (context instanceof LifecycleOwner) {
                item.getDropSignal().observe((LifecycleOwner) context,
                        unused -> onHighlightChanged(unused));
            }
        }
    }
    private void init() {
        highlighted = false;
    }
}
