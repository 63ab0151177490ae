package app.action;

import action.Action.ActionType;
import action.ActionList;
import navigation.RunnerContext;

/**
 * A goto-action that remembers where it was called from in "@.call.stack", so that a return
 * action can come back.
 */
public class CallAction extends GotoActionAction {

    private static final ActionType TYPE = ActionType.ACTION_CALL;

    public CallAction(action.Action action, RunnerContext context) {
        this(action, context, null);
    }

    public CallAction(action.Action action, RunnerContext context, Integer index) {
        super(TYPE, action, context);
        this.index = index;
    }

    @Override
    public void run() {
        super.run();

        // Only a call that found its target is recorded. The stored position is the caller's key
        // in the card's action list, or the index given at creation.
        if (getAction() == null) return;

        ActionList actions = context.getCurrentCard().getActions();
        int position = index != null ? index : actions.indexOf(current);
        createRequest("@.call.stack").setValue(String.valueOf(position)).save();
    }
}
