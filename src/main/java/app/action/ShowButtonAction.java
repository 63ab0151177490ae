/*
 * Fills the answer buttons from the "button" attribute. Calling run only performs the base step;
 * the work is done in performAction, which the caller invokes with the buttons and the card
 * controller.
 */
package app.action;

import action.Action;
import action.Action.ActionType;
import app.cardcontroller.CardController;
import app.cardcontroller.UiDispatcher;
import app.util.StringUtils;
import chat.actions.AnswerFactory;
import navigation.AnswerButtons;
import navigation.RunnerContext;

public class ShowButtonAction extends app.action.Action {
    private final static ActionType ACTION_TYPE = ActionType.ACTION_SHOW_BUTTON;

    public void performAction(AnswerButtons buttons, CardController controller){
        String value = resolveValue(current.getAttributeValue("button"));

        // A blank resolved value leaves the buttons untouched and posts no UI event. Otherwise the
        // answers are built against the controller's current document before the event is posted.
        if (StringUtils.isNotBlank(value)) {
            buttons.setAnswers(AnswerFactory.create(value, controller.getCurrentDocument()));

            UiDispatcher.postEvent(controller, this);
        }

    }

    public ShowButtonAction(Action element, RunnerContext context) {
        super(ACTION_TYPE, element, context);
    }

    @Override
    public void run() {
        super.run();
    }
}
