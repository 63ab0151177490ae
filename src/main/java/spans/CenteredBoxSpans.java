/*
 * Wrap a range in a CenteredBoxSpan, so its text is drawn centered in a box either padding plus
 * one ems wide or one em wider than the longest given line.
 */
package spans;

import android.text.Spanned;
import android.text.SpannableStringBuilder;

public class CenteredBoxSpans
{



    public static void setCenteredBoxWidth(int start, int end, int padding,SpannableStringBuilder sb)
    {
        sb.setSpan(new CenteredBoxSpan(padding), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setCenteredBoxWidths(int start, int end, String[] lines,SpannableStringBuilder sb)
    {
        sb.setSpan(new CenteredBoxSpan(lines), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
