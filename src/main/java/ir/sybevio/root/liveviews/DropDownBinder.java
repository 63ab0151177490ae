package ir.sybevio.root.liveviews;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.lifecycle.LifecycleOwner;

import quiz.choice.ChoiceQuestion;

/**
 * Ties a DropDownLive to its ChoiceQuestion: the spinner lists the question's entries, a selection
 * is passed to the question, and a choice made by the question (show answers) moves the spinner.
 */
class DropDownBinder {
    private final DropDownLive view;
    private final Context context;
    private ChoiceQuestion question;
    private int position;

    public DropDownBinder(DropDownLive view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void bind(ChoiceQuestion question) {
        if (this.question == question) return;
        this.question = question;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_item, question.getEntries());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        view.setAdapter(adapter);
        if (context instanceof LifecycleOwner) {
            question.getPosition().observe((LifecycleOwner) context, this::onPositionChanged);
        }
    }

    private void onPositionChanged(Integer selected) {
        if (selected != null && selected != view.getLastPosition()) {
            view.setSelection(selected);
        }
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
