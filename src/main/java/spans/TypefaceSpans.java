/*
 * Attaches a CustomTypefaceSpan built from the given typeface to a range, exclusive at both ends,
 * so inserted edge text stays outside.
 */
package spans;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import ui.text.spans.CustomTypefaceSpan;

public class TypefaceSpans
{
    public static void setTypeface(int start, int end, Typeface typeface,SpannableStringBuilder sb)
    {
        sb.setSpan(new CustomTypefaceSpan(typeface), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
