package ui.text.spans;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Typeface spanning.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

	private final Typeface typeface;

	/**
	 * Constructor.
	 *
	 * @param typeface Typeface to apply.
	 */
	public CustomTypefaceSpan(final Typeface typeface) {
		this.typeface = typeface;
	}

	/**
	 * Apply the specified typeface to the text.
	 *
	 * @param paint    Paint
	 * @param newType  New typeface
	 */
	private static void applyTypeface(final Paint paint, final Typeface newType) {
		final Typeface oldTypeface = paint.getTypeface();
		final int oldStyle = null == oldTypeface ? 0 : oldTypeface.getStyle();
		// Keeps the current bold/italic style so the new typeface does not drop emphasis set by
		// other spans.
		final Typeface typeface = Typeface.create(newType, oldStyle);

		// Do we have to fake the typeface style?
		final int fakeStyle = oldStyle & ~typeface.getStyle();

		// Should be fake bold?
		if ((fakeStyle & Typeface.BOLD) != 0) {
			paint.setFakeBoldText(true);
		}

		// Should be fake italic?
		if ((fakeStyle & Typeface.ITALIC) != 0) {
			paint.setTextSkewX(-0.25f);
		}

		paint.setTypeface(typeface);
	}

	@Override
	public void updateDrawState(final TextPaint textPaint) {
		// The same change is applied when measuring and when drawing, so measured widths match
		// drawn text.
		CustomTypefaceSpan.applyTypeface(textPaint, typeface);
	}

	@Override
	public void updateMeasureState(final TextPaint paint) {
		CustomTypefaceSpan.applyTypeface(paint, typeface);
	}
}
