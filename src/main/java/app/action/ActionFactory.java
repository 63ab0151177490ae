package app.action;

import action.Action.ActionType;
import action.ParamMap;
import navigation.FlowRunner;
import navigation.RunnerContext;

/**
 * Creates instance of action based on its type
 */
public class ActionFactory {

    /** Proceed action instance */
    public static final action.Action PROCEED = new action.Action(ActionType.ACTION_PROCEED, "");

    /**
     * Creates instance of Play Sound action
     * @param context runner context
     * @param value param value
     * @param from param from
     * @return playSound action
     */
    public static PlaySoundAction createPlaySound(RunnerContext context, String value, String from) {
        // Builds an action from the given params only, so it is handled like one read from card
        // data.
        action.Action action = new action.Action(ActionType.ACTION_PLAY_SOUND, "");
        ParamMap params = new ParamMap();
        params.put("value", value);
        params.put("from", from);
        action.setAttributes(params);

        return new PlaySoundAction(action, context);
    }

    /**
     * Play Audio action wrapper
     * @param context runner context
     * @return playSound action
     */
    public static PlaySoundAction createAudioSound(RunnerContext context) {
        action.Action action = new action.Action(ActionType.ACTION_PLAY_SOUND, "");
        ParamMap params = new ParamMap();
        // Only "value" is set here, with no "from" param.
        params.put("value", "audio");
        action.setAttributes(params);

        return new PlaySoundAction(action, context);
    }

    /**
     * Creates GotoActionAction or CallAction based on goto param
     * @param param param value
     * @param index index of generating action
     * @param context runner context
     * @return created action
     */
    public static GotoActionAction createGotoOrCall(String param, Integer index, RunnerContext context) {
        // The "call->" prefix routes to CallAction. substring(6) strips exactly the six prefix
        // characters, so "call->5" gives "5". A null param takes the goto branch, and that action
        // then resolves no target.
        if (param != null && param.startsWith("call->")) {
            action.Action action = new action.Action(ActionType.ACTION_CALL, "");
            ParamMap params = new ParamMap();
            params.put("value", param.substring(6));
            action.setAttributes(params);

            // index replaces the position from which relative targets such as "+1" are counted.
            return new CallAction(action, context, index);
        } else {
            action.Action action = new action.Action(ActionType.ACTION_GOTO_ACTION, "");
            ParamMap params = new ParamMap();
            params.put("value", param);
            action.setAttributes(params);

            return new GotoActionAction(action, context, index);
        }
    }

    /**
     * Simplified goto-or-call action wrapper without index specifying
     * @param target param target
     * @param context runner context
     * @return created action
     */
    public static GotoActionAction createGoto(String target, RunnerContext context) {
        // Relative shifts count from the action that the runner stands on, as the made action is
        // not in the card's list.
        return  ActionFactory.createGotoOrCall(target, context instanceof FlowRunner ? context.getCurrentCard()
                .getActions().indexOf(((FlowRunner) context).getCurrentAction()) : null, context);
    }

    /**
     * Simplified goto-card action wrapper/
     * @param target target card
     * @param context runner context
     * @return created action
     */
    public static GotoCardAction createGotoCard(String target, RunnerContext context) {
        action.Action action = new action.Action(ActionType.ACTION_GOTO_CARD, "");
        ParamMap params = new ParamMap();
        // Sets "to", which GotoCardAction reads before it falls back to "value".
        params.put("to", target);
        action.setAttributes(params);

        return new GotoCardAction(action, context);
    }

    /**
     * Simplified set-action wrapper
     * @param context runner context
     * @param variable param variable
     * @param value param value
     * @return set action
     */
    public static SetAction createSet(RunnerContext context, String variable, String value) {
        action.Action action = new action.Action(ActionType.ACTION_SET, "");
        ParamMap params = new ParamMap();
        params.put("variable", variable);
        params.put("value", value);
        action.setAttributes(params);

        return new SetAction(action, context);
    }

    /**
     * Action creation method
     * @param action action representation
     * @param context runner context
     * @return action instance of specific type
     */
    public static Action createAction(action.Action action, RunnerContext context) {

        // Every branch returns an instance, so the result is never null. SHOW, HIDE, CARD_AUDIO,
        // END and any unlisted type get UnknownAction, which only logs.
        switch (action.getType()) {
            case ACTION_NONE: return new NoneAction(action, context);
            case ACTION_UNKNOWN: return new UnknownAction(action, context);
            case ACTION_PROCEED: return new ProceedAction(action, context);
            case ACTION_SHOW: return new UnknownAction(action, context);
            case ACTION_HIDE: return new UnknownAction(action, context);
            case ACTION_SHOW_BUTTON: return new ShowButtonAction(action, context);
            case ACTION_SET_BUTTON: return new SetButtonAction(action, context);
            case ACTION_SHOW_CHECKED: return new ShowCheckedAction(action, context);
            case ACTION_COLOR_ANSWERS: return new ColorAnswersAction(action, context);
            case ACTION_SHOW_DIALOG: return new ShowDialogAction(action, context);
            case ACTION_SHOW_CORRECT: return new ShowCorrectAction(action, context);
            case ACTION_WAIT: return new WaitAction(action, context);
            case ACTION_DELAY: return new DelayAction(action, context);
            case ACTION_VERIFY: return new VerifyAction(action, context);
            case ACTION_AUTO_VERIFY: return new AutoVerifyAction(action, context);
            case ACTION_COMPARE: return new CompareAction(action, context);
            case ACTION_IN_ARRAY: return new InArrayAction(action, context);
            case ACTION_IF: return new IfAction(action, context);
            case ACTION_CHECK_ASSET: return new CheckAssetAction(action, context);
            case ACTION_SET_TAG_PROPERTY: return new SetTagPropertyAction(action, context);
            case ACTION_SET_PROPERTY: return new SetPropertyAction(action, context);
            case ACTION_SET_TEXT: return new SetTextAction(action, context);
            case ACTION_SET: return new SetAction(action, context);
            case ACTION_SCROLL: return new ScrollAction(action, context);
            // Both highlight types share one class and differ only in the mode passed here.
            case ACTION_HIGHLIGHT: return new HighlightAction(action, context,
                    HighlightAction.HighlightMode.ADD);
            case ACTION_REMOVE_HIGHLIGHT: return new HighlightAction(action, context,
                    HighlightAction.HighlightMode.REMOVE);
            case ACTION_GOTO_CARD: return new GotoCardAction(action, context);
            case ACTION_GOTO_ACTION: return new GotoActionAction(action, context);
            case ACTION_CALL: return new CallAction(action, context);
            case ACTION_RETURN: return new ReturnAction(action, context);
            case ACTION_PLAY_SOUND: return new PlaySoundAction(action, context);
            case ACTION_STOP_SOUND: return new StopSoundAction(action, context);
            case ACTION_CARD_AUDIO: return new UnknownAction(action, context);
            case ACTION_END: return new UnknownAction(action, context);
            default: return new UnknownAction(action, context);
        }
    }
}
