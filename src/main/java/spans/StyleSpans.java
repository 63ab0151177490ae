/*
 * Applies a StyleSpan with the given style constant to a range whose boundaries do not grow at its
 * edges.
 */
package spans;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

public class StyleSpans
{
    public static void setStyle(int start, int end, int style,SpannableStringBuilder sb)
    {
        sb.setSpan(new StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
