package app.action;

import action.Action.ActionType;
import navigation.RunnerContext;
import quiz.answer.RuleList;
import quiz.answer.RuleNode;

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

        RuleList answers = getCardAnswers();
        if (answers == null) return;

        for (RuleNode rule : answers) {
            rule.reset();
        }
    }
}
