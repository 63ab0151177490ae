/*
 * Action for ACTION_NONE whose run() adds nothing to the base Action.run(), so it has no effect of
 * its own.
 */
package app.action;

import action.Action.ActionType;
import navigation.RunnerContext;

public class NoneAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_NONE;

    public NoneAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();
    }
}
