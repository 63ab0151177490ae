package app.action;

import action.Action.ActionType;
import navigation.RunnerContext;
import quiz.answer.RuleNode;
import quiz.screen.QuizPresenter;

/**
 * Checks every answer of the card, so each one shows as right or wrong.
 */
public class ColorAnswersAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_COLOR_ANSWERS;

    public ColorAnswersAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();

        QuizPresenter display = context != null ? context.getCardDisplay() : null;
        if (display == null || display.getItems() == null) return;

        for (RuleNode rule : display.getItems()) {
            rule.reset();
        }
    }
}
