/*
 * Action named "next" whose single button goes to the card named "next"; it neither waits for a
 * reply nor is terminal.
 */
package chat.actions;

import app.action.Action;
import app.action.ActionFactory;
import navigation.RunnerContext;

public class NextAction extends ChatAction {
    public NextAction(RunnerContext settings) {
        this("بعدی", settings);
    }

    public NextAction(String label, RunnerContext settings) {
        super("next", label, settings);
    }

    @Override
    public Action[] getButtons() {
        String cardName = "next";
        Action action = ActionFactory.createGotoCard(cardName, getSettings());
        return new Action[]{action};
    }
}
