/*
 * Fallback for types with no specific handler, to which ActionFactory maps unsupported and
 * unmatched types. run() logs a Log.wtf message.
 */
package app.action;

import action.Action.ActionType;
import android.util.Log;
import navigation.RunnerContext;

public class UnknownAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_UNKNOWN;

    @Override
    public void run() {
        super.run();
        Log.wtf(getClass().getSimpleName(), "UNKNOWN ACTION!");
    }

    public UnknownAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }
}
