/*
 * Models one draggable answer chip. It wraps a ColorElement's text as its answer value, starts a
 * system drag when its view is touched, and tracks which DroppableItem currently holds it. A drop
 * calls dropOn, which sends any chip already in the target back and then calls moveInto;
 * cancelDrag calls moveBack. Visual changes are announced by posting a fresh random nonce to
 * version, and changes of the holding slot fire the updates event. The int named position holds a
 * color value, which starts as the host's color.
 */
package app.dragdrop;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.settings.AppSettings;
import app.util.StringUtils;
import app.view.DragsElement;
import elements.ColorElement;
import livedata.events.SingleLiveEvent;
import quiz.answer.AlternativeValue;
import quiz.answer.ConstantValue;
import quiz.answer.RuleNode;
import quiz.answer.ValueProvider;

import ir.sybevio.root.R;
import ir.sybevio.root.liveviews.DraggableLive;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class DraggableItem implements ValueProvider {

    public enum Placement {
        IN_CONTAINER,
        IN_DROPPABLE
    }

    private final ColorElement host;
    private final ConstantValue text;

    /**
     * The slot holding this item, or null while it sits in the container. moveInto and moveBack
     * keep it paired with placement.
     */
    private volatile DroppableItem droppable;

    private volatile Placement placement;
    private volatile int position;

    private volatile int state;
    private final int initialPosition;

    /**
     * Observers redraw on any change of this value. It is random rather than a counter, so only
     * the fact of a change matters, not its size.
     */
    private final MutableLiveData<Long> version = new MutableLiveData<>();
    private final AtomicLong nonce;
    private SingleLiveEvent<Object> updates = new SingleLiveEvent<>();

    public DraggableItem(ColorElement host) {
        this.host = host;
        this.text = new ConstantValue(host.getText());
        Integer color = host.getColor();
        // A host without its own color falls back to the theme's black text color, which is also
        // the value that resetPosition restores.
        this.initialPosition = color != null ? color : AppSettings.ThemeColors.getTextBlack();
        this.position = initialPosition;
        this.placement = Placement.IN_CONTAINER;
        this.setDroppable(null);
        this.nonce = new AtomicLong(new Random().nextLong());
        this.version.postValue(this.nonce.get());
    }

    /**
     * The old slot is detached before the new one is set, so a slot never keeps pointing at an
     * item that has left it. attach then makes the new slot point back here.
     */
    private void moveInto(DroppableItem droppable){

        if(this.droppable != null){
            this.droppable.detach();
        }

        // Clears any correct or wrong coloring left on the item by DroppableItem.reset.
        resetPosition();
        setDroppable(droppable);
        this.droppable.attach(this);

        placement = Placement.IN_DROPPABLE;
        setState(0);

        bumpVersion();

    }

    private void moveBack(){

        if(this.droppable != null) {
            this.droppable.detach();
            setDroppable(null);
        }

        placement = Placement.IN_CONTAINER;
        resetPosition();
        setState(0);

        bumpVersion();
    }

    private void setDroppable(DroppableItem droppable){
        this.droppable = droppable;
        updates.trigger();
    }

    /**
     * Only clears the state and forces a redraw. The slot and the color stay as they are, so an
     * item whose drag failed stays where it was.
     */
    public void reset(){

        setState(0);
        bumpVersion();
    }

    public void setPosition(int color){

        // The version is bumped only on a real change, so setting the correct-text color twice
        // redraws once.
        if(this.position != color){
            this.position = color;
            bumpVersion();
        }
    }

    public void resetPosition(){
        if(position != initialPosition){
            this.position = initialPosition;
            bumpVersion();
        }
    }

    public void bumpVersion(){
        this.nonce.set(new Random().nextLong());
        // postValue allows this to run off the main thread. If several values are posted before
        // delivery, observers see only the last one.
        this.version.postValue(this.nonce.get());
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bind(DraggableLive target, DragsElement parent) {

        target.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.FontSizes.getDefaultFontSize());
        target.setText(getText());
        AppSettings.FontSizes.getFontManager().setLanguageTypeface(target, parent.getLanguage());

        target.setOnTouchListener(touchListener);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                // Without a placement the touch is not consumed and no drag starts.
                if (placement == null) {
                    return false;
                }

                // The clip label is the host's color name, and DroppableItem accepts a drag only
                // when that label equals its model's group. The item itself travels as local state
                // so that the drop handler can call dropOn on it.
                ClipData data = ClipData.newPlainText(host.getColorName(), getText());
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

                view.startDrag(data, shadowBuilder, DraggableItem.this, 0);

                // The source view is hidden while dragging and becomes visible again on ACTION_UP.
                view.setVisibility(View.INVISIBLE);
                return true;

            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                view.setVisibility(View.VISIBLE);
                return false;
            }

            return false;
        }
    };

    public void dropOn(DroppableItem item) {

        // If the target slot already holds another item, that item is sent back to the container
        // first.
        if (item.getDraggable() != null) {
            item.getDraggable().cancelDrag();
        }

        moveInto(item);
    }

    @Override
    public boolean matches(RuleNode rule) {
        // An item matches a rule when the rule's name equals the host's color name.
        return StringUtils.areEqual(rule.getName(), host.getColorName());
    }

    public ColorElement getHost() {
        return host;
    }

    public DroppableItem getDroppable() {
        return droppable;
    }

    @Override
    public AlternativeValue getValue() {
        return text;
    }

    public LiveData<Long> getVersion(){
        return version;
    }

    public int getPosition(){
        return position;
    }

    public String getName(){
        return host.getColorName();
    }

    public int getLayoutRes(){
        return R.layout.fill_textview_draggable;
    }

    public String getText() {
        return text.getRaw();
    }

    public int getState() {
        return state;
    }

    public void cancelDrag() {
        moveBack();
    }

    public void setState(int state) {
        this.state = state;
    }

    public SingleLiveEvent<Object> getUpdates() {
        return updates;
    }
}
