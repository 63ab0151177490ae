/*
 * Lookup table from Side ordinals to case numbers: 1 for LEFT, 2 for TOP, 3 for BOTTOM and 4 for
 * RIGHT. Any other side keeps the default 0.
 */
package switchmap;

import app.layout.Side;

public final class PositionSwitchMap {
    // Maps each side to its case index.
    public static final int[] SIDE_INDEX = new int[Side.values().length];

    static {
        SIDE_INDEX[Side.LEFT.ordinal()] = 1;
        SIDE_INDEX[Side.TOP.ordinal()] = 2;
        SIDE_INDEX[Side.BOTTOM.ordinal()] = 3;
        SIDE_INDEX[Side.RIGHT.ordinal()] = 4;
    }
}
