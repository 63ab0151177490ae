/*
 * Same "prev" card button as PreviousAction, but named "p", with a default label that ends in a
 * braced icon token after the text.
 */
package chat.actions;

import app.action.Action;
import app.action.ActionFactory;
import navigation.RunnerContext;

public class PreviousWithIconAction extends ChatAction {
    public PreviousWithIconAction(RunnerContext settings) {
        this("قبلی {fa-chevron-left}", settings);
    }

    public PreviousWithIconAction(String label, RunnerContext settings) {
        super("p", label, settings);
    }

    @Override
    public Action[] getButtons() {
        String cardName = "prev";
        Action action = ActionFactory.createGotoCard(cardName, getSettings());
        return new Action[]{action};
    }
}
