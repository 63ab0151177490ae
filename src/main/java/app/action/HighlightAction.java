/*
 * Carries a highlight request: the mode fixed at construction, where ActionFactory passes ADD or
 * REMOVE, and the "tag" read during run(). The type is ACTION_HIGHLIGHT in both modes.
 */
package app.action;

import action.Action.ActionType;
import navigation.RunnerContext;

public class HighlightAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_HIGHLIGHT;

    public enum HighlightMode {
        ADD,
        REMOVE
    }

    private String tag = null;
    private final HighlightMode mode;

    public HighlightAction(action.Action action, RunnerContext context, HighlightMode mode) {
        super(TYPE, action, context);
        this.mode = mode;
    }

    @Override
    public void run() {
        super.run();

        String strTag = current.getAttributeValue("tag");
        // A missing or empty tag keeps the previous value, which is null before the first run.
        if (strTag != null && !"".equals(strTag))
            tag = strTag;
    }

    public HighlightMode getMode() {
        return mode;
    }

    public String getTag() {
        return tag;
    }
}
