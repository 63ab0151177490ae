/*
 * Checks a stored variable against the text of a card element. verify() loads "variable" from the
 * card variables, compares it with the element named by "answer" and picks the "onright" or
 * "onwrong" attribute as the target. getNextAction() turns that target into a goto action through
 * ActionFactory.createGoto. run() adds nothing, so callers call verify() before reading the
 * results.
 */
package app.action;

import action.Action.ActionType;
import action.Card;
import android.content.Context;
import app.util.StringUtils;
import cache.request.MemoryCache;
import cache.request.ResourceRequest;
import elements.StringElement;
import navigation.RunnerContext;

/**
 * Verify variable with value
 */
public class VerifyAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_VERIFY;

    private Boolean result = null;
    private String target = null;

    public VerifyAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    public void verify(Context appContext) {
        // Both are reset so that any early return leaves getResult() null, meaning not checked,
        // which is distinct from false.
        result = null;
        target = null;

        MemoryCache memoryCache = context.getCardVariables();
        Card card = context.getCurrentCard();
        if (memoryCache == null || card == null) return;
        if (appContext == null) return;

        String variable = current.getAttributeValue("variable");
        String answer = current.getStringOrAttribute("answer", "answer");

        if (!StringUtils.isNotEmpty(variable) || !StringUtils.isNotEmpty(answer))
            return;

        ResourceRequest variableRequest = new ResourceRequest(memoryCache, variable);
        if (!variableRequest.isParsed()) return;
        // Bounded ranges and ranges without a start are not compared.
        if (variableRequest.isBoundedRange() || variableRequest.isRangeWithoutStart()) return;
        variableRequest.load();

        StringElement answerElement = card.getContent().getShapeIndex().get(answer);
        if (answerElement == null) return;

        // Exact, case-sensitive text equality.
        result = answerElement.getText().equals(variableRequest.getValueString());

        target = current.getAttributeValue(result ? "onright" : "onwrong");
    }

    @Override
    public void run() {
        super.run();
    }

    public Boolean getResult() {
        return result;
    }

    public GotoActionAction getNextAction() {
        return StringUtils.isNotEmpty(target) ? ActionFactory.createGoto(target, context) : null;
    }
}
