/*
 * Reads the "time" attribute as an integer during run() and exposes it through getTime(); a
 * missing or non-integer value gives 0.
 */
package app.action;

import action.Action.ActionType;
import navigation.RunnerContext;

public class DelayAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_DELAY;

    private int time = 0;

    public DelayAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        String strTime;
        super.run();

        strTime = current.getAttributeValue("time");
        try {
            // A null attribute also ends up in the catch, because parseInt throws
            // NumberFormatException for null.
            time = Integer.parseInt(strTime);
        } catch (NumberFormatException e) {
            this.time = 0;
            e.printStackTrace();
        }
    }

    public int getTime() {
        return time;
    }
}
