/*
 * Draws the replaced characters horizontally centered inside the fixed width that the parent span
 * measured, on top of the parent's optional underline.
 */
package ui.text.spans;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CenteredTextSpan extends WidthReplacementSpan {

	public CenteredTextSpan(int textLength, boolean underlined) {
		super(textLength, underlined);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		float textWidth = paint.measureText(text, start, end);
		// The left offset is half the spare width; for example, a width of 100 and text 40 wide
		// starts at x + 30.
		canvas.drawText(text, start, end, x + width / 2 - textWidth / 2, y,
				paint);
	}
}
