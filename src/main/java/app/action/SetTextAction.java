/*
 * Implements the set-text action: after the base run step, it finds the node named by the "tag"
 * attribute, resolves the "value" attribute against that node's current text, and writes the
 * result into the view holding that tag.
 */
package app.action;

import action.MarkupNode;
import action.Action;
import action.Action.ActionType;
import navigation.RunnerContext;

public class SetTextAction extends app.action.Action {
    private static final ActionType ACTION_TYPE = ActionType.ACTION_SET_TEXT;
    @Override
    public void run() {
        super.run();
        MarkupNode target = findNode(current.getAttributeValue("tag"));
        // A missing node ends the action quietly, with no text written.
        if (target == null) {
            return;
        }
        String text = resolveText(current.getAttributeValue("value"), target.getText());
        findView(target.getTagName()).setNodeText(target.getTagName(), text);
    }

    public SetTextAction(Action element, RunnerContext context) {
        super(ACTION_TYPE, element, context);
    }
}
