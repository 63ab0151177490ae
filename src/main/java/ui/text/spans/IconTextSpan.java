/*
 * Draws the first character of a string in its own typeface in place of the covered text, sizing
 * the span to that glyph's bounds. getSize sets the line metrics from the glyph height, and draw
 * positions the glyph using the same rule. Both share two static scratch objects across all
 * instances, which each call overwrites before reading. A rotating span turns the glyph around its
 * center by elapsed time.
 */
package ui.text.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

public class IconTextSpan extends ReplacementSpan {

	private final Typeface typeface;
	private final String text;
	private final boolean    rotating;
	private final boolean    bottomAligned;
	private final float scale;
	private final float textSize;
	private final int   color;
	private final long  startTime;

	/**
	 * Shared by all instances; draw and getSize refill it on each call before using it.
	 */
	private final static Rect  bounds       = new Rect();
	private final static Paint measurePaint = new Paint();

	public IconTextSpan(Typeface typeface, String text, float size, float scale, int color, boolean rotating, boolean bottomAligned) {
		this.rotating = rotating;
		this.bottomAligned = bottomAligned;
		this.text = text;
		this.typeface = typeface;
		this.textSize = size;
		this.scale = scale;
		this. color = color;


		startTime = System.currentTimeMillis();
	}

	/**
	 * Clears fake bold and skew that earlier spans may have set on the paint; a positive scale
	 * takes precedence over an absolute textSize, and a color of Integer.MAX_VALUE keeps the
	 * paint's color.
	 */
	private void applyPaint(Paint pt, Typeface t) {
		pt.setFakeBoldText(false);
		pt.setTextSkewX(0);
		pt.setTypeface(t);

		if (rotating)
			pt.clearShadowLayer();

		if (scale > 0)
			pt.setTextSize(pt.getTextSize() * scale);
		else if(textSize > 0)
			pt.setTextSize(textSize);

		if(color < Integer.MAX_VALUE)
			pt.setColor(color);
	}

	@Override
	public void draw(Canvas canvas, CharSequence textarg, int start, int end, float x,
	                 int top, int baseline, int bottom, Paint paint) {

		applyPaint(paint, typeface);

		// Only the first character is measured and drawn, so the text must not be empty.
		paint.getTextBounds(text, 0, 1, bounds);

		canvas.save();

		// Part of the glyph height that sits below the baseline
		float desc = bottomAligned ? 0 : 1f / 7f;

		if (rotating) {
			long time = System.currentTimeMillis();

			float prc = (time - startTime) / 2000f;

			// One full turn every 2000 ms, pivoting on the glyph's center; for example, 500 ms
			// after construction gives 90 degrees.
			canvas.rotate(prc * 360, x + bounds.width() / 2f, baseline - bounds.height() / 2f + bounds.height() * desc);
		}

		// Subtracting bounds.left puts the glyph's left edge at x; the glyph's bottom sits at the
		// baseline, then moves down by desc of its height, e.g. 10 px for a 70 px glyph.
		canvas.drawText(text, x - bounds.left, baseline - bounds.bottom + bounds.height() * desc, paint);
		canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Paint pt = measurePaint;
		// Copies the caller's paint so that measuring does not change it, unlike draw, which
		// modifies the paint it is given.
		pt.set(paint);


		applyPaint(pt, typeface);

		pt.getTextBounds(this.text, 0, 1, bounds);

		if (fm != null) {
			float desc = bottomAligned ? 0 : 1f / 7f;

			// For a 70 px glyph that is not bottom-aligned, descent and bottom become 10 and
			// ascent and top become -60.
			fm.descent = (int) (bounds.height() * desc);
			fm.ascent = fm.top = -(bounds.height() - fm.descent);
			fm.bottom = fm.descent;
		}

		return bounds.width();
	}

}
