/*
 * Shift a range below or above the baseline with the platform subscript or superscript span.
 * Neither span grows when text is inserted at its boundaries.
 */
package spans;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;

public class SubSuperscriptSpans
{

    public static void setSubscript(int start, int end,SpannableStringBuilder sb)
    {
        sb.setSpan(new SubscriptSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setSuperscript(int start, int end, SpannableStringBuilder sb)
    {
        sb.setSpan(new SuperscriptSpan(),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
