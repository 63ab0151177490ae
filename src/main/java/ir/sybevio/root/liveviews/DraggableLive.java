/*
 * A text view for a draggable answer that physically moves between its home DragGroupLive and the
 * layouts holding droppable views. On its first layout it records its original ConstraintLayout
 * params and parent group. bindQuestion then wires LiveData observers: version changes recolour it
 * and sync its visibility, update signals reparent it, and the droppable's highlight flag also
 * triggers reparenting. lastState remembers the droppable last applied, and droppableViews maps
 * models to their on-screen views for centring.
 */
package ir.sybevio.root.liveviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;

import quiz.answer.ViewBinder;

import app.dragdrop.DraggableItem;
import app.dragdrop.DroppableItem;

import ir.sybevio.root.R;

import app.util.StringUtils;

import java.util.HashMap;

/**
 * Draggable element which implements support for observable model binding.
 */
public class DraggableLive extends AppCompatTextView {
    private final Context context;
    private ConstraintLayout.LayoutParams layoutParams;

    private DraggableItem question;
    private HashMap<ViewBinder, View> droppableViews;
    private DragGroupLive group;
    private int lastColor;

    // marks that no drop state has been applied yet
    private static final Object UNSET_MARKER = new Object();
    /**
     * Holds the droppable last applied, or null after returning home. It starts at UNSET_MARKER,
     * which never equals a droppable or null, so the first updateParent call always proceeds.
     */
    private Object lastState;

    // Constructor
    public DraggableLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        lastColor = 0;
        lastState = UNSET_MARKER;
        droppableViews = null;
        // Parent and final layout params are read after the first layout pass. Until then group
        // and layoutParams stay null, and the return-home branch of updateParent does nothing.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // remember the original layout params and group
                        layoutParams = (ConstraintLayout.LayoutParams) getLayoutParams();
                        // The cast requires that the view is first laid out directly inside a
                        // DragGroupLive.
                        group = (DragGroupLive) getParent();
                        // only needed once
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    // Change layout according to draggable state
    private void onFlagChanged(Boolean flag) {
        // Only a true flag reparents; false and null are ignored.
        if (StringUtils.isTrue(flag)) {
            updateParent(null);
        }
    }

    /**
     * Moves the view into the layout of its current droppable, centered on the droppable view,
     * or back into its group when it has no droppable.
     *
     * @param value unused
     */
    private void updateParent(Object value) {
        if (question == null) return;
        final DroppableItem droppable = question.getDroppable();
        // Repeated signals for the droppable already applied are ignored, so the view is not
        // removed and re-added needlessly.
        if (droppable == lastState) return;
        if (droppable == null) {
            if (group == null || layoutParams == null) return;
            final ViewGroup layout;
            layout = (ViewGroup) getParent();
            // the view might already be in its group
            if (layout != group) {
                layout.removeView(this);
                // Restores the params captured on first layout, so the view sits in its group as
                // it originally did.
                setLayoutParams(layoutParams);
                group.addView(this);
            }
            lastState = droppable;
        } else {
            // Each early return leaves lastState unchanged, so a later signal retries the move.
            if (droppableViews == null) return;
            ViewGroup dropParent;
            ViewParent pr = getParent();
            if (!(pr instanceof ViewGroup)) return;
            dropParent = (ViewGroup) pr;
            View dropView = droppableViews.get(droppable);
            if (dropView == null) return;
            ViewGroup dropLayout =
                    (ViewGroup) dropView.getParent();
            // The move waits until the drop view is tagged as positioned.
            if (!Boolean.TRUE.equals(dropView.getTag(R.id.inside_element_positioned)))
                return;

            dropParent.removeView(this);
            // The drop view's params are cast to RelativeLayout params, so droppable views must
            // live in a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) dropView.getLayoutParams();
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // This centres the view on the drop view. Example: leftMargin 100, drop width 80 and
            // own width 40 give 100 + 40 − 20 = 120. getWidth is still the size from the old
            // parent.
            params.leftMargin = layoutParams.leftMargin + (layoutParams.width / 2) - (this.getWidth() / 2);
            params.topMargin = layoutParams.topMargin + (layoutParams.height / 2) - (this.getHeight() / 2);
            dropLayout.addView(this);
            setLayoutParams(params);
            setVisibility(View.VISIBLE);
            lastState = droppable;
        }
    }

    // Change View color depending on position
    private void updateColor(Long sn) {
        if (question == null) return;
        // The item's position value is applied directly as the text colour.
        int color = question.getPosition();
        if (color != lastColor) {
            lastColor = color;
            setTextColor(color);
        }
        // On a mismatch, the visibility from the model's state is applied.
        if (question.getState() != getVisibility()) {
            // The model's state is treated as a View visibility constant.
            setVisibility(question.getState());
        }
    }

    // Attach the draggable question and observe its updates
    public void bindQuestion(DraggableItem question, HashMap<ViewBinder, View> droppableHashMap) {
        this.question = question;
        setDroppableQuestionViewHashMap(droppableHashMap);
        // Observers are wired only for a LifecycleOwner context; otherwise the view neither
        // recolours nor moves.
        if (context instanceof LifecycleOwner) {
            this.question.getVersion().observe((LifecycleOwner) context,
                    sn -> this.updateColor(sn));
            this.question.getUpdates().observe((LifecycleOwner) context,
                    updated -> this.updateParent(updated));
            // The highlight is observed only for the droppable present at bind time.
            DroppableItem droppable = this.question.getDroppable();
            if (droppable != null) {
                droppable.getHighlight().observe((LifecycleOwner) context,
                        flag -> this.onFlagChanged(flag));
            }
        }
    }

    public void setDroppableQuestionViewHashMap(HashMap<ViewBinder, View> droppableViews) {
        this.droppableViews = droppableViews;
    }
}
