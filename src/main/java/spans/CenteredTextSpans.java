/*
 * Attaches an underlined CenteredTextSpan to a range, reserving a box minSize truncated ems wide
 * with the text centered in it.
 */
package spans;

import android.text.Spanned;
import android.text.SpannableStringBuilder;

public class CenteredTextSpans
{

    public static void setCenteredText(int start, int end,int minSize,int padding, SpannableStringBuilder sb)
    {
        sb.setSpan(
            new CenteredTextSpan(minSize, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }


}
