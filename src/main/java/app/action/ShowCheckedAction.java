/*
 * When run, turns the "value" attribute into a three-way checked flag that callers later read
 * through getChecked.
 */
package app.action;

import action.Action;
import action.Action.ActionType;
import navigation.RunnerContext;

public class ShowCheckedAction extends app.action.Action {
    private static final ActionType ACTION_TYPE = ActionType.ACTION_SHOW_CHECKED;
    /**
     * Null means no checked state, and it stays null until run is called.
     */
    private Boolean checked = null;

    public ShowCheckedAction(Action element, RunnerContext context) {
        super(ACTION_TYPE, element, context);
    }
    @Override
    public void run() {
        super.run();

        String value = current.getAttributeValue("value");

        // "answer" loads the @.answer.all_correct result, and "right" and "wrong" give true and
        // false. "none", a missing attribute or any other text gives null, so an unknown value
        // reads as unset, not as false.
        if ("answer".equals(value)){
            checked = createRequest("@.answer.all_correct").load().getBooleanValue();
        } else if ("right".equals(value)){
            checked = Boolean.TRUE;
        } else if ("wrong".equals(value)){
            checked = Boolean.FALSE;
        } else if ("none".equals(value)) {
            checked = null;
        } else {
            checked = null;
        }
    }

    public Boolean getChecked() {
        return checked;
    }

}
