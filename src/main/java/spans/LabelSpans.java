/*
 * Replaces a range with a still, top-aligned RotatingLabelSpan that shows the label in the given
 * typeface at the surrounding text size.
 */
package spans;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;

public class LabelSpans
{
    public static void setLabel(int start, int end, String label,Typeface typeface,Integer color,SpannableStringBuilder sb)
    {
        float size=0;
        float scale=1;
        // Integer.MAX_VALUE tells RotatingLabelSpan to keep the paint's own color when no color is
        // given.
        int cl=color!=null ? color : Integer.MAX_VALUE;
        boolean rotated=false;
        boolean topAligned=true;

        sb.setSpan(new RotatingLabelSpan(typeface,label,size,scale,cl,rotated,topAligned),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
