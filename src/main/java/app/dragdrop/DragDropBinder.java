/*
 * Attaches a drag listener to a view so that every drag session ending there notifies a
 * DragEndListener. When no listener accepted the drop, the dragged DraggableItem is also reset.
 */
package app.dragdrop;

import android.view.DragEvent;
import android.view.View;

public class DragDropBinder {

    public DragDropBinder(View target, DragEndListener dragEndListener) {
        target.setOnDragListener((view, dragEvent) -> {
            return handleEvent(dragEndListener, view, dragEvent);
        });
    }

    private static boolean handleEvent(DragEndListener dragEndListener, View view, DragEvent dragEvent) {

        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning true for ACTION_DRAG_STARTED registers this view for the later events
                // of the same drag, including ACTION_DRAG_ENDED.
                return true;
            case DragEvent.ACTION_DRAG_ENTERED:
                break;
            case DragEvent.ACTION_DROP:
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // getResult is false when no view consumed the drop, and only then is the
                // local-state item reset. The end listener fires for every ended drag, whether it
                // succeeded or not.
                if(!dragEvent.getResult()){
                    if (dragEvent.getLocalState() instanceof DraggableItem) {
                        DraggableItem item = (DraggableItem) dragEvent.getLocalState();
                        item.reset();
                    }
                }
                dragEndListener.onDragEnded();
                return false;
        }

        return false;
    }


}
