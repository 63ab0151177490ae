package app.action;

import action.Action.ActionType;
import action.Asset;
import action.Card;
import app.util.StringUtils;
import cache.source.PackedFileLoader;
import navigation.RunnerContext;

import java.io.InputStream;

/**
 * Checks that the file of the card asset named by "value" is there. Like in-array, it saves
 * "exist", "not_exist" or "error" to "@.compare.result" and the matching target ("exist" or
 * "not-exist") to "@.compare.target".
 */
public class CheckAssetAction extends Action {

    private static final ActionType TYPE = ActionType.ACTION_CHECK_ASSET;

    private String result = null;

    public CheckAssetAction(action.Action action, RunnerContext context) {
        super(TYPE, action, context);
    }

    private static boolean exists(Asset asset) {
        try {
            InputStream stream = new PackedFileLoader(asset, null).openStream();
            if (stream == null) return false;
            stream.close();
            return true;
        } catch (Exception e) {
            // A missing pack fails while the loader is built.
            return false;
        }
    }

    @Override
    public void run() {
        super.run();

        result = null;
        if (context == null || context.getCardVariables() == null) return;

        Card card = context.getCurrentCard();
        String name = resolveValue(current.getAttributeValue("value"));
        String res;

        if (card != null && StringUtils.isNotEmpty(name)) {
            Asset asset = card.getAsset(name);
            if (asset != null && exists(asset)) {
                res = "exist";
                result = current.getAttributeValue("exist");
            } else {
                res = "not_exist";
                result = current.getAttributeValue("not-exist");
            }
        } else {
            res = "error";
        }

        createRequest("@.compare.result").setValue(res).save();
        createRequest("@.compare.target").setValue(result).save();
    }

    public String getResult() {
        return result;
    }
}
