/*
 * Colors the text of a range with a foreground color span that does not grow when text is inserted
 * at its edges.
 */
package spans;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

public class ForegroundSpans
{
    public static void setForegroundColor(int start, int end, int color,SpannableStringBuilder sb)
    {
        sb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
