/*
 * Holds the answer actions for the current card and binds them onto a fixed row of answer buttons.
 * Answers start from the factory defaults, are replaced by loadCard or setAnswers, and have their
 * visibility toggled by refreshAvailability from a card variable. bindButtons rebuilds the buttons
 * only when the answer list's version differs from the one the caller last bound, returning the
 * new version or -1 when it did nothing. All mutators take the same lock.
 */
package navigation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import action.Card;
import app.settings.AppSettings;
import app.util.LogHelper;
import app.util.StringUtils;
import cache.request.ResourceRequest;
import chat.actions.ActionList;
import chat.actions.AnswerFactory;
import chat.actions.ChatAction;
import ir.sybevio.root.R;
import app.resources2.ActivityCallbacks;
import ui.typeface.FontClickListener;

import java.util.ArrayList;

public class AnswerButtons {
    /**
     * Guards answers and backgroundColor across threads; getAnswers reads without it.
     */
    private final Object lock = new Object();
    private ActionList answers;
    private final RunnerContext context;
    private Integer backgroundColor;

    public AnswerButtons(RunnerContext context) {
        synchronized (lock) {
            this.context = context;
            answers = AnswerFactory.createAnswers(context);
            backgroundColor = null;
        }
    }

    /**
     * Only answers waiting for a reply are shown or hidden; the others keep their visibility.
     * Callers already hold lock, which is fine because Java monitors are reentrant.
     */
    private void applyToAnswers(boolean select) {
        synchronized (lock) {
            for (ChatAction a : answers) {
                if (a.isWaitingForReply()) {
                    a.setVisible(select);
                }
            }
        }
    }

    /**
     * An empty button set keeps the previous answers, but a menu card shows only its own. The
     * background colour is cleared on every load and is set again only in flat mode.
     */
    public void loadCard(Card card) {
        synchronized (lock) {
            String answerSet = card.getButton();
            // The set is replaced when it names a button set or when the content has decoration
            // items, in which case the factory can receive an empty set name.
            if (StringUtils.isNotEmpty(answerSet) || (card.getContent() != null && card.getContent().getDecorationIndex().hasItems())) {
                answers = AnswerFactory.createAnswersFor(answerSet, context);
            }
            backgroundColor = null;
            if (card.isFlatMode()) {
                backgroundColor = card.getContent().getBackgroundColor();
            }
        }
    }

    public void setAnswers(ActionList answers) {
        synchronized (lock) {
            this.answers = answers;
        }
    }

    public void refreshAvailability() {
        synchronized (lock) {
            // answer availability
            ResourceRequest ar = new ResourceRequest(context.getCardVariables(), "@.answer.availability");
            ar.load();
            applyToAnswers(ar.getBooleanValue());
        }
    }

    public long bindButtons(Activity parent, ViewGroup space, ArrayList<Button> answerButtons, long unique) {
        synchronized (lock) {
            answers = getAnswers();
            if ((answers != null) && (answers.size() >= 1)) {
                long currentUnique = answers.getVersion();
                // Rebuilds when the caller passes 0 (nothing bound yet) or a different version;
                // passing 3 while the list is at version 3 skips the rebuild and returns -1.
                if ((unique == 0) || (unique != currentUnique)) {
                    LogHelper.verbose(getClass().getSimpleName(), "Create buttons (unique changed)");
                    int ix = 0;
                    for (ChatAction a : answers) {
                        // Buttons are filled in answer order, so answerButtons must hold at least
                        // as many buttons as there are answers.
                        Button b = answerButtons.get(ix++);
                        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) b.getLayoutParams();
                        // The step value becomes the button's horizontal weight, sizing it against
                        // its siblings in the constraint chain.
                        p.horizontalWeight = a.getStep();
                        b.setTypeface(AppSettings.FontSizes.getFontManager().getTypeface(a.getLanguage()));
                        b.setText(a.getLabel());
                        // The parent activity is cast to ActivityCallbacks, so it must implement
                        // that interface.
                        b.setOnClickListener(new FontClickListener(a, (ActivityCallbacks) parent));
                        b.setTag(R.id.tag_button_base, a);
                        b.setVisibility(View.VISIBLE);
                    }
                    // Slots after the last answer up to index 5 are hidden and untagged, so the
                    // list needs six buttons; two answers hide indices 2 to 5.
                    while (ix < 6) {
                        Button b = answerButtons.get(ix);
                        b.setVisibility(View.GONE);
                        b.setTag(R.id.tag_button_base, null);
                        ix++;
                    }
                    if (backgroundColor != null) {
                        space.setBackgroundColor(backgroundColor);
                    } else {
                        space.setBackground(null);
                    }
                    return currentUnique;
                }
            }
        }
        // Also returned when the answer list is null or empty.
        return -1L;
    }

    public ActionList getAnswers() {
        return answers;
    }
}
