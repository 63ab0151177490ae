/*
 * Underlined box span four ems wider than the given padding or the widest given line; its
 * chooseHeight overrides leave the font metrics unchanged.
 */
package spans;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.LineHeightSpan;

public class LineHeightBoxSpan extends SizedSpan implements LineHeightSpan.WithDensity
{

    public LineHeightBoxSpan(int padding)
    {
        super(padding + 4, false);
        // The int SizedSpan constructor stores underlined from its argument, so the flag is
        // switched on afterwards to draw the bottom line.
        this.underlined = true;
    }

    public LineHeightBoxSpan(String[] lines)
    {
        super(lines, 4);
        this.underlined = true;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm)
    {

    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
                             Paint.FontMetricsInt fm, TextPaint paint)
    {

    }
}
