/*
 * Run does nothing before a card is displayed, because there are no answer rules then; otherwise
 * it calls release on each rule in list order.
 */
package app.action;

import action.Action.ActionType;
import navigation.RunnerContext;
import quiz.answer.RuleList;
import quiz.answer.RuleNode;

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

        RuleList answers = getCardAnswers();
        if (answers == null) return;

        for (RuleNode rule : answers) {
            rule.release();
        }
    }
}
