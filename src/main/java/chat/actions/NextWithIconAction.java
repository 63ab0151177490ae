/*
 * Same button as NextAction, to the card "next", but named "n", with a default label that carries
 * an icon token in braces before the text.
 */
package chat.actions;

import app.action.Action;
import app.action.ActionFactory;
import navigation.RunnerContext;

public class NextWithIconAction extends ChatAction {
    public NextWithIconAction(RunnerContext settings) {
        this("{fa-chevron-right} بعدی", settings);
    }

    public NextWithIconAction(String label, RunnerContext settings) {
        super("n", label, settings);
    }

    @Override
    public Action[] getButtons() {
        String cardName = "next";
        Action action = ActionFactory.createGotoCard(cardName, getSettings());
        return new Action[]{action};
    }
}
