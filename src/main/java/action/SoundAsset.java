/*
 * A sound asset that can be limited to a from/to range, and can also be built straight from a
 * value with no card.
 */
package action;

import android.util.Pair;

public class SoundAsset extends Asset {

    public SoundAsset(ParamMap param, Card card) { super(param, card);}

    /**
     * from and to are not consumed by readAttributes, so they come from the leftover attributes;
     * from=100 and to=250 give (100, 250), and if either is missing or not an integer the result
     * is null.
     */
    public Pair<Integer, Integer> getRange() {
        Integer from = getInteger("from");
        Integer to = getInteger("to");
        if(from == null || to == null) {return null;}
        return Pair.create(from, to);
    }

    @Override
    public AssetType getType() {
        return AssetType.sound;
    }

    public SoundAsset withId(String id) {
        return (SoundAsset) super.setId(id);
    }

    public SoundAsset(String s) {
        super(ParamMap.create().with("value", s), null);
    }
}
