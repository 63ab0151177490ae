/*
 * Compares two resolved attribute values and picks a branch target from the result. run() resolves
 * "variable" and "with" and compares them as integers when both parse, or by string order
 * otherwise. It writes "equal", "greater", "lesser" or "error" to "@.compare.result" and the
 * chosen target to "@.compare.target" in the card variables. The target is also kept for
 * getTarget(), so it is read after run().
 */
package app.action;

import action.Action.ActionType;
import app.util.StringUtils;
import cache.request.ResourceRequest;
import navigation.RunnerContext;

/**
 * Compare variable with value
 */
public class CompareAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_COMPARE;

    private String target = null;

    public CompareAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    /**
     * When both values parse, they compare as numbers, so "10" against "9" is positive. If either
     * fails to parse, String.compareTo is used instead, and "10" against "9" is negative because
     * '1' sorts before '9'.
     */
    private int compareValues(String arg1, String arg2) {
        try {
            int val1 = Integer.parseInt(arg1);
            int val2 = Integer.parseInt(arg2);
            return Integer.compare(val1, val2);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return arg1.compareTo(arg2);
        }
    }

    @Override
    public void run() {
        super.run();

        // Returns before anything is written when there is no current card.
        if (context.getCurrentCard() == null) return;

        String target, result, greaterTarget, lesserTarget;
        target = result = greaterTarget = lesserTarget = null;

        String arg1 = resolveValue(current.getAttributeValue("variable"));
        String arg2 = resolveValue(current.getAttributeValue("with"));

        // If either value is empty, the result is "error" and the target stays null; both are
        // still saved below.
        if (StringUtils.isNotEmpty(arg1) && StringUtils.isNotEmpty(arg2)) {
            int compRes = compareValues(arg1, arg2);
            String equalTarget, notEqualTarget;

            if (compRes == 0) {
                result = "equal";
            } else if (compRes > 0) {
                result = "greater";
            } else {
                result = "lesser";
            }

            equalTarget = current.getAttributeValue("equal");
            notEqualTarget = current.getAttributeValue("notequal");
            greaterTarget = current.getAttributeValue("greater");
            lesserTarget = current.getAttributeValue("lesser");

            // Equal always takes "equal", even when it is empty. Greater or lesser uses its own
            // attribute only when that is non-empty and otherwise falls back to "notequal". For
            // example, 5 against 3 with no "greater" set picks "notequal".
            if (compRes == 0) {
                target = equalTarget;
            } else if (compRes > 0 && StringUtils.isNotEmpty(greaterTarget)) {
                target = greaterTarget;
            } else if (compRes < 0 && StringUtils.isNotEmpty(lesserTarget)) {
                target = lesserTarget;
            } else {
                target = notEqualTarget;
            }
        } else {
            result = "error";
        }

        // Both keys are written on every run that has a card, including a null target on error, so
        // later actions read this comparison.
        new ResourceRequest(context.getCardVariables(), "@.compare.result")
                .setValue(result)
                .save();
        new ResourceRequest(context.getCardVariables(), "@.compare.target")
                .setValue(target)
                .save();
        this.target = target;
    }

    public String getTarget() {
        return target;
    }
}
