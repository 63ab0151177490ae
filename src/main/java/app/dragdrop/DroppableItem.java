/*
 * Models an inline drop slot inside a text. It accepts system drags whose clip label equals its
 * model's group and holds at most one DraggableItem. It also acts as a condition whose current
 * value is the held item's text. setDraggable is where the held item changes: it always fires
 * updates, and it fires the outside listener only when the item really changes. reset colors the
 * held item by whether the condition holds, and release fills the slot with a fitting item when
 * the slot is empty or wrong.
 */
package app.dragdrop;

import android.view.DragEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import action.MarkupNode;
import app.settings.AppSettings;
import app.ui.builder.TextPositioner;
import app.util.LogHelper;
import app.util.StringUtils;
import app.view.TextItem;
import livedata.events.SingleLiveEvent;
import quiz.answer.AlternativeValue;
import quiz.answer.BaseCondition;
import quiz.answer.ValueProvider;
import quiz.answer.ViewBinder;

import ir.sybevio.root.R;
import ir.sybevio.root.liveviews.DroppableLive;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class DroppableItem extends BaseCondition implements ViewBinder<DroppableLive> {

    /**
     * Set through setListener and null until then; while it is null, changes of the held item
     * notify nothing outside the slot.
     */
    private SingleLiveEvent<Object> listener = null;
    private final MutableLiveData<Long> version = new MutableLiveData<>();
    private final AtomicBoolean dragOver = new AtomicBoolean(false);
    private final SingleLiveEvent<Object> dropSignal = new SingleLiveEvent<>();
    private volatile DraggableItem draggable;
    private final SingleLiveEvent<Object> updates = new SingleLiveEvent<>();

    private final MutableLiveData<Boolean> highlight = new MutableLiveData<>(false);

    private final View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {

            if (event == null) {
                return false;
            }

            LogHelper.verbose("LIBERLOG_DRGDROP_LSTNR", String.valueOf(event.getAction()));


            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Returning false for ACTION_DRAG_STARTED opts this view out of the whole
                    // drag, so drags of another group never reach ACTION_DROP here.
                    if (event.getClipDescription() == null) {
                        return false;
                    }

                    String label = event.getClipDescription().getLabel().toString();
                    // For example, a chip whose host color name is "fruit" is accepted only by
                    // slots whose group is "fruit". Accepting also turns on the drag-over flag.
                    boolean applicable = getModel().getGroup().equals(label);
                    if (applicable) {
                        setDragOver(true);
                    }
                    return applicable;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // The end of every drag clears the flag, whether or not the drop landed here.
                    setDragOver(false);
                    break;
                case DragEvent.ACTION_DROP:
                    // The dragged item, passed as local state by DraggableItem's touch listener,
                    // moves itself into this slot, and true reports the drop as consumed.
                    if (event.getLocalState() instanceof DraggableItem) {
                        DraggableItem item = (DraggableItem) event.getLocalState();
                        item.dropOn(DroppableItem.this);
                        return true;
                    }
                    return false;
            }

            return true;
        }
    };
    private final AtomicLong nonce;

    public DroppableItem(MarkupNode node, TextItem item) {
        super(node, item, MarkupNode.STRICT_OPTIONS);
        this.nonce = new AtomicLong(new Random().nextLong());
        setDraggable(null);
    }

    @Override
    public void applyStyle(DroppableLive v) {
        v.setOnDragListener(dragListener);
        // Binding the view again clears the highlight, which turns back on only after handleAction
        // places the view.
        highlight.postValue(false);
    }

    @Override
    public boolean handleAction(DroppableLive view, AppCompatTextView target) {
        TextPositioner positioner = new TextPositioner(target);

        // Places the slot view over its text range, and the highlight turns on only if placement
        // succeeded.
        boolean placed = positioner.placeAtRangeTop(view, getModel(), 2);

        if (placed){
            highlight.postValue(true);
        }

        return placed;
    }

    public void setDragOver(boolean dragOver) {
        this.dragOver.set(dragOver);
        this.dropSignal.trigger();
    }

    public void setDraggable(DraggableItem draggable) {

        // This is an identity comparison, so setting the same item again still fires updates but
        // does not fire the listener.
        boolean changed = this.draggable != draggable;
        this.draggable = draggable;
        this.updates.trigger();

        if(changed){
            if(this.listener != null) {
                this.listener.trigger();
            }
        }
    }

    public void attach(DraggableItem item){
        setDraggable(item);
    }

    public void detach(){
        setDraggable(null);
    }

    @Override
    public void reset(){
        if(this.draggable != null){
            // Colors the held item with the correct or wrong text color according to the
            // condition's result. An empty slot is left untouched.
            this.draggable.setPosition(evaluate() ? AppSettings.ThemeColors.getCorrectText() : AppSettings.ThemeColors.getWrongText());
        }
    }

    @Override
    public void release() {

        boolean matched = StringUtils.isTrue(evaluate());

        // An empty slot, or one whose condition fails, asks findDraggable for a fitting item and
        // drops it here. dropOn first sends any wrong item already in the slot back to the
        // container.
        if (this.draggable == null || !StringUtils.isTrue(this.evaluate())) {
            DraggableItem draggable = findDraggable();

            if (draggable != null) {
                draggable.dropOn(this);
            }
        } else if(!matched){
            this.draggable.resetPosition();
        }
    }

    /**
     * Scans the condition's value providers in order and returns the first draggable that meets
     * two tests. Its text must strictly equal this slot's default value. It must also be free: in
     * no slot, already in this slot, or in a slot whose own condition fails. It returns null when
     * nothing fits, for example when every matching item sits correctly in another slot.
     */
    public DraggableItem findDraggable() {
        List<ValueProvider> colors = getConditions();

        AlternativeValue targetValue = getDefaultValue();

        DraggableItem item = null;

        if (!StringUtils.isNullOrEmpty(colors)) {

            for (ValueProvider colorItem : colors) {
                AlternativeValue sourceValue = colorItem.getValue();
                if(MarkupNode.STRICT_OPTIONS.compare(targetValue, sourceValue)
                            && colorItem instanceof DraggableItem){

                    DraggableItem color = (DraggableItem) colorItem;
                    BaseCondition droppable = color.getDroppable();
                    if (droppable == this || droppable == null || !droppable.evaluate()) {
                        return (item = color);
                    }
                }
            }
        }

        return item;
    }

    public LiveData<Boolean> getHighlight() {
        return highlight;
    }

    public DraggableItem getDraggable() {
        return draggable;
    }

    public boolean isDragOver() {
        return StringUtils.isTrue(dragOver.get());
    }

    public SingleLiveEvent<Object> getDropSignal() {
        return dropSignal;
    }

    @Override
    public int getLayoutId() {
        return R.layout.input_inline_droppable;
    }

    @Override
    public void setListener(SingleLiveEvent<Object> listener) {
        this.listener = listener;
    }

    @Override
    public AlternativeValue getCurrentValue() {
        // An empty slot has no value, so the condition sees null.
        return this.draggable != null ? this.draggable.getValue() : null;
    }

    @Override
    public ValueProvider getConditionSource() {
        return this.draggable;
    }

}
