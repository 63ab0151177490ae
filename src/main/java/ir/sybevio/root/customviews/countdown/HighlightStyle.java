/*
 * Gives CountDownRestrictView a highlighted look. Hours, minutes and seconds each get a StyleSpan
 * and a BoxBackgroundSpan built from the shared colour and paddings. The prefix, suffix and
 * separators keep the plain behaviour inherited from EmptyStyle.
 */
package ir.sybevio.root.customviews.countdown;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.style.StyleSpan;
import android.util.Pair;

import spans.BoxBackgroundSpan;

public class HighlightStyle extends CountDownRestrictView.EmptyStyle {
    private static final int color = Color.parseColor("#ffd54f");
    /**
     * Rect arguments are left, top, right and bottom.
     */
    private static final Rect boxPadding = new Rect(15, 15, 15, 0);
    private static final Rect gapPadding = new Rect(4, 0, 4, 0);
    /**
     * The pair's second element is null, so the separator after the hours stays unstyled.
     */
    private static final Pair<?, ?> hourStyle = new Pair(new Object[]{new StyleSpan(1), new BoxBackgroundSpan(color, boxPadding, gapPadding)}, (Object) null);
    private static final Pair<?, ?> minuteStyle;
    private static final Pair<?, ?> secondStyle;

    public HighlightStyle() {
    }

    @Override
    public Pair<?, ?> getHoursStyle() {
        return hourStyle;
    }

    @Override
    public Pair<?, ?> getMinutesStyle() {
        return minuteStyle;
    }

    @Override
    public Pair<?, ?> getSecondsStyle() {
        return secondStyle;
    }

    static {
        // Each unit gets its own span instances because all three numbers land in one builder.
        // Setting the same span object twice on one Spannable moves it instead of adding a second
        // copy.
        minuteStyle = new Pair(new Object[]{new StyleSpan(1), new BoxBackgroundSpan(color, boxPadding, gapPadding)}, (Object) null);
        secondStyle = new Pair(new Object[]{new StyleSpan(1), new BoxBackgroundSpan(color, boxPadding, gapPadding)}, (Object) null);
    }
}
