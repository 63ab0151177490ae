/*
 * A flow layout that acts as the home group for a DragsElement model. setContent installs a drag
 * listener that enables the model while a draggable hosted in this group is dragged, and disables
 * it when any drag ends. When the context is a LifecycleOwner, each emission of the model's live
 * data toggles a themed background according to the model's enabled flag. The highlighted field
 * caches the last applied state, so the background changes only on transitions.
 */
package ir.sybevio.root.liveviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import app.view.DragsElement;
import app.view.UniversalView;

import app.dragdrop.DraggableItem;

import ir.sybevio.root.customviews.FlowLayout;

import app.settings.AppSettings;

/**
 * DragsGroup view which implements support for observable model binding.
 *
 */
public class DragGroupLive extends FlowLayout {
    private final Context context;
    private DragsElement content;
    private boolean highlighted;

    public DragGroupLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void updateHighlight(Long sn) {
        if (content == null) return;

        // The emitted value is not used; the model's current enabled flag decides the highlight.
        boolean highlight = content.isEnabled();
        if (highlight != highlighted) {
            highlighted = highlight;
            if (highlight) {
                setBackgroundColor(AppSettings.ThemeColors.getDroppableHighlight());
            } else {
                setBackground(null);
            }
        }
    }

    public UniversalView getContent() {
        return getDragsContent();
    }

    public void setContent(UniversalView content) {
        setContent(((DragsElement) content));
    }

    public DragsElement getDragsContent() {
        return content;
    }

    /**
     * Sets the view to the specified content. Binds drag listeners.
     *
     * @param content DragsElement
     */
    public void setContent(DragsElement content) {
        // Rebinding the same instance returns early, so its observer and listener are not added
        // again.
        if (content == this.content) return;
        this.content = content;
        // Observation happens only when the context itself is a LifecycleOwner; otherwise the drag
        // listener is still set, but the background never changes.
        if (context instanceof LifecycleOwner) {
            content.getLiveData().observe((LifecycleOwner) context,
                    sn -> this.updateHighlight(sn));
        }
        setOnDragListener(new DragListener(content, this));
    }

    /*
     * Handle dragging events and change droppable status.
     */
    private static class DragListener implements View.OnDragListener {
        private final DragsElement content;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Object obj = event.getLocalState();
                    if (obj instanceof DraggableItem) {
                        DraggableItem dragged = (DraggableItem) obj;
                        // Returning false from ACTION_DRAG_STARTED tells Android this view wants
                        // no further events for that drag. Items with no droppable are refused
                        // here.
                        if (dragged.getDroppable() == null) return false;

                        // Only a drag whose host is one of this group's items enables the model.
                        if (content.getItems().contains(dragged.getHost())) {
                            content.setEnabled(true);
                            return true;
                        }
                    }
                    return false;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Every drag end clears the enabled flag, which, through the live data
                    // observer, removes the highlight.
                    content.setEnabled(false);
                    return true;
                case DragEvent.ACTION_DROP:
                    obj = event.getLocalState();
                    if (obj instanceof DraggableItem) {
                        DraggableItem dragged = (DraggableItem) event.getLocalState();
                        // A drop onto the group itself cancels the item's drag rather than
                        // attaching it anywhere.
                        dragged.cancelDrag();
                        return true;
                    }
                    return false;
                default:
                    // Other actions, such as entered, exited and location, are accepted.
                    return true;
            }
        }

        private DragListener(DragsElement content, ViewGroup group) {
            this.content = content;
        }
    }
}
