/*
 * Draws a line through the text of a range; text typed later at either edge is not struck.
 */
package spans;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;

public class StrikethroughSpans
{
    public static void setStrikethrough(int start, int end,SpannableStringBuilder sb)
    {
        sb.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
