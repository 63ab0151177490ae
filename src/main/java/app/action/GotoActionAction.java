/*
 * Resolves a goto target string against the current card's action list and stores the found action
 * for getAction(). run() reads "value" and handles a signed shift from the current position, an
 * "id:" key, "first" or "top", or a plain number. The current position is the index given at
 * construction when it is non-null, otherwise the position of this action's own definition in the
 * list. The protected constructor lets a subclass supply its own action type and leaves index
 * null.
 */
package app.action;

import action.Action.ActionType;
import action.ActionList;
import app.util.StringUtils;
import navigation.RunnerContext;

public class GotoActionAction extends Action implements ActionProvider {
    private static final ActionType TYPE = ActionType.ACTION_GOTO_ACTION;

    protected Integer index;  /* overriding index used as current position */
    private action.Action action = null; /* target action, computed in run() */

    public GotoActionAction(action.Action action, RunnerContext context) {
        this(action, context, null);
    }

    public GotoActionAction(action.Action action, RunnerContext context, Integer index) {
        super(TYPE, action, context);
        this.index = index;
    }

    protected GotoActionAction(ActionType type, action.Action action, RunnerContext context) {
        super(type, action, context);
    }

    @Override
    public void run() {
        super.run();

        // Cleared first so that an early return or failed lookup leaves null rather than the
        // previous run's target.
        action = null;

        if (context == null || context.getCurrentCard() == null)
            return;

        ActionList actions = context.getCurrentCard().getActions();
        String target = current.getAttributeValue("value");
        // ActionFactory passes an explicit index for actions it builds, because those are not in
        // the card's list.
        Integer currentIndex = index != null ? index : actions.indexOf(current);

        if (StringUtils.isEmpty(target))
            return;

        if (target.charAt(0) == '+' || target.charAt(0) == '-') {
            /* negative or positive shift */
            try {
                int offset = Integer.parseInt(target.substring(1));
                // Shifts are relative: with currentIndex 4, "-2" gives key 2 and "+3" gives key 7.
                offset = currentIndex + (target.charAt(0) != '+' ? -offset : offset);
                action = actions.getByKey(offset);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (target.startsWith("id:")) {
            /* goto by id */
            try {
                String id = target.substring(3);
                if (actions.containsKey(id)) {
                    action = actions.get(id);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if ("first".equals(target) || "top".equals(target)) {
            // "first" and "top" both resolve to key 1, the same as a plain "1".
            action = actions.getByKey(1);
        } else {
            try {
                // A plain number is an absolute key, not relative to the current position; any
                // other text leaves action null.
                int offset = Integer.parseInt(target);
                action = actions.getByKey(offset);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public action.Action getAction() {
        return action;
    }
}
