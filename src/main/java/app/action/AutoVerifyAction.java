/*
 * Run clears both fields and then fills them from the card variables, so getResult and
 * getNextAction report only the last run and should be called after it.
 */
package app.action;

import action.Action.ActionType;
import app.util.StringUtils;
import navigation.RunnerContext;

/**
 * Judges the card's recorded answers ("@.answer.all_correct") and continues at "onright" or
 * "onwrong". The answers must be recorded before run.
 */
public class AutoVerifyAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_AUTO_VERIFY;

    private Boolean result = null;
    private String target = null;

    public AutoVerifyAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();

        // Clearing first means a run without card variables leaves no result and no jump, rather
        // than the previous run's.
        result = null;
        target = null;
        if (context == null || context.getCardVariables() == null) return;

        result = createRequest("@.answer.all_correct").load().getBooleanValue();
        target = current.getAttributeValue(result ? "onright" : "onwrong");
    }

    public Boolean getResult() {
        return result;
    }

    public GotoActionAction getNextAction() {
        // An unset or empty target gives no jump; otherwise the attribute's text becomes a goto on
        // this context.
        return StringUtils.isEmpty(target) ? null : ActionFactory.createGoto(target, context);
    }
}
