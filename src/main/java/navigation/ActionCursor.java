/*
 * Walks a card's action list with the Cursor2 pending/current pattern, letting a provider action
 * redirect which action runs next, and reports each step as a RunState.
 */
package navigation;

import action.Action;
import action.ActionList;
import app.action.ActionProvider;
import navigation.FlowRunner.RunState;

public class ActionCursor extends Cursor2<Action> {

    public ActionCursor(RunnerContext runner, ActionList actions) {
        super(runner, actions.getItems());
    }

    /**
     * The provider runs first; any action it returns replaces pending, so the next nextActionState
     * commits that action instead of advancing.
     */
    public void applyAction(ActionProvider nav) {
        nav.run();
        Action gotoAction = nav.getAction();
        if (gotoAction != null) {
            pending = gotoAction;
        }
    }

    /**
     * Advances only when nothing is pending; END_OF_ACTIONS once past the last action or for an
     * empty list.
     */
    public RunState nextActionState() {
        if (pending == null) {
            advance();
        }
        if (pending == null) {
            return RunState.END_OF_ACTIONS;
        } else {
            commit();
            if (current == null)
                return RunState.ACTION_ERROR;
            else
                return RunState.RUNNING;
        }
    }

    public void restart() {
        start();
    }

}
