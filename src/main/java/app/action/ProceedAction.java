/*
 * Wraps ACTION_PROCEED definitions; run() only calls the base run(). ActionFactory also holds a
 * shared PROCEED definition of this type.
 */
package app.action;

import action.Action.ActionType;
import navigation.RunnerContext;

/**
 * Action wrapper for proceed template.
 */
public class ProceedAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_PROCEED;

    public ProceedAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();
    }
}
