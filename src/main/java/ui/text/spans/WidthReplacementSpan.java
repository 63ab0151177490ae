/*
 * Replaces the covered text with an empty area of fixed width, optionally drawing a line along its
 * bottom. getSize computes the width and stores it in a field that draw and subclasses read
 * afterwards, so it must run before drawing.
 */
package ui.text.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class WidthReplacementSpan extends ReplacementSpan {
	protected int textLength, width;
	protected boolean underlined;
	private String[] texts;

	public WidthReplacementSpan(int textLength, boolean underlined) {
		this.textLength = textLength;
		this.underlined = underlined;
		texts = null;
	}

	/**
	 * Draws only the underline at the bottom of the line; the text itself is left to subclasses.
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		if (this.underlined) {
			canvas.drawLine(x, bottom, x + width, bottom, paint);
		}
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		// With no texts, the width is that of textLength - 1 letters O, e.g. 4 for textLength 5,
		// so textLength must be from 1 to one more than the sample's length.
		if (texts == null || texts.length <= 0) {
			width = (int) paint.measureText(
					"OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO", 0,
					textLength - 1);
			return width;
		}
		int max = 0;

		for (String t : texts) {
			int l = (int) paint.measureText(t);
			if (l > max) max = l;
		}

		if (max == 0)
			width = (int) paint.measureText(
					"OOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOOO", 0, 9);
		else
			width = max;
		return width;
	}

}
