/*
 * Callback that DragDropBinder calls once each drag session ends on its target view.
 */
package app.dragdrop;

public interface DragEndListener {
    void onDragEnded();
}
