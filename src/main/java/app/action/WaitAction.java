/*
 * Records whether the wait needs an answer, read from "answerneeded" during run() and exposed by
 * isAnswerNeeded().
 */
package app.action;

import action.Action.ActionType;
import navigation.RunnerContext;

public class WaitAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_WAIT;

    private boolean answerNeeded = false;

    public WaitAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();
        // Only the exact text "true" enables it; a missing value or "yes" gives false.
        answerNeeded = "true".equals(current.getAttributeValue("answerneeded"));
    }

    public boolean isAnswerNeeded() {
        return answerNeeded;
    }
}
