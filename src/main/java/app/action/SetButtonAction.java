/*
 * Changes one answer button, found by name. run() does nothing beyond the base. The work is in
 * applyToButton(), which reads "button", "property" and "value", finds the button in the answer
 * panel, changes it, and then posts this action to the controller through UiDispatcher.
 */
package app.action;

import action.Action.ActionType;
import app.cardcontroller.CardController;
import app.cardcontroller.UiDispatcher;
import app.util.StringUtils;
import chat.actions.ChatAction;
import navigation.AnswerButtons;
import navigation.RunnerContext;

public class SetButtonAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_SET_BUTTON;

    public SetButtonAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();
    }

    /**
     * Apply set-button instruction to answer buttons panel.
     * @param answers answer buttons panel
     * @param controller card controller instance
     */
    public void applyToButton(AnswerButtons answers, CardController controller) {
        String target = current.getAttributeValue("button");
        String property = current.getAttributeValue("property");
        String value = current.getAttributeValue("value");

        // All three attributes must be non-empty.
        if (!StringUtils.isNotEmpty(target) || !StringUtils.isNotEmpty(property)
                || !StringUtils.isNotEmpty(value))
            return;

        if (answers.getAnswers() == null)
            return;

        ChatAction button = answers.getAnswers().findByName(target);

        if (button != null) {
            if ("enabled".equals(property)) {
                // The "enabled" property drives setVisible, not a separate enabled flag.
                button.setVisible(toBoolean(value, false));
            } else if ("weight".equals(property)) {
                try {
                    int step = Integer.parseInt(value);
                    button.setStep(step);
                } catch (NumberFormatException ignored) {}
            }

            // The event is posted for any button that is found, even when the property is neither
            // "enabled" nor "weight".
            UiDispatcher.postEvent(controller, this);
        }
    }
}
