/*
 * Replacement span that first lets SizedSpan draw the optional underline, then draws the covered
 * text horizontally centered in the width that getSize last stored, on the layout's baseline.
 */
package spans;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CenteredTextSpan extends SizedSpan
{
    public CenteredTextSpan(int margin, boolean underlined)
    {
        super(margin,underlined);
    }

    public CenteredTextSpan(String[] lines, int padding)
    {
        super(lines,padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float xPos, int top, int yPos, int bottom, Paint paint)
    {
        super.draw(canvas,text, start, end, xPos, top, yPos, bottom, paint);
        float textWidth = paint.measureText(text, start, end);
        // width is an int, so width / 2 truncates; e.g. width 101, xPos 10 and text 40 px wide
        // give 50 + 10 - 20 = 40.
        float x = (width / 2) + xPos - (textWidth/2f);
        canvas.drawText(text, start, end, x, yPos, paint);
    }
}
