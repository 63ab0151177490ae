package ir.sybevio.root.liveviews;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import quiz.choice.ChoiceQuestion;

/**
 * Ties a DropDownLive to its ChoiceQuestion: the spinner lists the question's entries, a selection
 * is passed to the question, and a choice made by the question (show answers) moves the spinner
 * and a check recolours its shown entry.
 */
class DropDownBinder {
    private final DropDownLive view;
    private final Context context;
    private ChoiceQuestion question;
    private ArrayAdapter<String> adapter;
    private int position;
    private final Observer<Integer> positionObserver = this::onPositionChanged;

    public DropDownBinder(DropDownLive view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void bind(ChoiceQuestion question) {
        if (this.question == question) return;
        if (this.question != null) {
            this.question.getPosition().removeObserver(positionObserver);
        }
        this.question = question;
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, question.getEntries()) {
            // The shown entry takes the colour that the question's check gave its node.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView entry = (TextView) super.getView(position, convertView, parent);
                Integer color = question.getModel().getColor();
                if (color != null) entry.setTextColor(color);
                return entry;
            }
        };
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        view.setAdapter(adapter);
        if (context instanceof LifecycleOwner) {
            question.getPosition().observe((LifecycleOwner) context, positionObserver);
        }
    }

    private void onPositionChanged(Integer selected) {
        if (selected != null && selected != view.getLastPosition()) {
            view.setSelection(selected);
        }
        adapter.notifyDataSetChanged();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void notifySelection() {
        if (question != null) {
            question.select(position);
        }
    }
}
