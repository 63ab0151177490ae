package app.action;

import action.Action.ActionType;
import navigation.RunnerContext;

/**
 * Stops the card's sound asset named by "value". The host stops it; run only resolves the asset.
 */
public class StopSoundAction extends PlaySoundAction {

    private static final ActionType TYPE = ActionType.ACTION_STOP_SOUND;

    public StopSoundAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }
}
