/*
 * Resolves where a call returns to. run() loads the index saved under "@.call.stack", looks it up
 * in the current card's actions and exposes the result through getAction().
 */
package app.action;

import action.Action.ActionType;
import action.ActionList;
import app.util.StringUtils;
import navigation.RunnerContext;

public class ReturnAction extends Action implements ActionProvider {

    private static final ActionType TYPE = ActionType.ACTION_RETURN;

    private action.Action action = null;

    public ReturnAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();

        // A missing "proceed" counts as false.
        Boolean proceed = StringUtils.orDefault(current.getBoolean("proceed"), false);

        int index;
        // Reset first so that every early return reports no target.
        action = null;
        String strIndex = createRequest("@.call.stack").load().getValueString();

        if (StringUtils.isEmpty(strIndex)) {
            return;
        }

        try {
            index = Integer.valueOf(strIndex);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        if (context.getCurrentCard() == null) return;
        ActionList actions = context.getCurrentCard().getActions();
        if (actions == null) return;

        // With proceed set, execution resumes after the saved position: a stored "3" gives key 4;
        // otherwise key 3 is used again.
        if (proceed) {
            action = actions.getByKey(index + 1);
        } else {
            action = actions.getByKey(index);
        }
    }

    @Override
    public action.Action getAction() {
        return action;
    }
}
