package app.action;

import action.Action.ActionType;
import action.Asset;
import action.Card;
import action.SoundAsset;
import app.util.StringUtils;
import navigation.RunnerContext;

/**
 * Plays one of the card's sound assets, named by "value", from "from" milliseconds on. The host
 * plays it; run only resolves the asset.
 */
public class PlaySoundAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_PLAY_SOUND;

    private SoundAsset sound = null;
    private Integer from = null;

    public PlaySoundAction(action.Action action, RunnerContext context) {
        this(TYPE, action, context);
    }

    protected PlaySoundAction(ActionType type, action.Action action, RunnerContext context) {
        super(type, action, context);
    }

    @Override
    public void run() {
        super.run();

        sound = null;
        from = StringUtils.parseIntegerOrDefault(resolveValue(current.getAttributeValue("from")), null);

        Card card = context != null ? context.getCurrentCard() : null;
        String name = resolveValue(current.getAttributeValue("value"));
        if (card == null || StringUtils.isEmpty(name)) return;

        // Only sound assets are played; an image asset of that name is ignored.
        Asset asset = card.getAsset(name);
        if (asset instanceof SoundAsset) {
            sound = (SoundAsset) asset;
        }
    }

    public SoundAsset getSound() {
        return sound;
    }

    public Integer getFrom() {
        return from;
    }
}
