package app.action;

import action.Action.ActionType;
import navigation.RunnerContext;
import quiz.answer.RuleNode;
import quiz.screen.QuizPresenter;

/**
 * Puts the expected answer into every answer place of the card.
 */
public class ShowCorrectAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_SHOW_CORRECT;

    public ShowCorrectAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();

        QuizPresenter display = context != null ? context.getCardDisplay() : null;
        if (display == null || display.getItems() == null) return;

        for (RuleNode rule : display.getItems()) {
            rule.release();
        }
    }
}
