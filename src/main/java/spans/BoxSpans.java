/*
 * Attach a PaddedBoxSpan to a range, as a blank box either padding plus one truncated ems wide or
 * one em wider than the widest given line.
 */
package spans;

import android.text.Spanned;
import android.text.SpannableStringBuilder;

public class BoxSpans
{
    public static void setBoxWidth(int start, int end, int padding,SpannableStringBuilder sb)
    {
        sb.setSpan(new PaddedBoxSpan(padding), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setBoxWidths(int start, int end, String[] lines,SpannableStringBuilder sb)
    {
        sb.setSpan(new PaddedBoxSpan(lines), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


}
