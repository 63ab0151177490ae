/*
 * Attach an underlined LineHeightBoxSpan to a range, sized to padding plus four truncated ems or
 * to the widest given line plus four ems.
 */
package spans;

import android.text.Spanned;
import android.text.SpannableStringBuilder;

public class LineHeightSpans
{

    public static void setLineHeight(int start, int end, int padding,SpannableStringBuilder sb)
    {
        sb.setSpan(new LineHeightBoxSpan(padding), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setLineHeights(int start, int end, String[] lines,SpannableStringBuilder sb)
    {
        sb.setSpan(new LineHeightBoxSpan(lines), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }


}
