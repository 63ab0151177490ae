package spans;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;

public class LeadingMarginSpans
{
    /**
     * Indents the first and following lines of each paragraph by pixels.
     */
    public static void setLeadingMargin(int start, int end, int pixels,SpannableStringBuilder sb)
    {
        sb.setSpan(new LeadingMarginSpan.Standard(pixels), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
