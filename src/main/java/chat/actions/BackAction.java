/*
 * Action named "r" with a default Persian label; its single button, built through
 * ActionFactory.createGotoCard, goes to the card named "prev".
 */
package chat.actions;

import app.action.Action;
import app.action.ActionFactory;
import navigation.RunnerContext;

public class BackAction extends ChatAction {
    public BackAction(RunnerContext settings) {
        this("بازگشت {fa-chevron-left}", settings);
    }

    public BackAction(String label, RunnerContext settings) {
        super("r", label, settings);
    }

    @Override
    public Action[] getButtons() {
        String cardName = "prev";
        Action action = ActionFactory.createGotoCard(cardName, getSettings());
        return new Action[]{action};
    }
}
