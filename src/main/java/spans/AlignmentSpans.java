/*
 * Attaches a standard alignment span to a range of the builder; as it is exclusive at both ends,
 * text inserted at either edge stays outside it.
 */
package spans;

import android.text.Layout;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;

public class AlignmentSpans
{
    public static void setAlignment(int start, int end, Layout.Alignment alignment, SpannableStringBuilder sb)
    {
        sb.setSpan(new AlignmentSpan.Standard(alignment), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
