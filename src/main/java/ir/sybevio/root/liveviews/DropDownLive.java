/*
 * A spinner that forwards selection changes to a DropDownBinder, which attachViews binds to a
 * ChoiceQuestion. The spinner registers itself as its own item-selected listener and keeps the
 * latest position in lastPosition, which stays at -1 until a selection callback arrives.
 */
package ir.sybevio.root.liveviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.AppCompatSpinner;

import quiz.answer.ViewBinder;

import ui.binding.ViewAttacher;

import quiz.choice.ChoiceQuestion;

import java.util.HashMap;

public class DropDownLive extends AppCompatSpinner implements ViewAttacher,
        AdapterView.OnItemSelectedListener {
    private final DropDownBinder helper;
    volatile int lastPosition;

    public DropDownLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new DropDownBinder(this, context);
        init();
    }

    private void init() {
        setOnItemSelectedListener(this);
        lastPosition = -1;
    }

    @Override
    public void attachViews(ViewBinder content, HashMap<ViewBinder, View> viewPairs) {
        // Other ViewBinder types leave the binder as it was.
        if (content instanceof ChoiceQuestion)
            helper.bind(((ChoiceQuestion) content));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        lastPosition = position;
        helper.setPosition(position);
        // Only a real selection triggers notifySelection.
        helper.notifySelection();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // An empty selection falls back to position 0 but sends no selection notification.
        lastPosition = 0;
        helper.setPosition(0);
    }

    public int getLastPosition() {
        return lastPosition;
    }
}
