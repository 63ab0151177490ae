/*
 * Centered-text box with no underline. The int form widens the margin by one em, and the lines
 * form pads the widest line by one em, so both leave a one-em border around the text.
 */
package spans;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CenteredBoxSpan extends CenteredTextSpan
{

    public CenteredBoxSpan(int margin)
    {
        super(margin + 1, false);

    }

    public CenteredBoxSpan(String[] lines)
    {
        super(lines, 1);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float xpos, int ytop, int ybottom, int baseline, Paint paint)
    {
        super.draw(canvas, text, start, end, xpos, ytop, ybottom, baseline, paint);
    }

}
