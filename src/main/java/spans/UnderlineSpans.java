/*
 * Underlines a range with the platform underline span, which does not extend over text inserted at
 * its edges.
 */
package spans;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;

public class UnderlineSpans
{

    public static void setUnderline(int start, int end,SpannableStringBuilder sb)
    {
        sb.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
