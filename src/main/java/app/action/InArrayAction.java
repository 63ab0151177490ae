/*
 * Checks whether a resolved value matches the card content element named by "in" and records the
 * outcome for later actions. run() first writes "error" to "@.compare.result". On a match it then
 * writes "exist" and uses the "exist" attribute as the target; otherwise it writes "not_exist" and
 * uses the "not-exist" attribute. getResult() returns that target.
 */
package app.action;

import action.Action.ActionType;
import action.Card;
import action.ElementList;
import app.util.StringUtils;
import cache.request.MemoryCache;
import cache.request.ResourceRequest;
import elements.StringElement;
import navigation.RunnerContext;

/**
 * in-array action implementation
 */
public class InArrayAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_IN_ARRAY;

    private String result = null;

    public InArrayAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();

        if (context == null) return;

        Card card;
        MemoryCache memoryCache = context.getCardVariables();

        // The "error" written here stands whenever run() returns early, for lack of a card,
        // content, shape index or element; in those cases the target key is not written.
        result = null;
        new ResourceRequest(memoryCache, "@.compare.result")
                .setValue("error")
                .save();

        card = context.getCurrentCard();
        if (card == null) return;
        if (card.getContent() == null) return;

        ElementList elements = card.getContent().getShapeIndex();
        if (elements == null) return;

        String variable = resolveValue(current.getAttributeValue("variable"));
        String elementId = resolveValue(current.getAttributeValue("in"));
        String res;

        if (StringUtils.isNotEmpty(variable) && StringUtils.isNotEmpty(elementId)) {
            StringElement element;
            // The cast assumes the shape index entry for this id is a StringElement.
            element = ((StringElement)elements.get(elementId));
            if (element == null) return;

            if (element.matchesValue(variable)) {
                res = "exist";
                result = current.getAttributeValue("exist");
            } else {
                res = "not_exist";
                result = current.getAttributeValue("not-exist");
            }
        } else {
            // With an empty variable or id, both keys are still written below, the target as null.
            result = null;
            res = "error";
        }

        new ResourceRequest(memoryCache, "@.compare.result")
                .setValue(res)
                .save();
        new ResourceRequest(memoryCache, "@.compare.target")
                .setValue(result)
                .save();
    }

    public String getResult() {
        return result;
    }
}
