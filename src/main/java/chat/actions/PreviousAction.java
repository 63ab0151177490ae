/*
 * Action named "previous" with a default Persian label; its single button goes to the card "prev",
 * the same target BackAction uses.
 */
package chat.actions;

import app.action.Action;
import app.action.ActionFactory;
import navigation.RunnerContext;

public class PreviousAction extends ChatAction {
    public PreviousAction(RunnerContext settings) {
        this("قبلی", settings);
    }

    public PreviousAction(String label, RunnerContext settings) {
        super("previous", label, settings);
    }

    @Override
    public Action[] getButtons() {
        String cardName = "prev";
        Action action = ActionFactory.createGotoCard(cardName, getSettings());
        return new Action[]{action};
    }
}
