/*
 * Gives a range of the builder a background color span; text inserted later at either boundary is
 * not covered by it.
 */
package spans;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

public class BackgroundSpans
{
    public static void setBackgroundColor(int start, int end, int color,SpannableStringBuilder sb)
    {
        sb.setSpan(new BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
