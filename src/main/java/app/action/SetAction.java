/*
 * Writes a resolved value into a card variable. run() parses the "variable" reference, loads its
 * current value and stores resolveSetValue(value, current). For names that TransVarNames marks
 * persistent, it also puts the request into the context's variables.
 */
package app.action;

import action.Action.ActionType;
import cache.request.ResourceRequest;
import navigation.RunnerContext;
import variables.TransVarNames;

public class SetAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_SET;

    public SetAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    @Override
    public void run() {
        super.run();
        ResourceRequest variableRequest = new ResourceRequest(
                context.getCardVariables(),
                current.getAttributeValue("variable")
        );

        if (!variableRequest.isParsed()) return;
        variableRequest.load();

        // Only open-ended or non-ranged references are written; other ranges are skipped.
        if (!variableRequest.isOpenEnded() && !variableRequest.isNotRanged()) {
            return;
        }

        variableRequest
                .setValue(resolveSetValue(current.getAttributeValue("value"), variableRequest.getValueString()))
                .save();

        if (TransVarNames.isPersistent(variableRequest.toString())) {
            context.getVariables().put(variableRequest);
        }
    }
}
