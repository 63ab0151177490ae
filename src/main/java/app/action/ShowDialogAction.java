package app.action;

import action.Action.ActionType;
import navigation.RunnerContext;

/**
 * A message for the host to show in a dialog: "title" and "value", with their placeholders
 * resolved.
 */
public class ShowDialogAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_SHOW_DIALOG;

    private String title = null;
    private String message = null;

    public ShowDialogAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();
        title = resolveText(current.getAttributeValue("title"), null);
        message = resolveText(current.getAttributeValue("value"), null);
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
