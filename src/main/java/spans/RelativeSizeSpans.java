/*
 * Scales the text size of a range by the given proportion of the surrounding paint's size.
 */
package spans;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

public class RelativeSizeSpans
{
    public static void setRelativeSize(int start, int end, float proportion,SpannableStringBuilder sb)
    {
        sb.setSpan(new RelativeSizeSpan(proportion), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
