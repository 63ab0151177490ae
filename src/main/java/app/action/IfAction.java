/*
 * Treats the resolved "value" attribute as a condition; when it is true, getGoto() returns the raw
 * "goto" attribute, otherwise null.
 */
package app.action;

import action.Action.ActionType;
import app.util.StringUtils;
import navigation.RunnerContext;

/**
 * If action implementation
 */
public class IfAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_IF;

    private String gotoTarget = null;

    public IfAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    /**
     * Integers are true when above zero, so "2" is true and "0" or "-1" is false. Non-integer text
     * is true only when it is exactly "true".
     */
    private boolean isTrue(String arg) {
        boolean res;
        try {
            res = Integer.valueOf(arg) > 0;
        } catch (NumberFormatException e) {
            e.printStackTrace();
            res = "true".equals(arg);
        }
        return res;
    }

    @Override
    public void run() {
        super.run();

        // Reset before the card check so that an early return also reports no jump.
        gotoTarget = null;
        if (context.getCurrentCard() == null) return;

        String value = resolveValue(current.getAttributeValue("value"));
        String gotoAction = current.getAttributeValue("goto");

        if (StringUtils.isNotEmpty(value) && StringUtils.isNotEmpty(gotoAction)) {
            if (isTrue(value)) {
                gotoTarget = gotoAction;
            } else {
                gotoTarget = null;
            }
        } else {
            gotoTarget = null;
        }
    }

    public String getGoto() {
        return gotoTarget;
    }
}
